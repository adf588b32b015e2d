/*
 * Session lifecycle: login, logout, expiry by ticket, displacing a user's other sessions, forced
 * logout of one session by guid, and a status check over sessions.
 */
package com.melnelor.dasc.authentication.api;

import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Date;

public interface OnlineUserSvc {

    void login(String loginname, String agentUserLoginname, String remoteHost, String remoteIp, String ticket);

    void logout(String loginname, String ticket);

    void invalid(String ticket, Date startTime);

    void displace(String loginName, String ticket);

    void forceLogout(CurrentAction currentAction, String loginUserGuid);

    void checkLoginStatus();
}
