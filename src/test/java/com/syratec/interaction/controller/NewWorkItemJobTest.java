/*
 * Drives the new-work-item endpoint end to end. Each test inserts a social_item row with
 * insertItem, posts a work item to /orgs/{org}/workitems/{id}/new, and then reads the outcome from
 * two places: the agent console queue, through awaitAgentConsoleMessage, and the database, through
 * jdbc. Dispatch is observed asynchronously, so every check for a dispatched message waits up to
 * WAIT, and checks that nothing was dispatched wait a shorter fixed time. One test fills the email
 * task pool directly to show that a task beyond the pool's capacity still runs.
 */
package com.syratec.interaction.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.service.IvrSessionCreateTaskService;
import com.syratec.text.common.MessageType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * POST /orgs/{orgId}/workitems/{workitemId}/new, through the IVR stand-in's scripts
 * (stubs/ivr/scripts.json) to the database and the agent console queue.
 */
class NewWorkItemJobTest extends ServiceTestBase {
    /**
     * Upper bound for each wait on a console message. awaitAgentConsoleMessage returns null when
     * nothing arrives in time, and the assertNotNull checks then report the failure.
     */
    private static final Duration WAIT = Duration.ofSeconds(15);

    /**
     * Sends the work item JSON as the request body and returns the response body text, which the
     * chat test expects to be the string true.
     */
    private String postNew(long orgId, String id, String workItem) {
        return send(HttpMethod.POST, "/orgs/" + orgId + "/workitems/" + id + "/new", workItem).getBody();
    }

    @Test
    void chatSkillTransferStoresGroupConnectorsAndVariablesAndDispatches() throws Exception {
        String id = newId("chat");
        insertItem(10, id, 1, "FIVE9_CHAT", 2, -3000);

        // The endpoint answers true once it accepts the request. The results checked below arrive
        // later, after the IVR scripts have run.
        assertEquals("true", postNew(1, id, "{\"fromName\":\"Ann Lee\",\"fromEmail\":\"ann@example.com\","
                + "\"source\":\"FIVE9_CHAT\",\"contactData\":{\"phone\":\"555\"}}"));

        JSONObject message = awaitAgentConsoleMessage(id, WAIT);
        assertNotNull(message);
        assertEquals(MessageType.MSG_CHAT_CLIENT_REQUEST.getMsgId(), message.getInt("msgType"));
        // Group 55 and the Custom.product value shoes come from the scripted IVR session, not from
        // the posted JSON. contactData and fromEmail are carried over from the posted work item.
        assertEquals(55, message.getLong("groupId"));
        JSONObject body = message.getJSONObject("body");
        assertEquals("555", body.getJSONObject("contactData").getString("phone"));
        assertEquals("shoes", body.getJSONObject("variables").getString("Custom.product"));
        assertEquals("ann@example.com", message.getJSONObject("header").getString("email"));

        // The skill transfer is also persisted: group 55 and priority 5 on social_item, plus one
        // connector row for each of connectors 7 and 9.
        Map<String, Object> item = jdbc.queryForMap("SELECT group_id, priority FROM social_item WHERE id = ?", id);
        assertEquals(55L, ((Number) item.get("group_id")).longValue());
        assertEquals(5, ((Number) item.get("priority")).intValue());
        assertEquals(List.of(7L, 9L), jdbc.queryForList(
                "SELECT connector_id FROM connector WHERE interaction_id = ? ORDER BY connector_id", Long.class, id));
        String replyData = jdbc.queryForObject("SELECT reply_data FROM social_item_data WHERE id = ?", String.class, id);
        assertTrue(replyData.contains("\"value\":\"shoes\""), replyData);
        assertTrue(replyData.contains("[\\\"a@example.com\\\",\\\"b@example.com\\\"]"), replyData);
    }

    @Test
    void emailAutoReplyThenHangupTerminatesWithTheStoredDisposition() throws Exception {
        // An email whose script auto-replies and hangs up is not routed. The console receives a
        // terminate message carrying disposition 5 and profile 200 instead of a client request.
        String id = newId("email");
        insertItem(10, id, 2, "EMAIL_SERVER", 1, -3000);

        postNew(1, id, "{\"fromName\":\"Bob\",\"fromEmail\":\"bob@example.com\",\"source\":\"EMAIL_SERVER\",\"subject\":\"order\"}");

        JSONObject message = awaitAgentConsoleMessage(id, WAIT);
        assertNotNull(message);
        // Here msgType sits in the message header, whereas the chat request carries it at the top
        // level.
        assertEquals(MessageType.IS_AC_TERMINATE_BY_IVR.getMsgId(), message.getJSONObject("header").getInt("msgType"));
        assertEquals(5, message.getJSONObject("body").getLong("dispositionId"));
        assertEquals(200, message.getJSONObject("body").getLong("profileId"));
    }

