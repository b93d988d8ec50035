package com.syratec.text.common;

/**
 * Stand-in for the outside text library's media types (not served by any registry). UNKNOWN is what
 * getMediaTypeFromInt gives for an id it does not know, so it never returns null.
 */
public enum MediaType {
    UNKNOWN(-1),
    EMAIL(1),
    CHAT(2),
    CASE(3),
    ONLINEWORKITEM(4),
    OFFLINEWORKITEM(5),
    SMS(6);

    private final int id;

    MediaType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static MediaType getMediaTypeFromInt(int id) {
        for (MediaType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
