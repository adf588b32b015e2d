// Small replacement of the maker's library.
package com.melnelor.dcc.security.auth.api;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CurrentAction implements Serializable {

    private String currentUserLoginName;
    private String originalUserLoginName;
    private String resourceIdentity;
    private String resourceName;
    private boolean success;
    private String result;
    private String appIdentity;
    private Date startTime;
    private Date finishTime;
    private boolean needLog;
    private String remoteHost;
    private String remoteIp;
    private String uri;
    private int serverityType;
}
