package com.melnelor.dasc.extended.impl.jpa;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * Maps an external identity to a user's login name or an org's guid.
 */
@Getter
@Setter
@Entity
public class ExtendedInfo {

    @Id
    private String guid = UUID.randomUUID().toString();
    private String fieldName;
    private String subjectIdentity;
    private String strValue;
}
