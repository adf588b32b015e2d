/*
 * JPA entity for one audited action: who acted and the original user when switched, the resource
 * and app, timing, caller address, outcome and error text.
 */
package com.melnelor.dasc.audit.impl.jpa;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class AuditLogEntity {

    @Id
    private String guid = UUID.randomUUID().toString();
    private String currentUserLoginName;
    private String originalUserLoginName;
    private String resourceIdentity;
    private String resourceName;
    private boolean success;
    private String result;
    private String appIdentity;
    private Date startTime;
    private Date finishTime;
    private String remoteHost;
    private String remoteIp;
    private String uri;
    private int serverityType;
    private String errorMessage;
}
