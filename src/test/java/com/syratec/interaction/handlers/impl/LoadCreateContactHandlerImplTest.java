/*
 * Runs LoadCreateContactHandlerImpl on a message whose sender email exists only in vcc_contact. It
 * checks that the handler creates an author with that email and links it to the interaction, both
 * on the social_item row and on the message itself.
 */
package com.syratec.interaction.handlers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.text.api.WorkItem;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

class LoadCreateContactHandlerImplTest extends ServiceTestBase {

    @Test
    void aContactFoundOnlyInVccIsCreatedInSccAndLinkedToTheInteraction() {
        String id = newId("contact");
        // Deriving the email from the fresh id keeps the contact unique to this run, so no other
        // test's contact shares it.
        String email = id + "@example.com";
        insertItem(10, id, 1, "FIVE9_CHAT", 2, -3000);
        // The random value fills one vcc_contact column so that repeated inserts do not reuse it.
        // The 10 and 3 match the message's first constructor argument and its partition id.
        jdbc.update("INSERT INTO vcc_contact VALUES (10, 3, ?, ?, 'Ann', 'Lee')",
                ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE), email);
        WorkItem workItem = new WorkItem();
        workItem.setFromEmail(email);
        workItem.setFromName("Ann Lee");
        F9IntrxMessage message = new F9IntrxMessage(10L, 1L, "", id);
        message.setPartitionId(3);
        message.setMediaType(2);
        message.setWorkItemRequest(workItem);

        // A return of true lets the message continue past this handler.
        assertTrue(new LoadCreateContactHandlerImpl().process(message));

        // The person id written to social_item must equal the one set on the message, and the
        // author row under tenant 10 with that id must carry the email.
        String personId = jdbc.queryForObject("SELECT person_id FROM social_item WHERE id = ?", String.class, id);
        assertEquals(personId, message.getPersonId());
        assertEquals(email, jdbc.queryForObject("SELECT email FROM author WHERE tenant_id = 10 AND id = ?", String.class, personId));
    }
}
