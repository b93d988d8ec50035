package com.syratec.text.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside text library's status check body (not served by any registry).
 */
public class StatusCheckBody {
    private List<InteractionStatus> interactionStatusList = new ArrayList<>();

    public List<InteractionStatus> getInteractionStatusList() {
        return interactionStatusList;
    }

    public void setInteractionStatusList(List<InteractionStatus> interactionStatusList) {
        this.interactionStatusList = interactionStatusList;
    }
}
