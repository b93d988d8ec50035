package com.syratec.text.api;

/**
 * Stand-in for the outside text library's status check entry (not served by any registry).
 */
public class InteractionStatus {
    private String interactionId;

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }
}
