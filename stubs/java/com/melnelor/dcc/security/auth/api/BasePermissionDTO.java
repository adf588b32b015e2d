// Small replacement of the maker's library.
package com.melnelor.dcc.security.auth.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class BasePermissionDTO implements BasePermission {

    private String resourceGuid;
    private int operationMasks;
}
