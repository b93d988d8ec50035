/*
 * Calls the autowired CreateInteractionHandlerSvc directly with a gateway new-interaction event
 * and checks what it stores. A Salesforce chat gets its social_item, social_item_data and
 * chat_item rows. An email media type is refused before any row is written.
 */
package com.syratec.interaction.handlers.impl.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.interaction.exception.SccUnknownTextEventException;
import com.syratec.text.api.InteractionBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.common.MediaType;
import com.syratec.text.common.MessageType;
import com.syratec.text.common.SubMediaType;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CreateInteractionHandlerSvcTest extends ServiceTestBase {
    @Autowired
    CreateInteractionHandlerSvc handler;

    /**
     * Uses domain 2 and an external id derived from the interaction id, so the stored
     * social_item_id can be matched to this event.
     */
    private static TextEvent<InteractionBody> event(String id, MediaType mediaType, String source) {
        InteractionBody body = new InteractionBody();
        body.setMediaType(mediaType.getId());
        body.setSource(source);
        body.setTitle("Help");
        body.setCampaignName("Web Chat");
        body.setExternalId("sf-" + id);
        TextEvent<InteractionBody> event = new TextEvent<>();
        event.setDomainId(2);
        event.setInteractionId(id);
        event.setEventType(MessageType.SFGW_IS_AC_NEW_INTERACTION);
        event.setBody(body);
        return event;
    }

    @Test
    void aSalesforceChatGetsNoWaitMessageAndKeepsTheExternalId() {
        String id = newId("sf-chat");

        handler.createInteraction(event(id, MediaType.CHAT, "Salesforce"));

        // For a Salesforce chat, the first message stored in full_data has empty content and an
        // empty display name, unlike the wait message a Web chat gets in GatewayEventJobTest.
        JSONObject firstMessage = new JSONObject(jdbc.queryForObject(
                "SELECT full_data FROM social_item_data WHERE id = ?", String.class, id));
        assertEquals("", firstMessage.getString("content"));
        assertEquals("", firstMessage.getString("displayName"));
        // The event's external id is kept as social_item_id, and a Salesforce CHAT is stored with
        // the SALESFORCE_CHAT submedia type.
        assertEquals("sf-" + id, jdbc.queryForObject("SELECT social_item_id FROM social_item WHERE id = ?", String.class, id));
        assertEquals(SubMediaType.SALESFORCE_CHAT.getId(),
                jdbc.queryForObject("SELECT submedia_type FROM social_item WHERE id = ?", Integer.class, id));
        // Exactly one chat_item row is added for the chat.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM chat_item WHERE id = ?", Integer.class, id));
    }

    @Test
    void anotherMediaTypeIsRefusedAndNothingIsStored() {
        String id = newId("email");
        // createInteraction does not accept the email media type and throws
        // SccUnknownTextEventException. The count of 0 shows the refusal came before anything was
        // stored.
        assertThrows(SccUnknownTextEventException.class, () -> handler.createInteraction(event(id, MediaType.EMAIL, "Web")));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM social_item WHERE id = ?", Integer.class, id));
    }
}
