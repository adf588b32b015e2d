package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dasc.account.api.UserAgent;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class UserAgentEntity implements UserAgent {

    @Id
    private String guid;
    private String clientGuid;
    private String agentGuid;
    private Date endTime; // the relation is valid while empty or later than now
}
