/*
 * Exposes user, agent and grantor, extended-info, online-session, permission, URL-resource and
 * configuration lookups as HTTP endpoints, each handing its work to an injected domain or service
 * bean and returning the outcome serialized through Result.success. The online-user endpoints form
 * one session lifecycle keyed by login name and ticket: login creates or refreshes a record,
 * logout and displace delete records, and invalid writes an audit entry before deleting the
 * expired record. getAgents and getGrantors share convertToBaseUser, which drops relations whose
 * users are missing or not normal before the DTOs are built. The class-level @Transactional wraps
 * each public endpoint call in a transaction.
 */
package com.melnelor.dasc.authentication.restapi;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.UserAgent;
import com.melnelor.dasc.account.api.UserAgentDTO;
import com.melnelor.dasc.account.api.UserAgentSvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.api.AuditSvc;
import com.melnelor.dasc.authentication.api.OnlineUserDmn;
import com.melnelor.dasc.authorization.api.AceSvc;
import com.melnelor.dasc.authorization.api.AppDmn;
import com.melnelor.dasc.authorization.api.FunctionDmn;
import com.melnelor.dasc.config.api.ConfigSvc;
import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dasc.restaurant.tracer.CheckPoint;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dasc.util.PwdUtil;
import com.melnelor.dcc.security.api.account.BaseUser;
import com.melnelor.dcc.security.api.account.BaseUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authentication.LoginUser;
import com.melnelor.dcc.security.api.authentication.LoginUserDTO;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.auditLog.AuditLogServerity;
import com.melnelor.dcc.security.auth.api.App;
import com.melnelor.dcc.security.auth.api.AppBaseDTO;
import com.melnelor.dcc.security.auth.api.BasePermission;
import com.melnelor.dcc.security.auth.api.BasePermissionDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.melnelor.dcc.security.auth.api.UrlResource;
import com.melnelor.dcc.security.auth.api.UrlResourceDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "开放统一认证rest接口")
@RestController
@Transactional
public class AuthenticationController {

    Logger logger = LoggerFactory.getLogger(getClass());

    private String REQUEST_PARAM_FORCE_LOGOUT = "ticket";
    private String REQUEST_PARAM_EXPIRE_VALIDATE = "tickets";
    private String RESPONSE_MESSAGE = "message";
    private String RESPONSE_STATUS = "status";
    private String SPECIAL_ERROR = "用户已注销或已超期自动注销";
    /**
     * Resource identity and display name stamped on the audit entry that invalid records when a
     * login expires.
     */
    public static final String LOGIN_EXPIRE = "loginExpire";
    public static final String LOGIN_EXPIRE_MSG = "登录过期自动注销";
    final String URI_SESSION_PREFIX = ";jsessionid=";
    private static int MAX_VALIDATION = 500;

    @Value("${dasc.sso.clientCallServerUrlPrefix}/forceLogout")
    private String forceLogoutUrl;

    @Value("${dasc.sso.clientCallServerUrlPrefix}/expireCheck")
    private String expireCheckUrl;

    /**
     * Identity of this application, written as the app identity of the expiry audit entry in
     * invalid.
     */
    @Value("${dasc.app.identity}")
    private String appIdentity;

    @Value("${dasc.login.validation.enabled:false}")
    private boolean enableCheck;

    @Value("${dasc.login.validation.batchSize:100}")
    private int batchSize = MAX_VALIDATION;

    @Autowired
    OnlineUserDmn onlineUserDmn;

    @Autowired
    UserDmn userDmn;

    @Autowired
    AuditSvc auditSvc;

    @Autowired
    RealmDmn realmDmn;

    @Autowired
    AppDmn appDmn;

    @Autowired
    AuditLogDmn auditLogDmn;

    @Autowired
    PwdUtil pwdUtil;

    @Autowired
    private ExtendedInfoDmn extendedInfoDmn;

    @Autowired
    UserAgentSvc userAgentSvc;

    @Autowired
    AceSvc aceSvc;

    @Autowired
    FunctionDmn functionDmn;

    @Autowired
    ConfigSvc configSvc;

    @Autowired
    OrgDmn orgDmn;

    /**
     * Looks up the agents of the client with the given login name, keeps only relations that pass
     * convertToBaseUser, and returns the agent side of each as login name, name and guid.
     */
    @GetMapping("/agents/getAgents")
    public String getAgents(String username) {
        List<UserAgent> userAgents = userAgentSvc.findAgentsOfClientByLoginname(username, true);
        List<UserAgentDTO > agents = convertToBaseUser(userAgents);
        return Result.success(agents.stream().map(userAgentDTO -> new BaseUserDTO(
                userAgentDTO.getAgentLoginName(),
                userAgentDTO.getAgentName(),
                userAgentDTO.getAgentGuid()
        )).collect(Collectors.toList()));
    }


