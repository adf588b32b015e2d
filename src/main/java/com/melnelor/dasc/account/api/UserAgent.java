package com.melnelor.dasc.account.api;

/**
 * The client (grantor) lets the agent act for them.
 */
public interface UserAgent {

    String getAgentGuid();

    String getClientGuid();
}
