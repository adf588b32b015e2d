/*
 * Lists FunctionEntity rows of an application by appGuid through a JPQL query typed as the
 * Function interface; an unknown guid gives an empty list.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dcc.security.api.authorization.Function;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class FunctionDmnImpl implements FunctionDmn {

    @PersistenceContext
    EntityManager em;

    public List<Function> getByAppGuid(String appGuid) {
        return em.createQuery("from FunctionEntity where appGuid = ?1", Function.class).setParameter(1, appGuid).getResultList();
    }
}
