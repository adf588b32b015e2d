/*
 * Finds an application by its identity string.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.auth.api.App;

public interface AppDmn {

    App getByIdentity(String identity);
}
