package com.melnelor.dasc.extended.api;

import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;

import java.util.List;

public interface ExtendedInfoDmn {

    ExtendedInfo getByFieldNameAndSubjectIdentity(String fieldName, String subjectIdentity);

    /**
     * Replaces the value where the pair is stored, else adds it.
     */
    void addStrValue(String fieldName, String subjectIdentity, String strValue);

    void deleteByFieldNameAndSubjectIdentities(String fieldName, List<String> subjectIdentities);
}
