/*
 * Publishes gateway events to the sfgw-to-is topic with sendEvent and watches their effects on the
 * agent console queue and the database. A new Web chat is created and routed to the default skill,
 * while a Salesforce case is stored and its event forwarded. Agent events are forwarded only for
 * interactions already stored, and bad records are skipped without stopping the consumer. Every
 * event uses domain 2, so all rows live under tenant 20.
 */
package com.syratec.interaction.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.text.common.MessageType;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Events of the gateway, put on the consumer topic of the real broker. Domain 2 (tenant 20) has
 * IVR enabled for nothing, so new interactions go to the default skill.
 */
class GatewayEventJobTest extends ServiceTestBase {
    private static final String TOPIC = "sfgw-to-is";
    /**
     * Longer than the endpoint tests' wait, because each event must cross the broker before it is
     * processed.
     */
    private static final Duration WAIT = Duration.ofSeconds(30);

    /**
     * Builds the gateway envelope and uses the interaction id as the record key. body is inserted
     * as raw JSON, so passing the text null sends a JSON null body.
     */
    private static void event(String interactionId, MessageType type, String body) throws Exception {
        sendEvent(TOPIC, interactionId, "{\"domainId\":2,\"interactionId\":\"" + interactionId + "\",\"userId\":\"agent7\","
                + "\"correlationId\":\"gw\",\"eventType\":" + type.getMsgId() + ",\"body\":" + body + "}");
    }

    /**
     * Body of a new-interaction event. bodyType names InteractionBody, campaignName is always Web
     * Chat and externalId is always ext-7.
     */
    private static String newInteraction(int mediaType, String source, String title) {
        return "{\"bodyType\":\"InteractionBody\",\"mediaType\":" + mediaType + ",\"source\":\"" + source
                + "\",\"title\":\"" + title + "\",\"campaignName\":\"Web Chat\",\"externalId\":\"ext-7\"}";
    }

    @Test
    void aNewInternalChatIsCreatedWithTheWaitMessageAndDispatched() throws Exception {
        String id = newId("gw-chat");

        // Media type 2 from source Web with an empty title, which is the test's internal chat.
        event(id, MessageType.SFGW_IS_AC_NEW_INTERACTION, newInteraction(2, "Web", ""));

        JSONObject message = awaitAgentConsoleMessage(id, WAIT);
        assertNotNull(message);
        assertEquals(MessageType.MSG_CHAT_CLIENT_REQUEST.getMsgId(), message.getInt("msgType"));
        // With an empty title, the social_item title becomes the campaign name Web Chat. Profile 7
        // and worked_by_id 0 reflect the default-skill routing of domain 2.
        Map<String, Object> item = jdbc.queryForMap("SELECT * FROM social_item WHERE tenant_id = 20 AND id = ?", id);
        assertEquals("Web Chat", item.get("title"));
        assertEquals("Web", item.get("source"));
        assertEquals(7L, ((Number) item.get("profile_id")).longValue());
        assertEquals(0L, ((Number) item.get("worked_by_id")).longValue());
        String fullData = jdbc.queryForObject("SELECT full_data FROM social_item_data WHERE id = ?", String.class, id);
        // A Web chat's first stored message is the wait text, unlike the empty first message of a
        // Salesforce chat.
        assertEquals("An agent will be with you shortly", new JSONObject(fullData).getString("content"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM chat_item WHERE id = ?", Integer.class, id));
    }

    @Test
    void aSalesforceCaseIsCreatedWithoutChatItemAndItsEventIsForwarded() throws Exception {
        String id = newId("gw-case");

        // Media type 3 from Salesforce with a title. The console receives the original event
        // instead of a chat request.
        event(id, MessageType.SFGW_IS_AC_NEW_INTERACTION, newInteraction(3, "Salesforce", "Broken order"));

        JSONObject forwarded = awaitAgentConsoleMessage(id, WAIT);
        assertNotNull(forwarded);
        assertEquals(MessageType.SFGW_IS_AC_NEW_INTERACTION.getMsgId(), forwarded.getInt("eventType"));
        assertEquals("Broken order", forwarded.getJSONObject("body").getString("title"));
        // The external id ext-7 becomes social_item_id, and no chat_item row is made for a case.
        assertEquals("ext-7", jdbc.queryForObject("SELECT social_item_id FROM social_item WHERE id = ?", String.class, id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM chat_item WHERE id = ?", Integer.class, id));
    }

    @Test
    void agentEventsAreForwardedOnlyForAStoredInteraction() throws Exception {
        String stored = newId("gw-accept");
        // Only this id has a stored row, under tenant 20 with worked-by id 0.
        insertItem(20, stored, 7, "Salesforce", 3, 0);
        String unknown = newId("gw-unknown");

        // The unknown id is sent first, with a null body.
        event(unknown, MessageType.SFGW_IS_AC_ACCEPT_INTERACTION, "null");
        event(stored, MessageType.SFGW_IS_AC_ACCEPT_INTERACTION, "{\"accepted\":true}");

        JSONObject forwarded = awaitAgentConsoleMessage(stored, WAIT);
        assertNotNull(forwarded);
        assertEquals(MessageType.SFGW_IS_AC_ACCEPT_INTERACTION.getMsgId(), forwarded.getInt("eventType"));
        assertTrue(forwarded.getJSONObject("body").getBoolean("accepted"));
        // Checked after the stored event has arrived, plus two seconds, so a forward for the
        // unknown id would have had time to appear.
        assertNull(awaitAgentConsoleMessage(unknown, Duration.ofSeconds(2)));
    }

    @Test
    void unknownTypesAndTextThatIsNoEventChangeNothingAndTheRouteGoesOn() throws Exception {
        String unknownType = newId("gw-type");
        String after = newId("gw-after");
        insertItem(20, after, 7, "Salesforce", 3, 0);

        // A record that is not JSON and one with event type 9999 are sent ahead of a valid end
        // event.
        sendEvent(TOPIC, "garbage", "not json at all");
        sendEvent(TOPIC, unknownType, "{\"domainId\":2,\"interactionId\":\"" + unknownType + "\",\"eventType\":9999}");
        event(after, MessageType.SFGW_IS_AC_END_INTERACTION, "null");

        // The end event still reaching the console shows the consumer kept going past both bad
        // records.
        assertNotNull(awaitAgentConsoleMessage(after, WAIT));
        assertNull(awaitAgentConsoleMessage(unknownType, Duration.ofSeconds(2)));
        // The unrecognized event type is neither forwarded nor turned into a row.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM social_item WHERE id = ?", Integer.class, unknownType));
    }
}
