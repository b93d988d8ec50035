package com.syratec.text.common;

/**
 * Stand-in for the outside text library's chat sub-media types (not served by any registry).
 */
public enum SubMediaType {
    INTERNAL_CHAT(1),
    SALESFORCE_CHAT(2);

    private final int id;

    SubMediaType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
