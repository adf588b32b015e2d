/*
 * Keeps the online session table through JPQL built by two helpers: query binds values to
 * positional parameters 1, 2 and onward in the order given, and first adds a where clause and
 * takes the first matching row or null. Deletes run as bulk updates that skip entities already
 * loaded, and the class annotation gives each call a transaction.
 */
package com.melnelor.dasc.authentication.impl;

import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.dasc.authentication.api.OnlineUserDmn;
import com.melnelor.dasc.authentication.impl.jpa.OnlineUserEntity;
import com.melnelor.dcc.security.api.authentication.LoginUser;
import com.melnelor.dcc.security.api.authentication.LoginUserDTO;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class OnlineUserDmnImpl implements OnlineUserDmn {

    @PersistenceContext
    EntityManager em;

    public LoginUser getByLoginNameAndTicket(String loginname, String ticket) {
        return first("loginname = ?1 and ticket = ?2", loginname, ticket);
    }

    public LoginUser getByTicket(String ticket) {
        return first("ticket = ?1", ticket);
    }

    public LoginUser getByGuid(String guid) {
        return first("guid = ?1", guid);
    }

    public void save(LoginUserDTO loginUser) {
        em.persist(BeanUtil.copyProperties(loginUser, OnlineUserEntity.class));
    }

    public void deleteByGuid(String guid) {
        query("delete from OnlineUserEntity where guid = ?1", guid).executeUpdate();
    }

    public void deleteByLoginnameAndTicket(String loginname, String ticket) {
        query("delete from OnlineUserEntity where loginname = ?1 and ticket = ?2", loginname, ticket).executeUpdate();
    }

    /**
     * Ends every other session of the login; the session holding the given ticket stays.
     */
    public void deleteByLoginnameAndTicketNotIn(String loginname, String ticket) {
        query("delete from OnlineUserEntity where loginname = ?1 and ticket <> ?2", loginname, ticket).executeUpdate();
    }

    public long count() {
        // A JPQL count query yields a Long, hence the cast.
        return (Long) query("select count(o) from OnlineUserEntity o").getSingleResult();
    }

    @SuppressWarnings("unchecked")
    public Page<LoginUser> page(int page, int size) {
        // The offset is page times size, e.g. page 2 of size 10 starts at row 20; ordering by guid
        // keeps pages stable, and the total comes from a separate count query.
        List<LoginUser> content = query("from OnlineUserEntity order by guid").setFirstResult(page * size).setMaxResults(size).getResultList();
        return new PageImpl<>(content, PageRequest.of(page, size), count());
    }

    private LoginUser first(String condition, Object... values) {
        return (LoginUser) query("from OnlineUserEntity where " + condition, values).getResultStream().findFirst().orElse(null);
    }

    /**
     * Values are bound in order from 1, matching the ?1 and ?2 markers in the callers' query text.
     */
    private Query query(String jpql, Object... values) {
        Query query = em.createQuery(jpql);
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i + 1, values[i]);
        }
        return query;
    }
}
