/*
 * Drives the agent work-item PATCH endpoints for user agent7 in domain 1 and checks which actions
 * produce an event on the is-to-sfgw topic and what each event carries. onlyEvent reads back the
 * single event keyed by an interaction id and checks the fields every event shares. Absence checks
 * read with the shorter NONE timeout, because readEvents waits out its whole timeout when nothing
 * matches.
 */
package com.syratec.interaction.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.text.common.MessageType;

import java.time.Duration;
import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * The PATCH agent actions, read back from the producer topic of the real broker.
 */
class AgentActionJobTest extends ServiceTestBase {
    private static final String TOPIC = "is-to-sfgw";
    /**
     * WAIT gives an expected event time to arrive; NONE is how long the test looks for a missing
     * event before it accepts the absence.
     */
    private static final Duration WAIT = Duration.ofSeconds(15);
    private static final Duration NONE = Duration.ofSeconds(4);

    private int patch(String id, String action, String body) {
        // Returns only the status code; the response body is not checked.
        return send(HttpMethod.PATCH, "/orgs/1/users/agent7/workitems/" + id + "/" + action, body).getStatusCodeValue();
    }

    private static JSONObject onlyEvent(String key) {
        List<ConsumerRecord<String, String>> records = readEvents(TOPIC, key, WAIT);
        // Expects exactly one record per key, which relies on newId keys being unique; the key
        // doubles as the assertion message.
        assertEquals(1, records.size(), key);
        JSONObject event = new JSONObject(records.get(0).value());
        assertEquals(1, event.getLong("domainId"));
        assertEquals("agent7", event.getString("userId"));
        // Every event's correlation id is expected to start with IS.
        assertTrue(event.getString("correlationId").startsWith("IS"));
        return event;
    }

    @Test
    void assignSendsAnEventOnlyForAnInteractionOfTheTenant() {
        String known = newId("assign");
        // Only this id has a social_item row, for tenant 10, the tenant of domain 1. The unknown
        // id has no row, yet its request still answers 200 and produces no event.
        insertItem(10, known, 1, "FIVE9_CHAT", 2, 0);
        String unknown = newId("assign-unknown");

        assertEquals(200, patch(known, "assign", "{}"));
        assertEquals(200, patch(unknown, "assign", "{}"));

        JSONObject event = onlyEvent(known);
        assertEquals(MessageType.IS_SFGW_ASSIGN_INTERACTION.getMsgId(), event.getInt("eventType"));
        assertEquals(known, event.getString("interactionId"));
        assertTrue(readEvents(TOPIC, unknown, NONE).isEmpty());
    }

    @Test
    void offerCarriesTheOfferBodyAndTimeoutWithdraws() {
        String offered = newId("offer");
        String timedOut = newId("timeout");

        // The offer body's fields are expected to reappear under the event's body; the timeout
        // action is expected to produce a withdraw event.
        assertEquals(200, patch(offered, "offer", "{\"priority\":3,\"note\":\"vip\"}"));
        assertEquals(200, patch(timedOut, "timeout", "{}"));

        JSONObject offer = onlyEvent(offered);
        assertEquals(MessageType.IS_SFGW_OFFER_INTERACTION.getMsgId(), offer.getInt("eventType"));
        assertEquals(3, offer.getJSONObject("body").getInt("priority"));
        assertEquals("vip", offer.getJSONObject("body").getString("note"));
        assertEquals(MessageType.IS_SFGW_WITHDRAW_INTERACTION.getMsgId(), onlyEvent(timedOut).getInt("eventType"));
    }

    @Test
    void statusCheckSendsOneEventKeyedByTheFirstEntryAndNothingForAnEmptyList() {
        String first = newId("status");
        String second = newId("status");

        // Both ids go in one request, and the event is keyed by the first, so nothing is found
        // under the second even though it is in the list.
        String list = "[{\"interactionId\":\"" + first + "\"},{\"interactionId\":\"" + second + "\"}]";
        assertEquals(200, send(HttpMethod.PATCH, "/orgs/1/users/agent7/workitems/statuscheck",
                "{\"interactionStatusList\":" + list + "}").getStatusCodeValue());
        assertEquals(200, send(HttpMethod.PATCH, "/orgs/1/users/agent7/workitems/statuscheck",
                "{\"interactionStatusList\":[]}").getStatusCodeValue());

        JSONObject event = onlyEvent(first);
        assertEquals(MessageType.IS_SFGW_STATUS_CHECK_REQUEST.getMsgId(), event.getInt("eventType"));
        assertEquals(2, event.getJSONObject("body").getJSONArray("interactionStatusList").length());
        assertTrue(readEvents(TOPIC, second, NONE).isEmpty());
    }

    @Test
    void deprecatedActionsAnswerOkAndSendNothing() {
        String id = newId("deprecated");
        // Each of these actions answers 200 for the same id, and the topic read afterwards shows
        // no event with that key.
        for (String action : new String[] {"accept", "disposition", "end", "reject", "transferToAgent", "transferToGroup"}) {
            assertEquals(200, patch(id, action, "{}"), action);
        }
        assertTrue(readEvents(TOPIC, id, NONE).isEmpty());
    }
}
