package com.syratec.repo.model;

/**
 * Stand-in for the outside repository library's chat item (not served by any registry).
 */
public class ChatItem {
    private String id;
    private long tenantId;
    private int wasTerminated;
    private String usernames;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public int getWasTerminated() {
        return wasTerminated;
    }

    public void setWasTerminated(int wasTerminated) {
        this.wasTerminated = wasTerminated;
    }

    public String getUsernames() {
        return usernames;
    }

    public void setUsernames(String usernames) {
        this.usernames = usernames;
    }
}
