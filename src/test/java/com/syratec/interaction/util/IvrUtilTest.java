/*
 * Tests IvrUtil.composeIvaReturnParameters, which turns a chatbot action body into return
 * parameters. An ERROR reason is expected to give null, and an empty return-variable name an empty
 * map. Otherwise there is one entry keyed by the return variable, whose value is JSON text holding
 * IvaEndState and the variables.
 */
package com.syratec.interaction.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.text.api.chatbot.ChatBotActionBody;
import com.syratec.text.api.chatbot.ChatBotActionBody.ChatBotReason;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class IvrUtilTest {

    /**
     * Each body carries the same two variables, one string and one Integer, so only the reason
     * differs between cases.
     */
    private static ChatBotActionBody body(ChatBotReason reason) {
        ChatBotActionBody body = new ChatBotActionBody();
        body.setReason(reason);
        body.setVariables(Map.of("intent", "refund", "score", 2));
        return body;
    }

    @Test
    void ivaReturnParametersNestTheReasonAndVariablesUnderTheReturnVariable() throws Exception {
        assertNull(IvrUtil.composeIvaReturnParameters(body(ChatBotReason.ERROR), "IvaResult"));
        assertTrue(IvrUtil.composeIvaReturnParameters(body(ChatBotReason.ESCALATE_TO_LIVEAGENT), "").isEmpty());

        Map<String, String> parameters = IvrUtil.composeIvaReturnParameters(body(ChatBotReason.ESCALATE_TO_LIVEAGENT), "IvaResult");

        assertEquals(1, parameters.size());
        JSONObject value = new JSONObject(parameters.get("IvaResult"));
        // IvaEndState is expected to hold the reason's enum name.
        assertEquals("ESCALATE_TO_LIVEAGENT", value.getString("IvaEndState"));
        assertEquals("refund", value.getString("intent"));
        // The Integer 2 must come back as the string "2": org.json's getString throws when the
        // value is a number, so the variables are expected to be stored as strings.
        assertEquals("2", value.getString("score"));
    }
}
