/*
 * Reads users through JPA queries on UserEntity. Single-user lookups take the first row or null,
 * loadUserByLoginName turns that null into a BusinessException, and both exists checks are null
 * tests on those lookups.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.UserEntity;
import com.melnelor.dcc.security.api.account.User;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.transaction.Transactional;

import org.springframework.stereotype.Service;

@Service
@Transactional
public class UserDmnImpl implements UserDmn {

    @PersistenceContext
    EntityManager em;

    public User loadUserByLoginName(String loginName) {
        User user = getUserByLoginName(loginName);
        if (user == null) {
            throw new BusinessException("用户不存在：{0}", loginName);
        }
        return user;
    }

    public User getUserByLoginName(String loginName) {
        return em.createQuery("from UserEntity where loginName = ?1", User.class).setParameter(1, loginName)
                .getResultStream().findFirst().orElse(null);
    }

    /**
     * Reuses the guid-list query with a one-element list; null when nothing matches.
     */
    public User getByGuid(String guid) {
        return findByGuids(Collections.singletonList(guid)).stream().findFirst().orElse(null);
    }

    public List<User> findAll() {
        return em.createQuery("from UserEntity", User.class).getResultList();
    }

    public List<User> findByGuids(List<String> guids) {
        return em.createQuery("from UserEntity where guid in ?1", User.class).setParameter(1, guids).getResultList();
    }

    public boolean existsByGuid(String guid) {
        return getByGuid(guid) != null;
    }

    public boolean existsByLoginName(String loginName) {
        return getUserByLoginName(loginName) != null;
    }

    /**
     * Expects a UserEntity, as the cast shows; a null status is not normal, since
     * Objects.equals(null, 1) is false.
     */
    public boolean isNormal(User user) {
        return Objects.equals(((UserEntity) user).getStatus(), UserEntity.STATUS_NORMAL);
    }
}
