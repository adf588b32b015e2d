/*
 * Data access for online session rows, found by guid, ticket or login plus ticket;
 * deleteByLoginnameAndTicketNotIn removes a login's other sessions, and page returns one slice
 * with the total count.
 */
package com.melnelor.dasc.authentication.api;

import com.melnelor.dcc.security.api.authentication.LoginUser;
import com.melnelor.dcc.security.api.authentication.LoginUserDTO;

import org.springframework.data.domain.Page;

public interface OnlineUserDmn {

    LoginUser getByLoginNameAndTicket(String loginname, String ticket);

    LoginUser getByTicket(String ticket);

    LoginUser getByGuid(String guid);

    void save(LoginUserDTO loginUser);

    void deleteByGuid(String guid);

    void deleteByLoginnameAndTicket(String loginname, String ticket);

    void deleteByLoginnameAndTicketNotIn(String loginname, String ticket);

    long count();

    Page<LoginUser> page(int page, int size);
}
