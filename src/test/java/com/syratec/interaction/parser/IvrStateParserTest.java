/*
 * Tests for IvrStateParser.parse, which turns the JSON body of an IVR session answer into an
 * IvrResponseState for one interaction message. The parse helper builds a message of a chosen
 * media type and wraps one module description in a one-item "items" answer. The tests check the
 * skill-transfer, hangup, play and iva module types. Some results are expected only for certain
 * media: play only for email, iva only for chat, and fewer call variables for email than for chat.
 */
package com.syratec.interaction.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrIva;
import com.syratec.interaction.model.ivr.IvrModuleType;
import com.syratec.interaction.model.ivr.IvrResponseState;
import com.syratec.interaction.model.ivr.IvrSkillTransfer;
import com.syratec.text.common.MediaType;

import java.util.Map;

import org.junit.jupiter.api.Test;

class IvrStateParserTest {
    /**
     * Five call variables go in. Chat expects only Custom.product and Omni.to to remain, with
     * Omni.to split from its JSON-array string into a String[]. The blank-valued, IVR.-prefixed
     * and start-time entries are expected to be dropped.
     */
    private static final String CALL_VARS = "{\"Custom.product\":\"shoes\",\"Custom.blank\":\" \",\"IVR.last_module\":\"m\","
            + "\"Omni.start_time\":\"2024-01-02 03:04:05.678\",\"Omni.to\":\"[\\\"a@example.com\\\",\\\"b@example.com\\\"]\"}";

    /**
     * The media type is stored as the enum's id, and the campaign is fixed at 100. Every parsed
     * answer therefore describes session s1 at stage 2, marked final.
     */
    private static IvrResponseState parse(MediaType mediaType, String module) {
        F9IntrxMessage message = new F9IntrxMessage(10L, 1L, "", "wi-1");
        message.setMediaType(mediaType.getId());
        message.setCampaignId(100);
        // The module text is spliced in raw, so callers pass JSON object text, not a quoted
        // string. Omni.name = Eve in the item's variables is what the iva test later expects to be
        // sent.
        String body = "{\"error\":null,\"items\":[{\"id\":\"s1\",\"stage\":2,\"isFinal\":true,\"moduleId\":\"m2\","
                + "\"scriptId\":\"sc\",\"moduleDescription\":" + module + ",\"variables\":{\"Omni.name\":\"Eve\"}}]}";
        return new IvrStateParser().parse(message, body);
    }

    /**
     * Priority 5, two skills, one connector (crm with id 7) and CALL_VARS nested as a JSON object,
     * not as a string.
     */
    private static String skillTransfer() {
        return "{\"moduleType\":\"skillTransfer\",\"priority\":5,\"skillTransferVars\":{\"skills\":[\"Sales\",\"Other\"],"
                + "\"connectors\":[{\"name\":\"crm\",\"id\":7}],\"callVars\":" + CALL_VARS + "}}";
    }

    @Test
    void skillTransferTakesTheFirstSkillConnectorsAndTheCallVariablesLeftAfterExclusions() {
        // The item's id, stage and isFinal are expected as sessionId, stage and isLast, and
        // moduleType "skillTransfer" as MOD_ST.
        IvrResponseState state = parse(MediaType.CHAT, skillTransfer());
        assertEquals("s1", state.getSessionId());
        assertEquals(2, state.getStage());
        assertTrue(state.isLast());
        assertEquals(IvrModuleType.MOD_ST, state.getIvrModuleType());
        IvrSkillTransfer st = state.getSkillTransfer();
        // Only the first entry of the skills list is kept, so "Other" is ignored.
        assertEquals("Sales", st.getSkill());
        assertEquals(5, st.getPriority());
        // The connectors array becomes a name-to-id map. It equals Map.of("crm", 7L) only if the
        // id is stored as a Long, not an Integer.
        assertEquals(Map.of("crm", 7L), st.getConnectorList());
        Map<String, Object> vars = st.getCallVariables();
        // The map is printed as the failure message, so a wrong count shows which variables were
        // kept.
        assertEquals(2, vars.size(), vars.toString());
        assertEquals("shoes", vars.get("Custom.product"));
        // The cast fails with ClassCastException if Omni.to is left as its raw string.
        assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, (String[]) vars.get("Omni.to"));

        // For email, Omni.to is expected to be dropped as well, leaving one entry.
        Map<String, Object> emailVars = parse(MediaType.EMAIL, skillTransfer()).getSkillTransfer().getCallVariables();
        assertEquals(Map.of("Custom.product", "shoes"), emailVars);
    }

    @Test
    void hangupPlayAndIvaModulesFillTheirPartsForTheirMediaOnly() {
        // dispositionId and dispositionName are expected as the disposition's id and name, with
        // isSystem false.
        IvrResponseState hangup = parse(MediaType.CHAT, "{\"moduleType\":\"hangup\",\"dispositionId\":4,\"dispositionName\":\"Done\"}");
        assertEquals(4, hangup.getDisposition().getId());
        assertEquals("Done", hangup.getDisposition().getName());
        assertFalse(hangup.getDisposition().isSystem());

        // The test expects the body text to pass through unchanged, not decoded.
        String play = "{\"moduleType\":\"play\",\"emailReplySubject\":\"U3ViamVjdA==\",\"emailReplyBody\":\"Qm9keQ==\"}";
        assertEquals("Qm9keQ==", parse(MediaType.EMAIL, play).getIvrPlay().getEmailBody());
        // A play module on chat is expected to give no play part at all.
        assertNull(parse(MediaType.CHAT, play).getIvrPlay());

        // sendVariable names an item variable, and its value ("Eve"), not its name, is expected as
        // the IVA variables.
        String iva = "{\"moduleType\":\"iva\",\"maxTimeMin\":10,\"projectName\":\"bot\",\"sendVariable\":\"Omni.name\","
                + "\"returnVariable\":\"IvaResult\"}";
        IvrResponseState chat = parse(MediaType.CHAT, iva);
        // The IVA part is read from a generic attribute map under the key "ivrIva", hence the
        // cast.
        IvrIva ivrIva = (IvrIva) chat.getAttribute("ivrIva");
        assertEquals("Eve", ivrIva.getVariables());
        assertEquals(10, ivrIva.getMaxTimeMin());
        assertEquals("IvaResult", chat.getReturnVariable());
        // On email the same module is expected to leave no "ivrIva" attribute.
        assertNull(parse(MediaType.EMAIL, iva).getAttribute("ivrIva"));
    }
}
