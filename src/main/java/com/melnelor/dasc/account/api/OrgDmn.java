/*
 * Looks up an organization entity by its guid.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.dasc.account.impl.jpa.OrgEntity;

public interface OrgDmn {

    OrgEntity getByGuid(String guid);
}
