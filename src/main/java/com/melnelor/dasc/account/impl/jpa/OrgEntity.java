/*
 * JPA entity for an organization, keyed by guid, with a name.
 */
package com.melnelor.dasc.account.impl.jpa;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class OrgEntity {

    @Id
    private String guid;
    private String name;
}
