package com.syratec.interaction.model;

/**
 * Constants of interaction source.
 *
 */
public class SourceConstants {

    // Source of agent console, or case, or chat, or email.
    public static final String MEDIA_EMAIL_CONSOLE = "EMAIL_WEB_FORM";         // Agent console generated.
    public static final String MEDIA_EMAIL_SERVER  = "EMAIL_SERVER";           // Customer generated and server process.
    public static final String MEDIA_CHAT_F9       = "FIVE9_CHAT";             // Media source of five9;
    public static final String MEDIA_CHAT_SF       = "SALESFORCE";             // Media source salesforce;
    /**
     * Same string as MEDIA_CHAT_SF, so comparing a source value cannot tell chat from case.
     */
    public static final String MEDIA_CASE_SF       = "SALESFORCE";

    SourceConstants(){}
}
