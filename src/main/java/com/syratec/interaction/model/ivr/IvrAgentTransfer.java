/*
 * Describes where an IVR call should be handed to an agent: by user name, by extension or to any
 * agent, with a fallback flag, a disposition and an optional user id. The nested enum turns a
 * destination type given as text into one of its values.
 */
package com.syratec.interaction.model.ivr;

public class IvrAgentTransfer {
    private IvrAgentTransferType destination;
    /**
     * Starts as an empty string rather than null, so callers can read it without a null check.
     */
    private String userName = "";
    private int extension;
    private boolean transferToAnyIfAvailable = false;
    private String disposition;
    /**
     * A boxed Long, so an absent id stays null, unlike extension, which defaults to 0.
     */
    private Long userId;

    public enum IvrAgentTransferType {
        USERNAME,
        EXTENSION,
        ANY_AGENT,
        UNKNOWN;
        /**
         * Matching is exact and case-sensitive, so "AnyAgent" gives ANY_AGENT but "anyagent" gives
         * UNKNOWN. A null type throws NullPointerException from the switch.
         */
        public static IvrAgentTransferType getType(String type) {
            switch (type) {
                case "AnyAgent":
                    return IvrAgentTransferType.ANY_AGENT;
                case "Extension":
                    return IvrAgentTransferType.EXTENSION;
                case "UserName":
                    return IvrAgentTransferType.USERNAME;
                default:
                    return IvrAgentTransferType.UNKNOWN;
            }
        }
    }

    public IvrAgentTransferType getDestination() {
        return destination;
    }

    public void setDestination(IvrAgentTransferType destination) {
        this.destination = destination;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isTransferToAnyIfAvailable() {
        return transferToAnyIfAvailable;
    }

    public void setTransferToAnyIfAvailable(boolean transferToAnyIfAvailable) {
        this.transferToAnyIfAvailable = transferToAnyIfAvailable;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public int getExtension() {
        return extension;
    }

    public void setExtension(int extension) {
        this.extension = extension;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
