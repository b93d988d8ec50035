/*
 * Holds the state of one IVR step as a JSON-mappable bean: the session, campaign, script and
 * module it belongs to, the current stage, an optional disposition, and the send and return
 * variables. Jackson can fill it through its setters, and IvrResponseState extends it with fields
 * used only in responses. toString lists every field for logging.
 */
package com.syratec.interaction.model.ivr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped on deserialization instead of raising an error, so extra
 * fields from the sender do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IvrActionState {
    /**
     * The stage starts at -1 so that an object whose stage was never set can be told apart from
     * stage 0.
     */
    private int stage = -1;
    private long domainId;
    private long campaignId;
    private String sessionId;
    private String moduleId;
    private String scriptId;
    private String moduleName;
    private String interactionId;
    /**
     * Stays null unless setDisposition is called.
     */
    private IvrDisposition disposition;
    private String sendVariable;
    private String returnVariable;

    public IvrDisposition getDisposition() {
        return disposition;
    }

    public void setDisposition(IvrDisposition disposition) {
        this.disposition = disposition;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getScriptId() {
        return scriptId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    public void setSendVariable(String sendVariable) {
        this.sendVariable = sendVariable;
    }

    public void setReturnVariable(String returnVariable) {
        this.returnVariable = returnVariable;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSendVariable() {
        return sendVariable;
    }

    public String getReturnVariable() {
        return returnVariable;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as 'null' when unset, while
        // disposition is printed through its own toString, or as null.
        return "IvrActionState {" +
                "stage=" + stage +
                ", domainId=" + domainId +
                ", campaignId=" + campaignId +
                ", sessionId='" + sessionId + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", scriptId='" + scriptId + '\'' +
                ", moduleName='" + moduleName + '\'' +
                ", interactionId='" + interactionId + '\'' +
                ", disposition=" + disposition +
                ", sendVariable='" + sendVariable + '\'' +
                ", returnVariable='" + returnVariable + '\'' +
                '}';
    }
}
