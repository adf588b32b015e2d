/*
 * JPA entity for one logged-in session: the user, the agent acting for them when any, the caller's
 * host and address, login time, and the ticket used to find or end the session.
 */
package com.melnelor.dasc.authentication.impl.jpa;

import com.melnelor.dcc.security.api.authentication.LoginUser;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class OnlineUserEntity implements LoginUser {

    @Id
    private String guid = UUID.randomUUID().toString();
    private String loginname;
    private String name;
    private String agentLoginname;
    private String agentGuid;
    private String agentName;
    private String remoteHost;
    private String remoteIp;
    private Date loginTime;
    private String ticket;
}
