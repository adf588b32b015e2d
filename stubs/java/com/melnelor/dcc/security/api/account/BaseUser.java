// Small replacement of the maker's library.
package com.melnelor.dcc.security.api.account;

public interface BaseUser {

    String getLoginName();

    String getUserName();

    String getGuid();
}
