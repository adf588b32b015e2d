/*
 * JPA entity for an application, keyed by guid and looked up by its identity string.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.dcc.security.auth.api.App;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class AppEntity implements App {

    @Id
    private String guid;
    private String identity;
    private String name;
}
