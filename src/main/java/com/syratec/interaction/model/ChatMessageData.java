/*
 * Holds the JSON key names and fixed string values used for chat push messages;
 * ChatMessage.toJSONObject writes its fields under the first eight keys. The private constructor
 * prevents instances, so every member is used statically.
 */
package com.syratec.interaction.model;

/**
 * ChatMessageData
 * <p>
 * Chat Json structure of push messages.
 * <p>
 * <pre>
 *    {
 *        "id": 2,
 *        "messageId": 13,
 *        "displayName": "string",
 *        "contentType": 0,
 *        "content": "string",
 *        "timestamp": 1499917305039,
 *        "fromType": 0,
 *        "ownerId": "string"
 *    }
 * </pre>
 */
public class ChatMessageData {

    public static final String FIELD_FROMTYPE       = "fromType";
    public static final String FIELD_DISPLAYNAME    = "displayName";
    public static final String FIELD_MESSAGEID      = "messageId";
    public static final String FIELD_ID             = "id";
    /**
     * ChatMessage always writes the string "0" under this key.
     */
    public static final String FIELD_OWNERID        = "ownerId";
    public static final String FIELD_CONTENTTYPE    = "contentType";
    public static final String FIELD_CONTENT        = "content";
    public static final String FIELD_TIMESTAMP      = "timestamp";
    /**
     * ChatMessage.toJSONObject uses neither these three keys nor the VALUE_ constants below.
     */
    public static final String FIELD_ANALYZE        = "analyze";
    public static final String FIELD_VALUE          = "value";
    public static final String FIELD_KEY            = "key";

    public static final String VALUE_QUESTION       = "Question";
    public static final String VALUE_EMAIL          = "Email";
    public static final String VALUE_NAME           = "Name";
    public static final String VALUE_SUBJECT        = "Subject";

    private ChatMessageData() {}
}
