/*
 * Models one chat message with a sender-origin code and a creation timestamp, and renders it as
 * JSON under ChatMessageData key names. Values are set once in the constructor and exposed through
 * getters; toJSON serializes the object built by toJSONObject, which CaseMessage also reuses.
 */
package com.syratec.interaction.model;

import org.json.JSONObject;

/**
 * ChatMessage is message for chat interaction.
 */
public class ChatMessage {

    public static final int       TYPE_TEXT      = 1;

    public static final int       FROM_AGENT     = 1;
    public static final int       FROM_CLIENT    = 2;
    public static final int       FROM_SERVER    = 3;
    public static final int       FROM_TYPING    = 4;

    public static final String    DEFAULT_MESSAGE = "System Message";

    /**
     * Package-private, so subclasses in this package such as CaseMessage can read them directly.
     */
    String id;
    String messageId;
    String displayName;
    int type;
    String content;
    private Long timeStamp;

    // Origination of chat message from Server, or Customer, or Agent.
    private int fromType;

    /**
     * @param id
     * @param messageId
     * @param displayName
     * @param type
     * @param content
     * @param fromType
     */
    public ChatMessage(String id, String messageId, String displayName, int type,
                       String content, int fromType) {
        this.id = id;
        this.messageId = messageId;
        this.displayName = displayName;
        this.type = type;
        this.content = content;
        // Stored in whole seconds: a currentTimeMillis reading of 1,700,000,000,123 becomes
        // 1,700,000,000, so messages created within the same second share a timestamp.
        this.timeStamp = System.currentTimeMillis() / 1000;
        this.fromType = fromType;
    }

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * @return content
     */
    public String getContent() {
        return content;
    }

    protected JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ChatMessageData.FIELD_ID, getId());
            obj.put(ChatMessageData.FIELD_MESSAGEID, getMessageId());
            obj.put(ChatMessageData.FIELD_DISPLAYNAME, getDisplayName());
            obj.put(ChatMessageData.FIELD_CONTENTTYPE, getType());
            // Null content becomes an empty string so the key is always present; by contrast,
            // org.json's put with a null value removes the key, so a null id, messageId or
            // displayName is left out of the object.
            obj.put(ChatMessageData.FIELD_CONTENT, content == null ? "" : content);
            obj.put(ChatMessageData.FIELD_TIMESTAMP, timeStamp);
            obj.put(ChatMessageData.FIELD_FROMTYPE, fromType);
            // ownerId is always the literal "0", whatever the message.
            obj.put(ChatMessageData.FIELD_OWNERID, "0");
            return obj;
        } catch (Exception e) {
            // reserve for reporting exception;
        }
        return obj;
    }

    public String toJSON() {
        JSONObject obj = toJSONObject();
        try {
            return obj.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
