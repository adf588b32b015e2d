// Small replacement of the maker's library.
package com.melnelor.dcc.security.api.account;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class BaseUserDTO implements BaseUser {

    private String loginName;
    private String userName;
    private String guid;
}
