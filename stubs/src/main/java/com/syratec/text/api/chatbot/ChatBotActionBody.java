package com.syratec.text.api.chatbot;

import java.util.Map;

/**
 * Stand-in for the outside text library's IVA action body (not served by any registry).
 * ivrActionState is the JSON text of the IVR state the IVA was started from.
 */
public class ChatBotActionBody {
    private String ivrActionState;
    private ChatBotReason reason;
    private Map<String, Object> variables;

    public enum ChatBotReason {
        ESCALATE_TO_LIVEAGENT,
        ERROR
    }

    public String getIvrActionState() {
        return ivrActionState;
    }

    public void setIvrActionState(String ivrActionState) {
        this.ivrActionState = ivrActionState;
    }

    public ChatBotReason getReason() {
        return reason;
    }

    public void setReason(ChatBotReason reason) {
        this.reason = reason;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }
}
