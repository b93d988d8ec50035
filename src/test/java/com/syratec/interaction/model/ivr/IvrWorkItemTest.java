/*
 * Builds an IvrWorkItem and reads its toString JSON. It shows that custom variables can add new
 * keys but cannot overwrite system keys, and that the subject is written under Omni.question.
 */
package com.syratec.interaction.model.ivr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syratec.text.common.MediaType;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class IvrWorkItemTest {

    @Test
    void customVariablesAddKeysButCannotReplaceSystemOnes() {
        IvrWorkItem item = new IvrWorkItem();
        item.setName("Ann");
        item.setSubject("Order");
        item.setMediaType(MediaType.CHAT.getId());
        // Omni.name tries to replace the name Ann and omni.email is also left out of the output,
        // while the new key Custom.tier is added.
        item.setCustomVariables(Map.of("Omni.name", "Mallory", "omni.email", "x@example.com", "Custom.tier", "gold"));

        JSONObject json = new JSONObject(item.toString());

        assertEquals("Ann", json.getString("Omni.name"));
        assertFalse(json.has("omni.email"));
        assertEquals("gold", json.getString("Custom.tier"));
        // The subject appears as Omni.question, and no Omni.subject key is written.
        assertEquals("Order", json.getString("Omni.question"));
        assertFalse(json.has("Omni.subject"));
    }
}
