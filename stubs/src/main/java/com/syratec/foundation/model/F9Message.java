package com.syratec.foundation.model;

/**
 * Stand-in for the outside foundation library's base message (not served by any registry). The
 * user id is the agent's id, and the domain id stays 0 when none is given.
 */
public class F9Message {
    private long tenantId;
    private long domainId;
    private final String userId;
    private final String interactionId;

    public F9Message(long tenantId, String agentId, String interactionId) {
        this.tenantId = tenantId;
        this.userId = agentId;
        this.interactionId = interactionId;
    }

    public F9Message(long tenantId, long domainId, String agentId, String interactionId) {
        this(tenantId, agentId, interactionId);
        this.domainId = domainId;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public long getDomainId() {
        return domainId;
    }

    public String getUserId() {
        return userId;
    }

    public String getInteractionId() {
        return interactionId;
    }
}
