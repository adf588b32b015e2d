/*
 * Write side for audit records: stores one audit log entity per call.
 */
package com.melnelor.dasc.audit.api;

import com.melnelor.dasc.audit.impl.jpa.AuditLogEntity;

public interface AuditLogDmn {

    void save(AuditLogEntity auditLog);
}
