/*
 * Subclass of ChatMessage with the same constructor arguments and JSON layout; its toJSON
 * serializes the inherited toJSONObject result and returns null if toString throws.
 */
package com.syratec.interaction.model;

import org.json.JSONObject;

public class CaseMessage extends ChatMessage {

    public CaseMessage(String id, String messageId, String displayName, int type,
                       String content, int fromType) {
        super(id, messageId, displayName, type, content, fromType);
    }

    @Override
    public String toJSON() {
        JSONObject obj = toJSONObject();
        try {
            return obj.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
