// Small replacement of the maker's library.
package com.melnelor.dcc.security.api.authentication;

import java.util.Date;

public interface LoginUser {

    String getGuid();

    String getLoginname();

    String getName();

    String getAgentLoginname();

    String getTicket();

    void setLoginTime(Date loginTime);
}
