/*
 * Keeps the table of online login sessions in step with the SSO server. Each session is stored by
 * login name and ticket. login, logout and displace change that table directly. forceLogout and
 * the scheduled checkLoginStatus post tickets to SSO endpoints whose URLs are built from
 * configuration. Tickets that the server reports as expired pass through invalid, which writes an
 * audit entry and then removes the session.
 */
package com.melnelor.dasc.authentication.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.bdf.util.base.JsonUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.audit.api.AuditSvc;
import com.melnelor.dasc.authentication.api.OnlineUserDmn;
import com.melnelor.dasc.authentication.api.OnlineUserSvc;
import com.melnelor.dasc.helper.authentication.cas.httpcomponent.HttpClientUtil;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authentication.LoginUser;
import com.melnelor.dcc.security.api.authentication.LoginUserDTO;
import com.melnelor.dcc.security.auditLog.AuditLogServerity;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.transaction.Transactional;

import net.javacrumbs.shedlock.spring.annotation.SchedulerLock;

import org.apache.dubbo.config.annotation.DubboService;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@DubboService
@Service
public class OnlineUserSvcImpl implements OnlineUserSvc {


	Logger log = LoggerFactory.getLogger(this.getClass());

	private String REQUEST_PARAM_FORCE_LOGOUT = "ticket";
	private String REQUEST_PARAM_EXPIRE_VALIDATE = "tickets";

	private String RESPONSE_MESSAGE = "message";
	private String RESPONSE_STATUS = "status";
	/**
	 * Server message that forceLogout accepts as success even when the status is not "success",
	 * because the session is already gone on the server side.
	 */
	private String SPECIAL_ERROR = "用户已注销或已超期自动注销";

	public static final String LOGIN_EXPIRE = "loginExpire";
	public static final String LOGIN_EXPIRE_MSG = "登录过期自动注销";


	/**
	 * Used only as the field initializer of batchSize; when Spring injects the property, its
	 * default of 100 replaces this value.
	 */
	private static int MAX_VALIDATION = 500;


	@Value("${dasc.sso.clientCallServerUrlPrefix}/forceLogout")
	private String forceLogoutUrl;
	@Value("${dasc.sso.clientCallServerUrlPrefix}/expireCheck")
	private String expireCheckUrl;
	@Value("${dasc.app.identity}")
	private String appIdentity;

	/**
	 * When false (the default), checkLoginStatus returns at once and no expiry check reaches the
	 * server.
	 */
	@Value("${dasc.login.validation.enabled:false}")
	private boolean enableCheck;

	/**
	 * 单次在线用户校验批次大小
	 */
	@Value("${dasc.login.validation.batchSize:100}")
	private int batchSize = MAX_VALIDATION;

	@Autowired
	OnlineUserDmn onlineUserDmn;
	@Autowired
	UserDmn userDmn;
	@Autowired
	AuditSvc auditSvc;

