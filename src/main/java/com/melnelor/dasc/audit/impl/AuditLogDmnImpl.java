/*
 * Stores audit entries with em.persist inside a transaction from the class annotation; the entity
 * already sets its own guid, so no key generator is involved.
 */
package com.melnelor.dasc.audit.impl;

import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.springframework.stereotype.Service;

@Service
@Transactional
public class AuditLogDmnImpl implements AuditLogDmn {

    @PersistenceContext
    EntityManager em;

    public void save(AuditLogEntity auditLog) {
        em.persist(auditLog);
    }
}
