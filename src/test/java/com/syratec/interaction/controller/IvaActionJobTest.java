/*
 * Runs a chat through a script that holds it at an iva module, posts IVA outcomes to the
 * ivr/action endpoint, and checks the agent console messages that follow on the real queue.
 * startHeldChat creates the interaction and waits for the held message, whose ivrState has to be
 * sent back with each action, so every test starts with it.
 */
package com.syratec.interaction.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.text.common.DispositionType;
import com.syratec.text.common.MessageType;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Campaign 300's script holds the chat at an iva module, then goes on to a skill transfer when
 * POST /orgs/{orgId}/workitems/{workitemId}/ivr/action continues it.
 */
class IvaActionJobTest extends ServiceTestBase {
    private static final Duration WAIT = Duration.ofSeconds(15);

    private JSONObject startHeldChat(String id) throws Exception {
        // Profile 3 is tenant 10's campaign-300 profile. worked_by_id starts at -3000, and the
        // first test expects -8000 once the chat is held.
        insertItem(10, id, 3, "FIVE9_CHAT", 2, -3000);
        // The fromName Eve is expected to come back as the held message's ivaData.variables.
        send(HttpMethod.POST, "/orgs/1/workitems/" + id + "/new", "{\"fromName\":\"Eve\",\"source\":\"FIVE9_CHAT\"}");
        JSONObject held = awaitAgentConsoleMessage(id, WAIT);
        assertNotNull(held);
        return held;
    }

    /** The IVA's variables include one without a value. */
    private String action(String id, String reason, JSONObject ivrState) {
        JSONObject variables = new JSONObject().put("intent", "refund").put("note", JSONObject.NULL);
        // ivrActionState is sent as the state's JSON text, not as a nested object, and note is
        // sent as an explicit JSON null.
        JSONObject body = new JSONObject().put("reason", reason).put("variables", variables)
                .put("ivrActionState", ivrState.toString());
        return send(HttpMethod.POST, "/orgs/1/workitems/" + id + "/ivr/action", body.toString()).getBody();
    }

    @Test
    void escalationContinuesTheHeldSessionToTheSkillTransfer() throws Exception {
        String id = newId("iva");
        JSONObject held = startHeldChat(id);
        JSONObject heldBody = held.getJSONObject("body");
        assertEquals("Eve", heldBody.getJSONObject("ivaData").getString("variables"));
        assertEquals("IvaResult", heldBody.getJSONObject("ivrState").getString("returnVariable"));
        assertFalse(heldBody.getBoolean("botAction"));
        assertEquals(-8000L, jdbc.queryForObject("SELECT worked_by_id FROM social_item WHERE id = ?", Long.class, id));

        // The endpoint answers with the text true for an accepted escalation.
        assertEquals("true", action(id, "ESCALATE_TO_LIVEAGENT", heldBody.getJSONObject("ivrState")));

        JSONObject escalated = awaitAgentConsoleMessage(id, WAIT);
        assertNotNull(escalated);
        assertTrue(escalated.getJSONObject("body").getBoolean("botAction"));
        // 66 is the Support skill group seeded for tenant 10; it is expected both in the top-level
        // groupId of the message and in the database row.
        assertEquals(66, escalated.getLong("groupId"));
        assertEquals(66L, jdbc.queryForObject("SELECT group_id FROM social_item WHERE id = ?", Long.class, id));
    }

    @Test
    void anErrorActionOnAGoneSessionClosesTheInteractionInIvr() throws Exception {
        String id = newId("iva-gone");
        JSONObject ivrState = startHeldChat(id).getJSONObject("body").getJSONObject("ivrState");
        // The escalation message is consumed first, so the next message awaited for this id is the
        // terminate one.
        action(id, "ESCALATE_TO_LIVEAGENT", ivrState);
        assertNotNull(awaitAgentConsoleMessage(id, WAIT));

        // The escalation ended the stand-in's session, so this action finds none (code 404).
        action(id, "ERROR", ivrState);

        // The terminate message carries interactionId only in its body, which is where the queue
        // helper looks when matching it.
        JSONObject terminate = awaitAgentConsoleMessage(id, WAIT);
        assertNotNull(terminate);
        assertEquals(MessageType.IS_AC_TERMINATE_BY_IVR.getMsgId(), terminate.getJSONObject("header").getInt("msgType"));
        assertEquals(DispositionType.DISPOSITION_CLOSED_IN_IVR.getId(), terminate.getJSONObject("body").getLong("dispositionId"));
        assertTrue(terminate.getJSONObject("body").getBoolean("chatBot"));
    }
}
