/*
 * Checks how ChannelType.sessionUrlByType builds an IVR create-session URL from a message. The URL
 * is a fixed base plus the message's domain and campaign, followed by a path segment chosen by
 * media type; a media type it does not know raises an exception.
 */
package com.syratec.interaction.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.interaction.exception.SccUnknownTypeException;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.text.common.MediaType;

import org.junit.jupiter.api.Test;

class ChannelTypeTest extends ServiceTestBase {

    /**
     * The second constructor argument, 7, becomes the domain in the URL and 42 becomes the
     * campaign; only the media type differs between cases.
     */
    private static F9IntrxMessage message(int mediaType) {
        F9IntrxMessage message = new F9IntrxMessage(10L, 7L, "", "wi");
        message.setCampaignId(42);
        message.setMediaType(mediaType);
        return message;
    }

    @Test
    void theSessionUrlNamesDomainCampaignAndTheMediasChannel() {
        String base = "http://127.0.0.1:8090/ivr/v1/domains/7/campaigns/42/";
        assertEquals(base + "chat/create_session", ChannelType.sessionUrlByType(message(MediaType.CHAT.getId())));
        assertEquals(base + "case/create_session", ChannelType.sessionUrlByType(message(MediaType.CASE.getId())));
        assertEquals(base + "gwi_offline/create_session", ChannelType.sessionUrlByType(message(MediaType.OFFLINEWORKITEM.getId())));
        // A media type of -1 matches no channel, so sessionUrlByType throws
        // SccUnknownTypeException instead of returning a URL.
        assertThrows(SccUnknownTypeException.class, () -> ChannelType.sessionUrlByType(message(-1)));
    }
}