    /**
     * Mirror of getAgents: finds the clients that granted rights to the given agent and returns
     * the client side of each surviving relation.
     */
    @GetMapping("/grantors/getGrantors")
    public String getGrantors(String username) {
        List<UserAgent> userGrantors = userAgentSvc.findClientsOfAgentByLoginname(username,true);
        List<UserAgentDTO> grantors = convertToBaseUser(userGrantors);
        return Result.success(grantors.stream().map(userAgentDTO -> new BaseUserDTO(
                userAgentDTO.getClientLoginName(),
                userAgentDTO.getClientName(),
                userAgentDTO.getClientGuid()
        )).collect(Collectors.toList()));
    }

    /**
     * Loads every user referenced by the relations in one query, keeps a relation only when both
     * its client and its agent are found and normal, then converts the kept relations together
     * with the loaded users. A null or empty input yields an empty list.
     */
    List<UserAgentDTO> convertToBaseUser(List<UserAgent> userGrantors){
        List<UserAgentDTO > dtos = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(userGrantors)){
            // Both guids of each relation go into one list, deduplicated so a shared user is
            // fetched once; for relations A to B and A to C the list is A, B, C.
            List<String> userGuids = userGrantors.stream()
                    .filter(userAgent -> Objects.nonNull(userAgent)
                            && StringUtil.isNotBlank(userAgent.getAgentGuid())
                            && StringUtil.isNotBlank(userAgent.getClientGuid()))
                    .flatMap(userAgent -> Stream.of(userAgent.getAgentGuid(), userAgent.getClientGuid()))
                    .distinct()
                    .collect(Collectors.toList());
            // A single batched lookup by guid replaces a query per relation; the result is reused
            // for both filters and for convertToVo.
            List<User> users = userDmn.findByGuids(userGuids);
            if(CollectionUtil.isNotEmpty(users)){
                // A relation survives only if its client guid matches a loaded user that userDmn
                // reports as normal; an unmatched guid counts as a failure. With A to B and A to C
                // where C is not normal, only A to B remains.
                userGrantors = userGrantors.stream().filter(grantor->{
                    Optional<User> op = users.stream().filter(u->StringUtil.equals(u.getGuid(),grantor.getClientGuid())).findAny();
                    if(op.isPresent()){
                        return userDmn.isNormal(op.get());
                    }
                    return false;
                }).filter(agent->{
                    Optional<User> op = users.stream().filter(u->StringUtil.equals(u.getGuid(),agent.getAgentGuid())).findAny();
                    if(op.isPresent()){
                        return userDmn.isNormal(op.get());
                    }
                    return false;
                }).collect(Collectors.toList());
            }
            // When no users were loaded the filtering above is skipped, so convertToVo receives
            // the relations as returned by userAgentSvc.
            dtos = userAgentSvc.convertToVo(userGrantors, users);
        }

