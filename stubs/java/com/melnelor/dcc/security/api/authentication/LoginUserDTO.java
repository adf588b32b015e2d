// Small replacement of the maker's library.
package com.melnelor.dcc.security.api.authentication;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoginUserDTO {

    private String loginname;
    private String name;
    private String agentLoginname;
    private String agentGuid;
    private String agentName;
    private String remoteHost;
    private String remoteIp;
    private Date loginTime;
    private String ticket;
}
