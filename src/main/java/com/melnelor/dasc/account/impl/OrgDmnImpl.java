/*
 * Loads an organization by guid through the JPA entity manager; em.find goes by primary key and
 * returns null when no row matches.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class OrgDmnImpl implements OrgDmn {

    @PersistenceContext
    EntityManager em;

    public OrgEntity getByGuid(String guid) {
        return em.find(OrgEntity.class, guid);
    }
}
