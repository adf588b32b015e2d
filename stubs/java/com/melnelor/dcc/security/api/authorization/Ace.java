// Small replacement of the maker's library.
package com.melnelor.dcc.security.api.authorization;

public interface Ace {

    String getResourceGuid();

    int getOperationMasks();
}
