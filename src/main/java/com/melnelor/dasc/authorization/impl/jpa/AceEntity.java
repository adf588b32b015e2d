/*
 * JPA entity granting one user's guid operations on one resource guid, with the operations held in
 * the operationMasks int.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.dcc.security.api.authorization.Ace;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class AceEntity implements Ace {

    @Id
    private String guid;
    private String userGuid;
    private String resourceGuid;
    private int operationMasks;
}
