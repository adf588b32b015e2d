// Small replacement of the maker's library.
package com.melnelor.dcc.security.api.account;

public interface User extends BaseUser {

    String getLoginPwd();
}
