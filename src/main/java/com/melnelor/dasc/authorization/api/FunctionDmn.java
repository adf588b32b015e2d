/*
 * Lists the functions registered under one application's guid.
 */
package com.melnelor.dasc.authorization.api;

import com.melnelor.dcc.security.api.authorization.Function;

import java.util.List;

public interface FunctionDmn {

    List<Function> getByAppGuid(String appGuid);
}
