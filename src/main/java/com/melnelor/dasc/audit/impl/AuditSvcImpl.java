/*
 * Writes an audit row for actions flagged as needing a log: fields come from the CurrentAction
 * through BeanUtil.copyProperties, the error message is added, and AuditLogDmn persists the
 * result.
 */
package com.melnelor.dasc.audit.impl;

import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.dasc.audit.api.AuditLogDmn;
import com.melnelor.dasc.audit.api.AuditSvc;
import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class AuditSvcImpl implements AuditSvc {

    @Autowired
    AuditLogDmn auditLogDmn;

    public void record(CurrentAction currentAction, Throwable error) {
        // Actions with needLog false leave no row, even when they failed.
        if (currentAction.isNeedLog()) {
            AuditLogEntity auditLog = BeanUtil.copyProperties(currentAction, AuditLogEntity.class);
            // No error, or an error without a message, leaves errorMessage null.
            auditLog.setErrorMessage(error == null ? null : error.getMessage());
            auditLogDmn.save(auditLog);
        }
    }
}
