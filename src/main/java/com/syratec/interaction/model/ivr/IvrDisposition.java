package com.syratec.interaction.model.ivr;

/**
 * Disposition chosen by the IVR script. A system disposition is one the service sets itself, such
 * as closing an interaction whose IVR session is gone.
 */
public class IvrDisposition {
    private long id;
    private String name;
    private boolean system;
    private boolean unifiedDisposition;

    public IvrDisposition(long id, String name) {
        this(id, name, false);
    }

    public IvrDisposition(long id, String name, boolean system) {
        this.id = id;
        this.name = name;
        this.system = system;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isUnifiedDisposition() {
        return unifiedDisposition;
    }

    public void setUnifiedDisposition(boolean unifiedDisposition) {
        this.unifiedDisposition = unifiedDisposition;
    }

    @Override
    public String toString() {
        return "IvrDisposition {id=" + id + ", name='" + name + '\'' + ", system=" + system
                + ", unifiedDisposition=" + unifiedDisposition + '}';
    }
}
