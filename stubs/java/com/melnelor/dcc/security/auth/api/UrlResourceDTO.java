// Small replacement of the maker's library.
package com.melnelor.dcc.security.auth.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UrlResourceDTO implements UrlResource {

    private String url;
    private String name;
    private String guid;
    private Boolean needLog;
}
