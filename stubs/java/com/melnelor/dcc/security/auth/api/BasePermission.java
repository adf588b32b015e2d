// Small replacement of the maker's library.
package com.melnelor.dcc.security.auth.api;

public interface BasePermission {
}
