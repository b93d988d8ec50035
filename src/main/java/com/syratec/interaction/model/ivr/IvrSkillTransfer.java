/*
 * Carries the target of a skill transfer: a skill name and a priority, plus optional connector and
 * call-variable maps that stay null until they are set.
 */
package com.syratec.interaction.model.ivr;

import java.util.HashMap;
import java.util.Map;

public class IvrSkillTransfer {
    private int priority;
    private String skill;
    private Map<String, Long> connectorList;
    private Map<String, Object> callVariables;

    public IvrSkillTransfer(){}

    public IvrSkillTransfer(int priority,String skill){
        this.priority=priority;
        this.skill=skill;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    /**
     * Returns the live map, or null if no connector was ever added or set.
     */
    public Map<String, Long> getConnectorList() {
        return connectorList;
    }

    public void setConnectorList(Map<String, Long> connectorList) {
        this.connectorList = connectorList;
    }

    public Map<String, Object> getCallVariables() {
        return callVariables;
    }

    public void setCallVariables(Map<String, Object> callVariables) {
        this.callVariables = callVariables;
    }

    /**
     * Creates the connector map on first use, so it can be called on a fresh object; a repeated
     * key overwrites its earlier value.
     */
    public void addConnector(String key, long value) {
        if(connectorList==null)
            connectorList = new HashMap<>();
        connectorList.put(key, value);
    }
}
