/*
 * Checks the service's metrics against its single MeterRegistry. It first covers the per-campaign
 * failure counters kept by FailType, then the /unregister/campaign and /unregister endpoints,
 * whose effect is read from /actuator/metrics. The tests run in order 1 to 3. Order 2 runs a work
 * item so that campaign and database meters exist before they are removed, and order 3 needs the
 * queue meters that order 2 leaves in place.
 */
package com.syratec.interaction.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;
import com.syratec.text.common.MediaType;

import io.micrometer.core.instrument.MeterRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.http.HttpMethod;

/**
 * The unregister endpoints remove meters from the service's one registry for good, so this class
 * runs after every other Spring test.
 */
@Order(Integer.MAX_VALUE)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MetricsJobTest extends ServiceTestBase {

    /**
     * Collects every meter name from /actuator/metrics that starts with any of the given prefixes.
     * A name matching two prefixes would be added twice, but the prefix sets used here never
     * overlap.
     */
    private List<String> meterNames(String... prefixes) {
        JSONArray names = new JSONObject(rest.getForObject("/actuator/metrics", String.class)).getJSONArray("names");
        List<String> found = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            for (String prefix : prefixes) {
                if (names.getString(i).startsWith(prefix)) {
                    found.add(names.getString(i));
                }
            }
        }
        return found;
    }

    @Test
    @Order(1)
    void failTypesCountPerCampaignAndRemoveOnlyTheirOwnCounters() {
        MeterRegistry registry = MetricMonitorRegistry.getMeterRegistry();
        // Campaigns 501 and 502 share the other key parts, so their counters differ only by the
        // campaign tag.
        MetricMonitorRegistry.CampaignKey first = new MetricMonitorRegistry.CampaignKey(501, 1, MediaType.CHAT.getId());
        MetricMonitorRegistry.CampaignKey second = new MetricMonitorRegistry.CampaignKey(502, 1, MediaType.CHAT.getId());

        // Records two InvalidURL failures for 501, one for 502 and one SessionTimeOut for 501.
        FailType.INVALID_URL_FAIL.updateCounter(first, FailType.INVALID_URL_FAIL.getFailType());
        FailType.INVALID_URL_FAIL.updateCounter(first, FailType.INVALID_URL_FAIL.getFailType());
        FailType.INVALID_URL_FAIL.updateCounter(second, FailType.INVALID_URL_FAIL.getFailType());
        FailType.SESSION_TIMEOUT_FAIL.updateCounter(first, FailType.SESSION_TIMEOUT_FAIL.getFailType());

        String name = "campaign.interactions.ivrsessions.retries";
        assertEquals(2.0, registry.get(name).tags("campaign", "501", "fail", "InvalidURL").counter().count());
        assertEquals(1.0, registry.get(name).tags("campaign", "502", "fail", "InvalidURL").counter().count());

        // removeMetrics drops every InvalidURL counter across all campaigns, while the
        // SessionTimeOut counter for 501 stays.
        FailType.INVALID_URL_FAIL.removeMetrics();

        assertTrue(registry.find(name).tags("fail", "InvalidURL").counters().isEmpty());
        assertNotNull(registry.find(name).tags("campaign", "501", "fail", "SessionTimeOut").counter());
    }

    /**
     * Domain 2 sends the item to the default skill. Waiting for its console message ensures the
     * campaign and database meters it records exist when the test reads them.
     */
    private void runWorkItem() throws Exception {
        String id = newId("metrics");
        insertItem(20, id, 7, "FIVE9_CHAT", 2, -3000);
        send(HttpMethod.POST, "/orgs/2/workitems/" + id + "/new", "{\"source\":\"FIVE9_CHAT\"}");
        assertNotNull(awaitAgentConsoleMessage(id, Duration.ofSeconds(15)));
    }

    @Test
    @Order(2)
    void unregisterCampaignRemovesCampaignAndDatabaseMetersAndKeepsTheQueues() throws Exception {
        runWorkItem();
        assertTrue(meterNames("campaign.interactions.ivrsessions.failure").size() > 0);
        assertTrue(meterNames("db.query.execution").size() > 0);
        int queueMeters = meterNames("queue.").size();
        assertTrue(queueMeters > 0);

        // PUT /unregister/campaign answers 200.
        assertEquals(200, send(HttpMethod.PUT, "/unregister/campaign", null).getStatusCodeValue());

        // All campaign and database meters are gone, and the number of queue meters is unchanged.
        assertEquals(List.of(), meterNames("campaign.", "db."));
        assertEquals(queueMeters, meterNames("queue.").size());

        // The registry stays open: the next work item registers its campaign meters again.
        runWorkItem();
        assertTrue(meterNames("campaign.interactions.ivrsessions.failure").size() > 0);
    }

    @Test
    @Order(3)
    void unregisterRemovesEveryMeter() {
        assertFalse(meterNames("queue.").isEmpty());

        // The full unregister also removes the queue meters that the campaign unregister kept.
        assertEquals(200, send(HttpMethod.PUT, "/unregister", null).getStatusCodeValue());

        assertEquals(List.of(), meterNames("campaign.", "db.", "queue."));
    }
}
