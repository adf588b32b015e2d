/*
 * JPA entity backing User, keyed by guid; UserDmnImpl.isNormal compares its status against
 * STATUS_NORMAL.
 */
package com.melnelor.dasc.account.impl.jpa;

import com.melnelor.dcc.security.api.account.User;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class UserEntity implements User {

    // the others are disabled or locked
    public static final int STATUS_NORMAL = 1;

    @Id
    private String guid;
    private String loginName;
    private String userName;
    private String loginPwd;
    /**
     * May be null, which counts as not normal.
     */
    private Integer status;
}
