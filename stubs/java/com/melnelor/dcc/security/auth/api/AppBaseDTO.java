// Small replacement of the maker's library.
package com.melnelor.dcc.security.auth.api;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AppBaseDTO {

    private String guid;
    private String identity;
    private String name;
}
