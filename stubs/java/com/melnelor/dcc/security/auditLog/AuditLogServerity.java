// Small replacement of the maker's library.
package com.melnelor.dcc.security.auditLog;

public enum AuditLogServerity {

    NORMAL(0);

    private final int type;

    AuditLogServerity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
