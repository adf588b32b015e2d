/*
 * Reads configuration strings by full mark, which is the entity key, so at most one row matches;
 * the typed getters parse that string and pass null through when no row exists.
 */
package com.melnelor.dasc.config.impl;

import com.melnelor.dasc.config.api.ConfigSvc;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class ConfigSvcImpl implements ConfigSvc {

    @PersistenceContext
    EntityManager em;

    public Boolean getBooleanValueByFullMark(String fullMark) {
        String value = getStringValueByFullMark(fullMark);
        // Any text other than true, ignoring case, gives false rather than an error.
        return value == null ? null : Boolean.valueOf(value);
    }

    public Integer getIntegerValueByFullMark(String fullMark) {
        String value = getStringValueByFullMark(fullMark);
        // Text that is not a decimal integer throws NumberFormatException.
        return value == null ? null : Integer.valueOf(value);
    }

    public String getStringValueByFullMark(String fullMark) {
        return em.createQuery("select c.configValue from ConfigEntity c where c.fullMark = ?1", String.class)
                .setParameter(1, fullMark).getResultStream().findFirst().orElse(null);
    }
}
