/*
 * Exercises LoadValidateHandlerImpl, which loads the stored interaction for a message and decides
 * whether the message may go on. An item held with worked-by id -8000 passes only when the message
 * carries an IVA action. An unknown domain or interaction id stops the message.
 */
package com.syratec.interaction.handlers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.text.api.chatbot.ChatBotActionBody;

import org.junit.jupiter.api.Test;

class LoadValidateHandlerImplTest extends ServiceTestBase {

    private F9IntrxMessage message(String id, long domainId, ChatBotActionBody ivaAction) {
        // Starts with tenant -1, so a tenant of 10 afterwards shows that the handler loaded it
        // from the stored row.
        F9IntrxMessage message = new F9IntrxMessage(-1L, domainId, "", id);
        message.setIvaActionBody(ivaAction);
        return message;
    }

    @Test
    void anIvaHeldItemGoesOnOnlyWithAnIvaAction() {
        String id = newId("held");
        insertItem(10, id, 3, "FIVE9_CHAT", 2, -8000);

        // With an IVA action the held item proceeds: its worked-by id becomes -3000, and campaign
        // 300 and tenant 10 are loaded from the stored item.
        F9IntrxMessage action = message(id, 1, new ChatBotActionBody());
        assertTrue(new LoadValidateHandlerImpl().process(action));
        assertEquals(-3000L, action.getWorkedById());
        assertEquals(300, action.getCampaignId());
        assertEquals(10, action.getTenantId());

        // The same held item on a plain new-work-item message is refused, keeps -8000 and is
        // marked final.
        F9IntrxMessage newWorkItem = message(id, 1, null);
        assertFalse(new LoadValidateHandlerImpl().process(newWorkItem));
        assertEquals(-8000L, newWorkItem.getWorkedById());
        assertTrue(newWorkItem.isFinal());
    }

    @Test
    void anUnknownDomainOrInteractionStopsTheMessage() {
        // Domain 404, and a fresh id that was never inserted, both make process return false.
        assertFalse(new LoadValidateHandlerImpl().process(message("any", 404, null)));
        assertFalse(new LoadValidateHandlerImpl().process(message(newId("missing"), 1, null)));
    }
}
