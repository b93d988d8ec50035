package com.syratec.interaction.model.ivr;

/**
 * IVA (virtual agent) settings of an iva module, sent to the agent console with the interaction.
 * variables holds the text of the session variable that the module's sendVariable names.
 */
public class IvrIva {
    private int maxTimeMin;
    private String projectName;
    private String provider;
    private String authProfile;
    private String variables;

    public int getMaxTimeMin() {
        return maxTimeMin;
    }

    public void setMaxTimeMin(int maxTimeMin) {
        this.maxTimeMin = maxTimeMin;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAuthProfile() {
        return authProfile;
    }

    public void setAuthProfile(String authProfile) {
        this.authProfile = authProfile;
    }

    public String getVariables() {
        return variables;
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }
}