    @Test
    void ivrNotEnabledOrCampaignNotStartedGoesToTheDefaultSkill() throws Exception {
        // Both items skip IVR and end in a default-skill request. Org 2 (tenant 20) has IVR
        // disabled, and the item named closed covers the campaign that has not started.
        String notEnabled = newId("off");
        insertItem(20, notEnabled, 7, "FIVE9_CHAT", 2, -3000);
        String notStarted = newId("closed");
        insertItem(10, notStarted, 5, "FIVE9_CHAT", 2, -3000);

        postNew(2, notEnabled, "{\"source\":\"FIVE9_CHAT\"}");
        postNew(1, notStarted, "{\"source\":\"FIVE9_CHAT\"}");

        for (String id : new String[] {notEnabled, notStarted}) {
            JSONObject message = awaitAgentConsoleMessage(id, WAIT);
            assertNotNull(message, id);
            assertEquals(MessageType.MSG_CHAT_CLIENT_REQUEST.getMsgId(), message.getInt("msgType"));
            // worked_by_id changes from the inserted -3000 to 0 when the item is queued on the
            // default skill.
            assertEquals(0L, jdbc.queryForObject("SELECT worked_by_id FROM social_item WHERE id = ?", Long.class, id));
        }
    }

    @Test
    void aDatabaseUpdateThatThrowsStopsTheDispatch() throws Exception {
        // The handler chain stops at the failing update, so no message is sent even though the
        // request was accepted.
        String id = newId("chat-notes");
        insertItem(10, id, 1, "FIVE9_CHAT", 2, -3000);
        // Reply data that is not JSON: merging the script's call variables into it throws.
        jdbc.update("UPDATE social_item_data SET reply_data = 'call back after 5' WHERE id = ?", id);

        postNew(1, id, "{\"source\":\"FIVE9_CHAT\"}");
        // The script chain drops the interaction's timer sample once it is done.
        long end = System.currentTimeMillis() + WAIT.toMillis();
        // Once the sample is gone, the chain has finished. Checking the console before that point
        // could pass only because processing had not yet reached the dispatch.
        while (MetricMonitorRegistry.getSample(id) != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }

        // With the chain over, a one-second wait is enough to show that no message was dispatched.
        assertNull(awaitAgentConsoleMessage(id, Duration.ofSeconds(1)));
    }

    /** A queued work item task, as the processor's are: the pool's queue orders its tasks. */
    private static final class WaitingTask implements Runnable, Comparable<WaitingTask> {
        /**
         * The test keeps this latch closed until every task has been submitted, and each run
         * blocks on it.
         */
        private final CountDownLatch release;
        /**
         * Counted down once per finished run, so reaching zero shows that every submitted task
         * ran.
         */
        private final CountDownLatch ran;

        WaitingTask(CountDownLatch release, CountDownLatch ran) {
            this.release = release;
            this.ran = ran;
        }

        @Override
        public void run() {
            try {
                // The WAIT timeout bounds the block, so a release that never comes cannot hold the
                // pool's threads indefinitely.
                release.await(WAIT.toMillis(), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Counts down even after a timeout or an interrupt, because the test only asks whether
            // each task got to run.
            ran.countDown();
        }

        @Override
        public int compareTo(WaitingTask other) {
            // Gives every task equal rank; the queue only needs the tasks to be comparable.
            return 0;
        }
    }

    @Test
    void aTaskBeyondTheBusyPoolAndItsTwoQueuedTasksWaitsAndRuns() throws Exception {
        // taskMaxThreads (200) busy threads and two queued tasks fill the pool; the next one is
        // rejected by the queue's offer and must still be queued.
        int tasks = 200 + 2 + 1;
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(tasks);
        for (int i = 0; i < tasks; i++) {
            IvrSessionCreateTaskService.getEmailQueueInstance().execute(new WaitingTask(release, ran));
        }
        // Releasing only after all 203 submissions keeps the 200 threads busy while the three
        // extra tasks arrive.
        release.countDown();

        // ran.getCount() in the failure message tells how many of the 203 tasks did not finish
        // within WAIT.
        assertTrue(ran.await(WAIT.toMillis(), TimeUnit.MILLISECONDS), ran.getCount() + " tasks did not run");
    }

    @Test
    void negativeOrgOrBlankWorkItemIsRefusedAndNothingIsProcessed() throws Exception {
        String id = newId("bad");
        insertItem(10, id, 1, "FIVE9_CHAT", 2, -3000);

        // A negative org id is refused with status 500.
        assertEquals(500, send(HttpMethod.POST, "/orgs/-1/workitems/" + id + "/new", "{}").getStatusCodeValue());
        // A work item id made of a single space is blank and is also refused with 500.
        assertEquals(500, send(HttpMethod.POST, "/orgs/1/workitems/ /new", "{}").getStatusCodeValue());

        assertNull(awaitAgentConsoleMessage(id, Duration.ofSeconds(3)));
        // The row keeps its inserted worked-by id of -3000, which shows the refused requests left
        // it untouched.
        assertEquals(-3000L, jdbc.queryForObject("SELECT worked_by_id FROM social_item WHERE id = ?", Long.class, id));
    }
}
