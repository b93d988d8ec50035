/*
 * Calls IvrCallbackController.handleAsyncCallback directly, outside Spring, with the IVR's
 * create_session answer given as JSON text. The controller's ivrProcessor is replaced by a method
 * reference that records every message handed on, and its processor by a Mockito mock. From the
 * recorded list and each message's own retry count and skip flag, a test can tell whether the
 * message went on to the script, was retried or fell back.
 */
package com.syratec.interaction.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.processor.IProcessor;
import com.syratec.text.common.MediaType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * What happens with the answer to an IVR create_session: go on with the script, retry later, or
 * fall back to the default skill with the script skipped. Delays come from settings.json.
 */
class IvrCallbackControllerTest extends ServiceTestBase {
    /**
     * A 503 error, the kind of answer the retry test expects to be retried.
     */
    private static final String BUSY = "{\"error\":{\"code\":503,\"message\":\"Failed to create session\"}}";
    private final List<F9IntrxMessage> toIvrProcessor = new CopyOnWriteArrayList<>();

    private IvrCallbackController controller() {
        IvrCallbackController controller = new IvrCallbackController();
        // Each controller() call builds a new controller, but all of them add to this test's one
        // list.
        controller.ivrProcessor = toIvrProcessor::add;
        controller.processor = mock(IProcessor.class);
        return controller;
    }

    private static F9IntrxMessage message(MediaType mediaType, int retries) {
        F9IntrxMessage message = new F9IntrxMessage(10L, 1L, "", newId("cb"));
        message.setMediaType(mediaType.getId());
        // Earlier attempts are simulated by bumping the retry counter; for example, retries 4
        // leaves getCurrentRetry at 4.
        for (int i = 0; i < retries; i++) {
            message.incCurrentRetry();
        }
        return message;
    }

    private void assertFellBack(F9IntrxMessage message) {
        assertEquals(1, toIvrProcessor.size());
        assertSame(message, toIvrProcessor.get(0));
        // Falling back means the same message, not a copy, is handed on once with script execution
        // skipped.
        assertTrue(message.isSkipScriptExecution());
    }

    @Test
    void aSessionGoesOnToTheScriptWithItsResponse() {
        F9IntrxMessage message = message(MediaType.CHAT, 0);
        controller().handleAsyncCallback(message, "{\"error\":null,\"items\":[{\"id\":\"s1\",\"stage\":0}]}");
        assertEquals(1, toIvrProcessor.size());
        assertFalse(message.isSkipScriptExecution());
        assertNotNull(message.getIvrResponseEntity());
    }

    @Test
    void aCampaignNotStartedOrNoResponseFallsBackAtOnce() {
        F9IntrxMessage notStarted = message(MediaType.CHAT, 0);
        // The Campaign is not started error falls back without counting a retry, and a null answer
        // falls back too.
        controller().handleAsyncCallback(notStarted, "{\"error\":{\"code\":500,\"message\":\"Campaign is not started\"}}");
        assertFellBack(notStarted);
        assertEquals(0, notStarted.getCurrentRetry());

        // The shared list is cleared so that assertFellBack counts only the second message.
        toIvrProcessor.clear();
        F9IntrxMessage noAnswer = message(MediaType.CHAT, 0);
        controller().handleAsyncCallback(noAnswer, null);
        assertFellBack(noAnswer);
    }

    @Test
    void otherErrorsAreRetriedUntilTheMediaTypesDelaysRunOut() {
        F9IntrxMessage chat = message(MediaType.CHAT, 0);
        controller().handleAsyncCallback(chat, BUSY);
        assertEquals(1, chat.getCurrentRetry());
        F9IntrxMessage email = message(MediaType.EMAIL, 3);
        controller().handleAsyncCallback(email, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
        // Each retried error adds one to the counter and hands nothing on; an email at 3 earlier
        // retries is still retried.
        assertEquals(4, email.getCurrentRetry());
        assertTrue(toIvrProcessor.isEmpty());

        F9IntrxMessage chatRetriedFourTimes = message(MediaType.CHAT, 4);
        // A chat at 4 earlier retries falls back instead, and its counter stays at 4.
        controller().handleAsyncCallback(chatRetriedFourTimes, BUSY);
        assertFellBack(chatRetriedFourTimes);
        assertEquals(4, chatRetriedFourTimes.getCurrentRetry());
    }
}
