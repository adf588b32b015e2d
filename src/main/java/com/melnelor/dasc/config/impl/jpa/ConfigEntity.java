/*
 * JPA entity mapping a configuration key, the full mark, to its string value.
 */
package com.melnelor.dasc.config.impl.jpa;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
public class ConfigEntity {

    @Id
    private String fullMark;
    private String configValue;
}
