package com.syratec.interaction.model.ivr;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

/**
 * Body of an IVR stage action. Jackson leaves out null fields, so a request carries either args or
 * the name set in their place.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IvrActionRequest {
    private String moduleId;
    private String scriptId;
    private Map<String, String> args;
    private String name;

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

    public Map<String, String> getArgs() {
        return args;
    }

    public void setArgs(Map<String, String> args) {
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
