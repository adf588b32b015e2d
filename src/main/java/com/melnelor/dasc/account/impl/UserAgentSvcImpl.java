/*
 * Reads agent relations, in which a client lets an agent act for them, and turns them into
 * identities a user may switch to. Both finders share one query that joins relations to users on
 * the client or agent guid and can drop expired relations. getIdentities builds on the agent-side
 * finder and UserDmn, and runas only checks a requested guid against that list.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.UserAgent;
import com.melnelor.dasc.account.api.UserAgentDTO;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserAgentEntity;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.BaseUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class UserAgentSvcImpl implements UserAgentSvc {

    @PersistenceContext
    EntityManager em;

    @Autowired
    UserDmn userDmn;

    public List<UserAgent> findAgentsOfClientByLoginname(String loginname, boolean onlyValid) {
        return findByLoginname("clientGuid", loginname, onlyValid);
    }

    public List<UserAgent> findClientsOfAgentByLoginname(String loginname, boolean onlyValid) {
        return findByLoginname("agentGuid", loginname, onlyValid);
    }

    /**
     * The field name is spliced into the query text, and the two finders above pass only
     * "clientGuid" or "agentGuid"; the login name is bound. With onlyValid set, a relation stays
     * when endTime is null or after this call's now, so one ending exactly now is dropped.
     */
    private List<UserAgent> findByLoginname(String userGuidField, String loginname, boolean onlyValid) {
        Date now = new Date();
        return em.createQuery("select a from UserAgentEntity a, UserEntity u where u.guid = a." + userGuidField + " and u.loginName = ?1", UserAgentEntity.class)
                .setParameter(1, loginname).getResultStream()
                .filter(a -> !onlyValid || a.getEndTime() == null || a.getEndTime().after(now))
                .collect(Collectors.toList());
    }

    /**
     * Users missing from the map get a blank UserEntity, so their names come out null instead of
     * failing; Collectors.toMap throws IllegalStateException if two users share a guid.
     */
    public List<UserAgentDTO> convertToVo(List<UserAgent> relations, List<User> users) {
        Map<String, User> usersByGuid = users.stream().collect(Collectors.toMap(User::getGuid, u -> u));
        User unknown = new UserEntity();
        return relations.stream().map(relation -> {
            User client = usersByGuid.getOrDefault(relation.getClientGuid(), unknown);
            User agent = usersByGuid.getOrDefault(relation.getAgentGuid(), unknown);
            return new UserAgentDTO(relation.getClientGuid(), client.getLoginName(), client.getUserName(),
                    relation.getAgentGuid(), agent.getLoginName(), agent.getUserName());
        }).collect(Collectors.toList());
    }

    /**
     * False for an unknown agent login; otherwise true only if an unexpired relation of the
     * grantor names that agent's guid.
     */
    public boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname) {
        User agent = userDmn.getUserByLoginName(agentLoginname);
        return agent != null && findAgentsOfClientByLoginname(grantorLoginname, true).stream()
                .anyMatch(relation -> agent.getGuid().equals(relation.getAgentGuid()));
    }

    /**
     * Any identity from getIdentities may be chosen, including the acting user itself.
     */
    public void runas(CurrentAction currentAction, String switchToUserIdentity) {
        if (getIdentities(currentAction).stream().noneMatch(identity -> identity.getGuid().equals(switchToUserIdentity))) {
            throw new BusinessException("无权切换到身份：{0}", switchToUserIdentity);
        }
    }

    public List<BaseUser> getIdentities(CurrentAction currentAction) {
        // An original user from an earlier switch wins, so a switched session still lists the real
        // user's clients; an unknown login throws from loadUserByLoginName.
        String loginname = StringUtil.isNotEmpty(currentAction.getOriginalUserLoginName())
                ? currentAction.getOriginalUserLoginName() : currentAction.getCurrentUserLoginName();
        User user = userDmn.loadUserByLoginName(loginname);
        List<BaseUser> identities = new ArrayList<>();
        identities.add(new BaseUserDTO(user.getLoginName(), user.getUserName(), user.getGuid()));
        // A disabled or locked user gets only their own entry; missing or abnormal clients are
        // skipped, e.g. two valid relations with one locked client yield two entries.
        if (userDmn.isNormal(user)) {
            for (UserAgent relation : findClientsOfAgentByLoginname(loginname, true)) {
                User client = userDmn.getByGuid(relation.getClientGuid());
                if (client != null && userDmn.isNormal(client)) {
                    identities.add(new BaseUserDTO(client.getLoginName(), client.getUserName(), client.getGuid()));
                }
            }
        }
        return identities;
    }
}
