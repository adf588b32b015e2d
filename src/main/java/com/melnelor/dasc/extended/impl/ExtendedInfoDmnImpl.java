/*
 * Stores string values keyed by a field name and subject identity pair: reads take the first
 * matching row, addStrValue updates or inserts through the managed entity, and deletes run as one
 * bulk query over a list of subjects.
 */
package com.melnelor.dasc.extended.impl;

import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.springframework.stereotype.Service;

@Service
@Transactional
public class ExtendedInfoDmnImpl implements ExtendedInfoDmn {

    @PersistenceContext
    EntityManager em;

    public ExtendedInfo getByFieldNameAndSubjectIdentity(String fieldName, String subjectIdentity) {
        return em.createQuery("from ExtendedInfo where fieldName = ?1 and subjectIdentity = ?2", ExtendedInfo.class)
                .setParameter(1, fieldName).setParameter(2, subjectIdentity).getResultStream().findFirst().orElse(null);
    }

    public void addStrValue(String fieldName, String subjectIdentity, String strValue) {
        ExtendedInfo info = getByFieldNameAndSubjectIdentity(fieldName, subjectIdentity);
        if (info == null) {
            info = new ExtendedInfo();
            info.setFieldName(fieldName);
            info.setSubjectIdentity(subjectIdentity);
            // After persist the new entity is managed, so the value set below is written at commit
            // with no further call; the same holds for a row found by the query.
            em.persist(info);
        }
        info.setStrValue(strValue);
    }

    /**
     * The bulk delete skips entities already loaded in this transaction.
     */
    public void deleteByFieldNameAndSubjectIdentities(String fieldName, List<String> subjectIdentities) {
        em.createQuery("delete from ExtendedInfo where fieldName = ?1 and subjectIdentity in ?2")
                .setParameter(1, fieldName).setParameter(2, subjectIdentities).executeUpdate();
    }
}
