/*
 * Runs UpdateDbHandlerImpl on messages built over freshly inserted social_item rows, then reads
 * back worked_by_id, group_id and priority to see which single outcome was written. Every message
 * carries a skill transfer, so each test shows whether a disposition, an IVA hold or that transfer
 * prevailed. A row already worked by a positive id makes the handler stop without writing.
 */
package com.syratec.interaction.handlers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrDisposition;
import com.syratec.interaction.model.ivr.IvrSkillTransfer;
import com.syratec.interaction.service.DataService;
import com.syratec.text.common.DispositionType;
import com.syratec.text.common.MessageType;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * One outcome is written per message: a disposition before the IVA hold, the IVA hold before a
 * skill transfer, nothing once the worked-by id has been updated.
 */
class UpdateDbHandlerImplTest extends ServiceTestBase {

    /**
     * Each message gets its stored profile from DataService and the skill transfer (4, Sales), so
     * a test changes only what it adds on top.
     */
    private F9IntrxMessage message(long storedWorkedById) {
        String id = newId("db");
        insertItem(10, id, 1, "FIVE9_CHAT", 2, storedWorkedById);
        F9IntrxMessage message = new F9IntrxMessage(10L, 1L, "", id);
        message.setSocialItemProfile(DataService.getInstance().getSocialItemProfileById(message));
        message.setSkillTransfer(new IvrSkillTransfer(4, "Sales"));
        return message;
    }

    private Map<String, Object> row(F9IntrxMessage message) {
        return jdbc.queryForMap("SELECT worked_by_id, group_id, priority FROM social_item WHERE id = ?", message.getInteractionId());
    }

    @Test
    void aDispositionWinsAndIsResolvedByNameOrSetToClosedInIvr() {
        // known also asks for the IVA hold with -8000, yet the disposition prevails: the row keeps
        // -3000, with group and priority at 0.
        F9IntrxMessage known = message(-3000);
        known.setWorkedById(-8000L);
        known.setDisposition(new IvrDisposition(0, "Auto Replied"));
        F9IntrxMessage unknown = message(-3000);
        // A disposition name with no stored match cannot be resolved by name.
        unknown.setDisposition(new IvrDisposition(0, "No such disposition"));

        assertTrue(new UpdateDbHandlerImpl().process(known));
        assertTrue(new UpdateDbHandlerImpl().process(unknown));

        // Auto Replied resolves to id 5 regardless of the 0 the message gave, and the unknown name
        // falls back to DISPOSITION_CLOSED_IN_IVR.
        assertEquals(5, known.getDisposition().getId());
        assertEquals(DispositionType.DISPOSITION_CLOSED_IN_IVR.getId(), unknown.getDisposition().getId());
        // A disposition turns the message into a terminate-by-IVR message for the console.
        assertEquals(MessageType.IS_AC_TERMINATE_BY_IVR.getMsgId(), known.getMessageType());
        assertEquals(Map.of("worked_by_id", -3000L, "group_id", 0L, "priority", 0), row(known));
    }

    @Test
    void theIvaHoldWinsOverASkillTransfer() {
        F9IntrxMessage message = message(-3000);
        // Worked-by -8000 is written as the IVA hold, and the skill transfer leaves group and
        // priority at 0.
        message.setWorkedById(-8000L);

        assertTrue(new UpdateDbHandlerImpl().process(message));

        assertEquals(Map.of("worked_by_id", -8000L, "group_id", 0L, "priority", 0), row(message));
    }

    @Test
    void aSkillTransferTakesTheSkillsGroupAndPriority() {
        F9IntrxMessage message = message(-3000);

        assertTrue(new UpdateDbHandlerImpl().process(message));

        // Group 55 is looked up for the skill, and priority 4 matches the transfer's first
        // constructor argument.
        assertEquals(Map.of("worked_by_id", -3000L, "group_id", 55L, "priority", 4), row(message));
    }

    @Test
    void anItemAlreadyAssignedIsLeftAsItIs() {
        // With a stored worked-by id of 12, the handler returns false, marks the message final and
        // writes nothing.
        F9IntrxMessage message = message(12);

        assertFalse(new UpdateDbHandlerImpl().process(message));

        assertTrue(message.isFinal());
        assertEquals(Map.of("worked_by_id", 12L, "group_id", 0L, "priority", 0), row(message));
    }
}
