package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.List;

public interface UserAgentSvc {

    List<UserAgent> findAgentsOfClientByLoginname(String loginname, boolean onlyValid);

    List<UserAgent> findClientsOfAgentByLoginname(String loginname, boolean onlyValid);

    List<UserAgentDTO> convertToVo(List<UserAgent> relations, List<User> users);

    boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname);

    /**
     * Throws a BusinessException unless the identity is one of getIdentities.
     */
    void runas(CurrentAction currentAction, String switchToUserIdentity);

    /**
     * The acting user (the original one when set, else the current one) and the clients they may act for.
     */
    List<BaseUser> getIdentities(CurrentAction currentAction);
}
