/*
 * Records an action and any error it raised in the audit log.
 */
package com.melnelor.dasc.audit.api;

import com.melnelor.dcc.security.auth.api.CurrentAction;

public interface AuditSvc {

    void record(CurrentAction currentAction, Throwable error);
}