        return dtos;
    }

    @GetMapping("/agents/existsAgent")
    public String existsAgent(String grantorLoginname, String agentLoginname) {
        return Result.success(userAgentSvc.existsAgentByLoginname(grantorLoginname, agentLoginname));
    }

    /**
     * Returns success(true) only when the login name resolves to a user and pwdUtil accepts the
     * plain password against the stored one; an unknown login name and a wrong password both give
     * success(false), so callers cannot tell them apart.
     */
    @GetMapping("/authenticate")
    public String authenticate(@RequestParam String loginName, @RequestParam String loginpwd) {
        User user = userDmn.getUserByLoginName(loginName);
        if (user != null && pwdUtil.validate(loginpwd, user.getLoginPwd())) {
            return Result.success(true);
        } else {
            return Result.success(false);
        }
    }

    /**
     * Maps every user to a login name, name and guid triple; an empty or null user list returns an
     * empty set instead of building one.
     */
    @GetMapping("/users/getAll")
    public String getUsers() {
        List<User> allUsers = userDmn.findAll();
        if (com.melnelor.bdf.util.base.CollectionUtil.isEmpty(allUsers)) {
            return Result.success(Collections.emptySet());
        } else {
            Set<BaseUser> users = new HashSet<>(allUsers.size());
            for (User user : allUsers) {
                users.add(new BaseUserDTO(user.getLoginName(), user.getUserName(), user.getGuid()));
            }
            return Result.success(users);
        }
    }

    /**
     * The identity is the user guid; an unknown guid yields a success result with no payload.
     */
    @GetMapping("/users/getUserByIdentity")
    public String getUserByIdentity(String identity) {
        User user = userDmn.getByGuid(identity);
        if (user == null) {
            return Result.success();
        } else {
            return Result.success(new BaseUserDTO(user.getLoginName(), user.getUserName(), user.getGuid()));
        }
    }

    /**
     * Same behaviour as getUserByDataNameAndExternalIdentity: the string value stored under the
     * data name and external identity is read as a login name.
     */
    @ApiOperation(value = "根据外部标识获取用户信息")
    @GetMapping("/users/getUserByExternalIdentity")
    @Deprecated
    public String getUserByExternalIdentity(@ApiParam("扩展数据名称")@RequestParam String dataName, @ApiParam("外部标识")@RequestParam String externalIdentity) {
        ExtendedInfo extendedInfo = extendedInfoDmn.getByFieldNameAndSubjectIdentity(dataName, externalIdentity);
        if (extendedInfo == null) {
            return Result.success();
        } else {
            User user = userDmn.getUserByLoginName(extendedInfo.getStrValue());
            return user == null ? Result.success() : Result.success(new BaseUserDTO(user.getLoginName(), user.getUserName(), user.getGuid()));
        }
    }

    @ApiOperation(value = "增加扩展信息")
    @PostMapping("/users/addExtendedInfoByExternalIdentity")
    @Deprecated
    public String addExtendedInfoByExternalIdentity(@ApiParam("扩展数据名称") @RequestParam String dataName,
                                                    @ApiParam("外部标识") @RequestParam String externalIdentity,
                                                    @ApiParam("扩展信息") String strValue) {
        extendedInfoDmn.addStrValue(dataName, externalIdentity, strValue);
        return Result.success();
    }

    @GetMapping("/users/existsUserByIdentity")
    public String existsUserByIdentity(String identity) {
        return Result.success(userDmn.existsByGuid(identity));
    }

    @GetMapping("/users/existsUserByLoginName")
    public String existsUserByLoginName(String loginName) {
        return Result.success(userDmn.existsByLoginName(loginName));
    }

    /**
     * Two-step lookup: the extended info found by data name and external identity holds a login
     * name, which is then resolved to a user; a miss at either step returns a success result
     * without payload.
     */
    @ApiOperation(value = "根据外部标识获取用户信息")
    @GetMapping("/users/extends/get")
    public String getUserByDataNameAndExternalIdentity(@ApiParam("扩展数据名称")@RequestParam String dataName, @ApiParam("外部标识")@RequestParam String externalIdentity) {
        ExtendedInfo extendedInfo = extendedInfoDmn.getByFieldNameAndSubjectIdentity(dataName, externalIdentity);
        if (extendedInfo == null) {
            return Result.success();
        } else {
            User user = userDmn.getUserByLoginName(extendedInfo.getStrValue());
            return user == null ? Result.success() : Result.success(new BaseUserDTO(user.getLoginName(), user.getUserName(), user.getGuid()));
        }
    }

    /**
     * Here the stored string value is treated as an organisation guid and the entity from orgDmn
     * is returned as is. When no extended info matches, the method returns null, so the response
     * carries no Result wrapper.
     */
    @ApiOperation(value = "根据外部标识获取机构信息")
    @GetMapping("/orgs/extends/get")
    public String getOrgByExternalIdentity(@ApiParam("扩展数据名称")@RequestParam String dataName, @ApiParam("外部标识")@RequestParam String externalIdentity) {
        ExtendedInfo extendedInfo = extendedInfoDmn.getByFieldNameAndSubjectIdentity(dataName, externalIdentity);
        if (extendedInfo == null) {
            return null;
        } else {
            OrgEntity org=orgDmn.getByGuid(extendedInfo.getStrValue());
            return Result.success(org);
        }
    }
    @ApiOperation(value = "增加扩展信息")
    @PostMapping("/extends/add")
    public String addExtendedStrInfo(@ApiParam("扩展数据名称") @RequestParam String dataName,
                                     @ApiParam("外部标识") @RequestParam String externalIdentity,
                                     @ApiParam("扩展信息") @RequestParam String strValue) {
        extendedInfoDmn.addStrValue(dataName, externalIdentity, strValue);
        return Result.success();
    }

    /**
     * Removes the extended info for one external identity by passing it as a single-element list
     * to the bulk delete.
     */
    @ApiOperation(value = "删除扩展信息")
    @GetMapping("/extends/delete")
    public String deleteExtendedInfo(@ApiParam("扩展数据名称") @RequestParam String dataName,
                                     @ApiParam("外部标识") @RequestParam String externalIdentity) {
        extendedInfoDmn.deleteByFieldNameAndSubjectIdentities(dataName, Collections.singletonList(externalIdentity));
        return Result.success();
    }

    /**
     * CurrentAction is not a simple type, so Spring fills it from request parameters by property
     * name before userAgentSvc switches identity.
     */
    @PostMapping("/Identity/runas")
    public String runas(CurrentAction currentAction,
                        String switchToUserIdentity) {
        userAgentSvc.runas(currentAction, switchToUserIdentity);
        return Result.success();
    }

    @GetMapping("/Identity/getIdentities")
    public String getIdentities(CurrentAction currentAction) {
        return Result.success(userAgentSvc.getIdentities(currentAction));
    }

    /**
     * Records a login. If a record for this login name and ticket already exists only its login
     * time is refreshed; otherwise a new record is built and saved, so the same ticket never
     * produces a second record here.
     */
    @Transactional
    @PostMapping("/onlineUser/login")
    public String login(String loginname, String agentUserLoginname,
                        String remoteHost, String remoteIp, String ticket) {
        logger.debug("user [{}]/[{}] logged in : remoteHost=[{}], remoteIp=[{}]",
                loginname, agentUserLoginname, remoteHost, remoteIp);
        User user = userDmn.loadUserByLoginName(loginname);
        LoginUser loginUser = onlineUserDmn.getByLoginNameAndTicket(loginname, ticket);
        if (loginUser == null) {
            LoginUserDTO loginUserDTO = new LoginUserDTO();
            loginUserDTO.setLoginname(loginname);
            loginUserDTO.setName(user.getUserName());
            // Agent fields are filled only when the session is being used on behalf of another
            // user; an empty agent login name leaves them unset.
            if (!StringUtil.isEmpty(agentUserLoginname)) {
                User agent = userDmn.loadUserByLoginName(agentUserLoginname);
                loginUserDTO.setAgentLoginname(agentUserLoginname);
                loginUserDTO.setAgentGuid(agent.getGuid());
                loginUserDTO.setAgentName(agent.getUserName());
            }
            loginUserDTO.setRemoteHost(remoteHost);
            loginUserDTO.setRemoteIp(remoteIp);
            loginUserDTO.setLoginTime(new Date());
            loginUserDTO.setTicket(ticket);
            onlineUserDmn.save(loginUserDTO);
        } else {
            loginUser.setLoginTime(new Date());
        }
        return Result.success();
    }

    /**
     * Deletes only the record matching both login name and ticket, leaving the user's other
     * sessions in place.
     */
    @Transactional
    @PostMapping("/onlineUser/logout")
    public String logout(String loginname, String ticket) {
        logger.debug("user [{}] logged out", loginname);
        onlineUserDmn.deleteByLoginnameAndTicket(loginname, ticket);
        return Result.success();
    }

    /**
     * Expires the session behind a ticket. An unknown ticket is a no-op that still answers
     * success; otherwise the audit entry is recorded first, while the login and agent names can
     * still be read from the record, and then the record is deleted by its guid.
     */
    @Transactional
    @PostMapping("/onlineUser/invalid")
    public String invalid(String ticket, Date startTime) {
        LoginUser onlineUser = onlineUserDmn.getByTicket(ticket);
        if (onlineUser == null) {
            return Result.success();
        }
        logger.debug("login of user [{}] has been expired", onlineUser.getLoginname());
        CurrentAction currentAction = new CurrentAction();
        currentAction.setCurrentUserLoginName(onlineUser.getLoginname());
        currentAction.setOriginalUserLoginName(onlineUser.getAgentLoginname());
        currentAction.setResourceIdentity(LOGIN_EXPIRE);
        currentAction.setResourceName(LOGIN_EXPIRE_MSG);
        currentAction.setSuccess(true);
        currentAction.setResult(null);
        currentAction.setAppIdentity(appIdentity);
        // Start time comes from the caller and finish time is now, so the audit entry spans from
        // that start to the expiry call.
        currentAction.setStartTime(startTime);
        currentAction.setFinishTime(new Date());
        currentAction.setNeedLog(true);
        // Host, IP and URI are set to a single space rather than left null.
        currentAction.setRemoteHost(" ");
        currentAction.setRemoteIp(" ");
        currentAction.setUri(" ");
        currentAction.setServerityType(AuditLogServerity.NORMAL.getType());
        auditSvc.record(currentAction, null);
        onlineUserDmn.deleteByGuid(onlineUser.getGuid());
        return Result.success();
    }

    /**
     * Asks onlineUserDmn to delete the user's online records whose ticket is not the given one, so
     * the session holding that ticket is kept.
     */
    @Transactional
    @PostMapping("/onlineUser/displace")
    public String displace(String loginName, String ticket) {
        onlineUserDmn.deleteByLoginnameAndTicketNotIn(loginName, ticket);
        return Result.success();
    }

    private int getStatus(String responseStatus) {
        if (StringUtil.equals(responseStatus, "success"))
            return HttpStatus.OK.value();
        else
            return HttpStatus.INTERNAL_SERVER_ERROR.value();
    }

    /**
     * Turns each access-control entry of the user into a resource guid with its operation masks;
     * entries are collected into a set.
     */
    @GetMapping("/permissions/getPermissions")
    public String getPermissions(String loginName) {
        List<Ace> userFuncs = aceSvc.getByLoginName(loginName);
        Set<BasePermission> perms = new HashSet<>();
        for (Ace ace : userFuncs) {
            perms.add(new BasePermissionDTO(ace.getResourceGuid(), ace.getOperationMasks()));
        }
        return Result.success(perms);
    }

    /**
     * Copies the app's properties into an AppBaseDTO; any exception from the lookup or the copy is
     * rethrown as a BusinessException carrying the cause.
     */
    @GetMapping("/urlResource/getApp")
    public String getApp(String appIdentity) {
        try {
            return Result.success(BeanUtil.copyProperties(appDmn.getByIdentity(appIdentity), AppBaseDTO.class));
        } catch (Exception e) {
            throw new BusinessException(e, "App转换为DTO时出错");
        }
    }

    /**
     * Collects the functions of the app whose URL has the form of an HTTP verb, whitespace and a
     * path. An unknown identity passes a null app guid to functionDmn.
     */
    @GetMapping("/urlResource/getManagedResources")
    @Async
    public String getManagedResources(String appIdentity) {
        App app = appDmn.getByIdentity(appIdentity);
        List<Function> appFuncs = functionDmn.getByAppGuid(app == null ? null : app.getGuid());
        Set<UrlResource> resources = new HashSet<>();
        for (Function function : appFuncs) {
            String url = function.getUrl();
            // The pattern must match the whole string and is case-sensitive: "GET /users/{id}" is
            // kept, while "/users" and "get /users" are skipped.
            if (StringUtil.isNotEmpty(url) && url.matches("(GET|POST|PUT|DELETE|PATCH)\\s+\\S+")) {
                resources.add(new UrlResourceDTO(url, function.getName(), function.getGuid(), function.getNeedLog()));
            }
        }
        return Result.success(resources);
    }

    @GetMapping("/urlResource/getPassedResources")
    @Async
    public String getPassedResources() {
        // Always answers with an empty set.
        Set<UrlResource> perms = Collections.emptySet();
        return Result.success(perms);
    }

    /**
     * Configuration values are looked up by their full mark; the three endpoints differ only in
     * the value type asked of configSvc.
     */
    @GetMapping("/system/getBooleanConfigBooleanValueByFullMark")
    public String getConfigBooleanValueByFullMark (String fullMark) {
        logger.debug("开始查询配置信息 : {}", fullMark);
        return Result.success(configSvc.getBooleanValueByFullMark(fullMark));
    }

    @GetMapping("/system/getIntegerConfigIntegerValueByFullMark")
    public String getConfigIntegerValueByFullMark (String fullMark) {
        logger.debug("开始查询配置信息 : {}", fullMark);
        return Result.success(configSvc.getIntegerValueByFullMark(fullMark));
    }

    @GetMapping("/system/getStringConfigStringValueByFullMark")
    public String getConfigStringValueByFullMark (String fullMark) {
        logger.debug("开始查询配置信息 : {}", fullMark);
        return Result.success(configSvc.getStringValueByFullMark(fullMark));
    }

    /**
     * The body returns success(true) unconditionally.
     */
    @GetMapping("/system/isLicenseExpired")
    @CheckPoint(types = 2)
    public String isLicenseExpired () {
        return Result.success(true);
    }
}