	@Transactional
	public void login(String loginname, String agentUserLoginname, String remoteHost, String remoteIp, String ticket) {
		log.debug("user [{}]/[{}] logged in : remoteHost=[{}], remoteIp=[{}], ticket=[{}]", loginname, agentUserLoginname, remoteHost, remoteIp, ticket);
		// The user is loaded before the lookup, but only its name is used, and only when a new
		// record is created.
		User user = userDmn.loadUserByLoginName(loginname);
		LoginUser loginUser = onlineUserDmn.getByLoginNameAndTicket(loginname, ticket);
		// A repeated login with the same name and ticket only refreshes the login time of the
		// existing record, so no duplicate row appears; no explicit save follows the change.
		if (loginUser == null) {
			LoginUserDTO loginUserDTO = new LoginUserDTO();
			loginUserDTO.setLoginname(loginname);
			loginUserDTO.setName(user.getUserName());
			// Agent details are filled in only when an agent login name is given; otherwise those
			// fields stay unset.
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
	}

	@Transactional
	public void logout(String loginname, String ticket) {
		log.debug("user [{}] logged out : ticket=[{}]", loginname, ticket);
		onlineUserDmn.deleteByLoginnameAndTicket(loginname, ticket);
	}

	@Transactional
	public void invalid(String ticket, Date startTime) {
		// The session is found by ticket alone, so a ticket that is unknown or already removed
		// returns quietly. Repeated expiry reports for the same ticket are therefore harmless.
		LoginUser onlineUser = onlineUserDmn.getByTicket(ticket);
		if (onlineUser == null) {
			return;
		}
		log.debug("login of user [{}] has been expired", onlineUser.getLoginname());
		CurrentAction currentAction = new CurrentAction();
		currentAction.setCurrentUserLoginName(onlineUser.getLoginname());
		currentAction.setOriginalUserLoginName(onlineUser.getAgentLoginname());
		currentAction.setResourceIdentity(LOGIN_EXPIRE);
		currentAction.setResourceName(LOGIN_EXPIRE_MSG);
		currentAction.setSuccess(true);
		currentAction.setResult(null);
		currentAction.setAppIdentity(appIdentity);
		currentAction.setStartTime(startTime);
		currentAction.setFinishTime(new Date());
		currentAction.setNeedLog(true);
		// Remote host, IP and URI are single spaces, because an expiry found by the scheduler has
		// no originating request.
		currentAction.setRemoteHost(" ");
		currentAction.setRemoteIp(" ");
		currentAction.setUri(" ");
		currentAction.setServerityType(AuditLogServerity.NORMAL.getType());
		auditSvc.record(currentAction, null);
		// The audit entry is recorded before the delete, while the session's login and agent names
		// are still available.
		onlineUserDmn.deleteByGuid(onlineUser.getGuid());
	}


	@Transactional
	public void displace(String loginName, String ticket) {
		// Removes every other session of this login name and keeps only the given ticket.
		onlineUserDmn.deleteByLoginnameAndTicketNotIn(loginName, ticket);
	}


	@Override
	@Transactional
	public void forceLogout(CurrentAction currentAction, String loginUserGuid) {
		LoginUser loginUser = onlineUserDmn.getByGuid(loginUserGuid);
		if (loginUser != null) {
			// The local record is deleted before the SSO server is contacted, so any failure below
			// surfaces as a BusinessException after the delete was issued.
			onlineUserDmn.deleteByGuid(loginUserGuid);
			log.debug("sending request to force user to logout: {}", forceLogoutUrl);
			Map<String, String> params = new HashMap<>(1);
			params.put(REQUEST_PARAM_FORCE_LOGOUT, loginUser.getTicket());
			try (CloseableHttpResponse response = HttpClientUtil.postForm(forceLogoutUrl, params)) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = HttpClientUtil.getResult(response);
					JSONObject json = JSON.parseObject(result);
					String responseMessage = json.getString(RESPONSE_MESSAGE);
					String responseStatus = json.getString(RESPONSE_STATUS);
					int statusCode = getStatus(responseStatus);
					// Example: status "success" gives 200 and is accepted; status "error" with the
					// SPECIAL_ERROR message is also accepted. Any other outcome throws.
					if (statusCode != HttpStatus.SC_OK && !StringUtil.equals(SPECIAL_ERROR, responseMessage)) {
						throw new BusinessException("强制用户退出出错：{0}", responseMessage);
					} else {
						currentAction.setResult("用户姓名:" + loginUser.getName() + ", 登录名:" + loginUser.getLoginname());
					}
				} else {
					throw new BusinessException("强制用户退出出错：{0}", response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				throw new BusinessException(e, e.getMessage());
			}
		}
	}

	@Override
	@Scheduled(cron = "${dasc.login.validation.schedule:0 0/5 * * * ?}")
	@SchedulerLock(name = "login-validation", lockAtMostFor = "${dasc.login.validation.maxLockDuration:PT10M}", lockAtLeastFor = "${dasc.login.validation.minLockDuration:PT5M}")
	public void checkLoginStatus() {
		if(!enableCheck){
			return;
		}

		long total = onlineUserDmn.count();
		// Ceiling division. With 250 users and batchSize 100 there are 3 groups, so pages 2, 1 and
		// 0 are read. With 0 users the loop does not run.
		long groups = (total + batchSize - 1) / batchSize;
		log.info("check login status of online users : {}", total);
		// Last page first, as invalidated users shift the later pages.
		for (int i = (int) groups - 1; i >= 0; i--) {
			log.debug("process login user status group {}/{}", (i + 1), groups);
			Page<LoginUser> users = onlineUserDmn.page(i, batchSize);
			Map<String, String> params = new HashMap<>(1);
			// The tickets of one page are sent as a single JSON array string under the "tickets"
			// form parameter.
			params.put(REQUEST_PARAM_EXPIRE_VALIDATE, JSON.toJSONString(BeanUtil.copyPropertyToList(users.getContent(), String.class, "ticket")));
			try (CloseableHttpResponse response = HttpClientUtil.postForm(expireCheckUrl, params)) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = HttpClientUtil.getResult(response);
					// The reply must be a JSON array of expired tickets. Each one is invalidated
					// with the current time as its start time.
					if (JsonUtil.isArray(result)) {
						JSONArray tickets = JSON.parseArray(result);
						log.debug("expired login number of group {} : {}", (i + 1), tickets.size());
						for (Object ticket : tickets) {
							invalid((String) ticket, new Date());
						}
						// The one-second pause happens only after a batch was parsed successfully.
						TimeUnit.SECONDS.sleep(1);
					} else {
						log.error("check login status error, response of url={} is not json array, make sure you are using dasc-sso : \n{}", expireCheckUrl, result);
					}
				} else {
					log.error("check login status error, make sure you are using dasc-sso ：\nurl={}" + "\nstatus={}" + "\ncontent={}", expireCheckUrl, response.getStatusLine().getStatusCode(), HttpClientUtil.getResult(response));
				}
			} catch (Exception e) {
				// Errors are logged per batch and the loop moves on to the next page, so one
				// failed request does not stop the run.
				log.error(String.format("check login status failed ：%s", e.getMessage()), e);
			}
		}

	}

	/**
	 * Only the exact string "success" maps to 200; anything else, including null, maps to 500.
	 */
	private int getStatus(String responseStatus) {
		if (StringUtil.equals(responseStatus, "success")) {
			return HttpStatus.SC_OK;
		} else {
			return HttpStatus.SC_INTERNAL_SERVER_ERROR;
		}
	}
}
