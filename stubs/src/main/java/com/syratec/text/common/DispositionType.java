package com.syratec.text.common;

/**
 * Stand-in for the outside text library's system dispositions (not served by any registry).
 */
public enum DispositionType {
    DISPOSITION_CLOSED_IN_IVR(-21L);

    private final long id;

    DispositionType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
