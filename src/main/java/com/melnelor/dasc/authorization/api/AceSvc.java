/*
 * Looks up access control entries granted to a user's login name.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Ace;

import java.util.List;

public interface AceSvc {

    List<Ace> getByLoginName(String loginName);
}
