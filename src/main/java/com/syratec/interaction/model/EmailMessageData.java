/*
 * Groups string key constants for email message data; the package-private constructor limits
 * instantiation to this package.
 */
package com.syratec.interaction.model;

public class EmailMessageData {

    public static final String BODYTYPE = "bodyType";
    public static final String VALIDFILE = "validFile";
    public static final String ID = "id";
    public static final String TEXTBODYPART = "textBodyPart";

    EmailMessageData() {
    }
}
