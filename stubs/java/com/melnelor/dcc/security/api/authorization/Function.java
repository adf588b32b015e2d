// Small replacement of the maker's library.
package com.melnelor.dcc.security.api.authorization;

public interface Function {

    String getGuid();

    String getName();

    String getUrl();

    Boolean getNeedLog();
}
