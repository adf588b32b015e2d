/*
 * Flat view of one agent relation, with the login name and display name of both client and agent.
 */
package com.melnelor.dasc.account.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UserAgentDTO implements UserAgent {

    private String clientGuid;
    private String clientLoginName;
    private String clientName;
    private String agentGuid;
    private String agentLoginName;
    private String agentName;
}
