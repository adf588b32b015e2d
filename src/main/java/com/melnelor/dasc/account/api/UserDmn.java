package com.melnelor.dasc.account.api;

import com.melnelor.dcc.security.api.account.User;

import java.util.List;

public interface UserDmn {

    /**
     * Throws a BusinessException when there is no such user.
     */
    User loadUserByLoginName(String loginName);

    User getUserByLoginName(String loginName);

    User getByGuid(String guid);

    List<User> findAll();

    List<User> findByGuids(List<String> guids);

    boolean existsByGuid(String guid);

    boolean existsByLoginName(String loginName);

    /**
     * Whether the user is in the normal status, neither disabled nor locked.
     */
    boolean isNormal(User user);
}
