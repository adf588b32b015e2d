/*
 * JPA entity for one function of an application, linked by appGuid, with a name, a URL and a
 * nullable needLog flag.
 */
package com.melnelor.dasc.authorization.impl.jpa;

import com.melnelor.dcc.security.api.authorization.Function;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class FunctionEntity implements Function {

    @Id
    private String guid;
    private String appGuid;
    private String name;
    private String url;
    private Boolean needLog;
}
