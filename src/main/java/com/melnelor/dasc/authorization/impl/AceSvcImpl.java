/*
 * Returns access control entries for a login by joining AceEntity to UserEntity on the user guid;
 * an unknown login yields an empty list, and no transaction is declared for this read.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dcc.security.api.authorization.Ace;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class AceSvcImpl implements AceSvc {

    @PersistenceContext
    EntityManager em;

    public List<Ace> getByLoginName(String loginName) {
        return em.createQuery("select a from AceEntity a, UserEntity u where a.userGuid = u.guid and u.loginName = ?1", Ace.class)
                .setParameter(1, loginName).getResultList();
    }
}
