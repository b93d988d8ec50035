/*
 * Extends the IVR step state with what a response carries: media type, module type, a last-step
 * flag, the payload for a skill transfer, a play step or an agent transfer, and a free-form
 * attribute map. Setting the module type text also derives its IvrModuleType, while the has*
 * checks test that text directly.
 */
package com.syratec.interaction.model.ivr;

import java.util.HashMap;
import java.util.Map;

public class IvrResponseState extends IvrActionState {
    private int mediaType;
    private int stage = -1;
    private IvrSkillTransfer skillTransfer;
    private String moduleType;
    private IvrModuleType ivrModType;
    private boolean isLast = false;
    private IvrPlay ivrPlay;
    private String sessionURL;
    private IvrAgentTransfer ivrAgentTransfer;
    private Map<String, Object> attributes = new HashMap<String, Object>();

    public IvrModuleType getIvrModuleType() {
        return ivrModType;
    }

    public String getModuleType() {
        return moduleType;
    }

    /**
     * Stores the raw text and then its parsed enum, so "Hangup" keeps "Hangup" and MOD_HANGUP. A
     * null argument leaves moduleType null but throws from getModule, leaving ivrModType at its
     * old value.
     */
    public void setModuleType(String type) {
        this.moduleType = type;
        this.ivrModType = IvrModuleType.getModule(moduleType);
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public IvrSkillTransfer getSkillTransfer() {
        return skillTransfer;
    }

    public void setSkillTransfer(IvrSkillTransfer skillTransfer) {
        this.skillTransfer = skillTransfer;
    }

    /**
     * Null-safe and case-insensitive, so "HANGUP" counts but a null module type gives false.
     */
    public boolean hasHangup() {
        return moduleType != null && moduleType.equalsIgnoreCase("hangup");
    }

    public boolean hasInput() {
        return moduleType != null && moduleType.equalsIgnoreCase("input");
    }

    public boolean hasSkillTransfer() {
        return moduleType != null && moduleType.equalsIgnoreCase("skillTransfer");
    }

    @Override
    public String toString() {
        // Reports only the stage, read through getStage from IvrActionState, and the module type.
        return ", stage:" + getStage() +
                ", moduleType:" + moduleType +
                '}';
    }

    /**
     * Backed by a HashMap, so a repeated name replaces the earlier value and getAttribute returns
     * null for a name that was never set.
     */
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public IvrPlay getIvrPlay() {
        return ivrPlay;
    }

    public void setIvrPlay(IvrPlay ivrPlay) {
        this.ivrPlay = ivrPlay;
    }

    public String getSessionURL() {
        return sessionURL;
    }

    public void setSessionURL(String sessionURL) {
        this.sessionURL = sessionURL;
    }

    public IvrAgentTransfer getIvrAgentTransfer() {
        return ivrAgentTransfer;
    }

    public void setIvrAgentTransfer(IvrAgentTransfer ivrAgentTransfer) {
        this.ivrAgentTransfer = ivrAgentTransfer;
    }
}
