/*
 * Finds an application by identity with a JPQL query, returning the first match or null when none
 * exists.
 */
package com.melnelor.dasc.authorization.impl;

import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dcc.security.auth.api.App;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class AppDmnImpl implements AppDmn {

    @PersistenceContext
    EntityManager em;

    /**
     * If several rows share the identity, which one comes first is left to the database.
     */
    public App getByIdentity(String identity) {
        return em.createQuery("from AppEntity where identity = ?1", App.class).setParameter(1, identity)
                .getResultStream().findFirst().orElse(null);
    }
}
