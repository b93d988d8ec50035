package com.syratec.text.common;

/**
 * Stand-in for the outside text library's interaction directions (not served by any registry).
 */
public enum DirectionType {
    INBOUND
}
