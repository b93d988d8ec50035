/*
 * Holds the process-wide Micrometer state for interaction processing: the registry captured at
 * startup, thread-pool gauges and a session-creation timer, and per-campaign counters and timers
 * cached in static concurrent maps keyed by CampaignKey. The customizer bean must run first,
 * because every register and remove call goes through the captured registry. Callers then use the
 * init methods once per executor, the inc methods and getCampaignScriptTimer per event, and the
 * sample methods to carry a Timer.Sample between calls by interaction id. stopCampaignMetrics
 * drops per-campaign, failure and DB meters; closeMetrics also closes the registry and removes
 * every meter.
 */
package com.syratec.interaction.metrics;

import com.syratec.db.metrics.DBMetricMonitorRegistry;
import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppConfigService;
import com.syratec.foundation.SccAppContextUtil;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.FunctionCounter;
import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;
import io.micrometer.core.instrument.config.MeterFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class MetricMonitorRegistry {
    private static final String CAMPAIGN = "campaign";

    private static final String QUEUE = "queue";

    /**
     * Set only by meterRegistryCustomizer and null before it runs; every method here that
     * registers or removes meters reads it.
     */
    private static MeterRegistry meterRegistryInstance;
    
    /**
     * Set by initMetrics; getTimer returns null until then.
     */
    private static Timer queueTimer;
    
    /**
     * In-flight samples keyed by interaction id; an entry stays until removeSample,
     * stopCampaignMetrics or closeMetrics drops it.
     */
    private static ConcurrentMap<String, Timer.Sample> sampler = new ConcurrentHashMap<>();

    /**
     * Each of these maps caches one meter per CampaignKey, so the builder and registration run
     * only on the first event for a given campaign, domain and media type. removeMetrics casts
     * every value to Meter, so only meters may be stored here.
     */
    private static ConcurrentMap<CampaignKey, Timer> campaignScriptTimers = new ConcurrentHashMap<>();
    
    private static ConcurrentMap<CampaignKey, Counter> campaignInteractionRetryCounters = new ConcurrentHashMap<>();
    
    private static ConcurrentMap<CampaignKey, Counter> campaignInteractionsFailedCounters = new ConcurrentHashMap<>();
    
    private static ConcurrentMap<CampaignKey, Counter> campaignInteractionsChatBotCreation = new ConcurrentHashMap<>();
    
    private static ConcurrentMap<CampaignKey, Counter> campaignInteractionsFailedLongScriptsCounters = new ConcurrentHashMap<>();
    
    private static ConcurrentMap<CampaignKey, Counter> ivrCreationSuccessCounters = new ConcurrentHashMap<>();
    
    private static ConcurrentMap<CampaignKey, Counter> campaignAutoReplyFailures = new ConcurrentHashMap<>();
    
    private static ConcurrentMap<CampaignKey, Counter> campaignInteractionsChatBotContinued = new ConcurrentHashMap<>();
    
    private static final String MEDIATYPE = "mediaType";
    private static final String DOMAIN = "domain";
    /**
     * Prefixes of this service's own meter names, used as the default accept list and as the final
     * deny filter that blocks unlisted own meters.
     */
    private static final List<String> availableMetrics = Arrays.asList(QUEUE, DOMAIN, CAMPAIGN);
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricMonitorRegistry.class);

    private MetricMonitorRegistry() {
    }

    /**
     * @apiNote Customizes the meter filter to apply filters for specific queues, domain, and campaigns.
     *          The list of acceptable queues/domains/campaigns can be configured as a property,
     *          and all metrics are denied when metrics are disabled.
     * @param meterRegistry the {@link io.micrometer.core.instrument.MeterRegistry}
     * @param configService the service providing the interaction settings
     * @return the {@link org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer} configured as a bean
     */
    @Bean
    private static MeterRegistryCustomizer<MeterRegistry> meterRegistryCustomizer(MeterRegistry meterRegistry,
            SccAppConfigService configService) {
        // Captured when the bean method runs, before the returned customizer is applied, so static
        // callers can reach the registry from then on.
        meterRegistryInstance = meterRegistry;
        // Read once at bean creation, so later config changes do not reach the lambda. With no
        // config, metrics stay enabled and the default prefix list is used.
        final SccAppConfig appConfig = configService.getAppSvcSetting("interaction");
        // The lambda ignores its argument and configures the captured registry. Filters act only
        // on meters registered after they are added.
        return unused -> {
            try {
                boolean registerMetrics = true;
                if (appConfig != null) {
                    // enableMetrics defaults to true when the setting is absent.
                    registerMetrics = appConfig.getBoolean("enableMetrics", true);
                }
                if (registerMetrics) {
                    // Example: with acceptableMetrics [queue], queue.retry.poolsize matches an
                    // accept filter, while campaign.interactions.ivrsessions.created matches none
                    // and is then blocked by the deny filter because it starts with campaign.
                    final List<String> acceptableMetrics = appConfig != null
                            ? appConfig.getStringList("acceptableMetrics", availableMetrics)
                            : availableMetrics;
                    final MeterRegistry.Config registryConfig = meterRegistry.config();
                    // Each prefix adds one accept filter. A name matching any prefix is accepted;
                    // the service's own queue, domain and campaign meters that match none are
                    // denied. Other names are left undecided here and fall to later filters or
                    // the registry default.
                    for (final String metric : acceptableMetrics) {
                        registryConfig.meterFilter(acceptString(metric));
                    }
                    registryConfig.meterFilter(MeterFilter.deny(id -> availableMetrics.stream().anyMatch(id.getName()::startsWith)));
                } else {
                    // A deny filter with no predicate rejects every meter registered afterwards,
                    // including meters from other code sharing this registry.
                    meterRegistry.config().meterFilter(MeterFilter.deny());
                }
            } catch (Exception e) {
                // Errors are logged and swallowed so a bad setting does not stop startup; filters
                // added before the exception stay in place.
                LOGGER.error("Error while configuring meter registry", e);
            }
        };
    }

    /**
     * 
     * @apiNote Closes the registry and removes all meters, cached metrics, failure metrics and DB metrics
     * 
     */

    public static void closeMetrics() {
        // The registry is closed first, then each meter it lists is removed.
        meterRegistryInstance.close();
        final List<Meter> meters = meterRegistryInstance.getMeters();
        for (final Meter m : meters) {
            meterRegistryInstance.remove(m);
        }
        // Clearing the caches after removal keeps them from handing out meters the registry no
        // longer holds; the next inc call for a key registers a new meter.
        campaignAutoReplyFailures.clear();
        campaignInteractionRetryCounters.clear();
        campaignInteractionsChatBotContinued.clear();
        campaignInteractionsChatBotCreation.clear();
        campaignInteractionsFailedCounters.clear();
        campaignInteractionsFailedLongScriptsCounters.clear();
        campaignScriptTimers.clear();
        ivrCreationSuccessCounters.clear();
        sampler.clear();
        // Failure counters and DB metrics are held outside these maps, so they are removed through
        // their own calls.
        removeFailureMetrics();
        stopDBMetrics();
    }

    /**
     * 
     * @apiNote method used to stop DB metrics registration
     */
    public static void stopDBMetrics() {
        // Looks up the DB metrics registry from the application context on each call rather than
        // holding a reference.
        final DBMetricMonitorRegistry dbRegistry = SccAppContextUtil.getService(DBMetricMonitorRegistry.class);
        dbRegistry.removeMetrics();
    }
    

    /**
     * @apiNote stops campaign related metrics. These metrics are registered on a per-campaign basis and are removed
     *          from the registry together with the failure metrics and DB metrics
     */

    public static void stopCampaignMetrics() {
        // Unlike closeMetrics, this neither closes the registry nor removes every meter: only
        // meters held in these maps, the failure-type maps and the DB metrics go. The queue
        // gauges, counters and timer registered by the init methods stay registered, and new
        // campaign meters are registered again.
        removeMetrics(campaignAutoReplyFailures);
        // Each call removes that map's meters from the registry and then clears the map.
        removeMetrics(campaignInteractionRetryCounters);
        removeMetrics(campaignInteractionsChatBotContinued);
        removeMetrics(campaignInteractionsChatBotCreation);
        removeMetrics(campaignInteractionsFailedCounters);
        removeMetrics(campaignInteractionsFailedLongScriptsCounters);
        removeMetrics(campaignScriptTimers);
        removeMetrics(ivrCreationSuccessCounters);
        // Samples are dropped too, so getSample returns null for interactions that set one before
        // this call.
        sampler.clear();
        removeFailureMetrics();
        stopDBMetrics();
    }

    /**
     * 
     * @apiNote unregisters every meter held in the map and clears the map
     */

    public static void removeMetrics(final ConcurrentMap<?, ?> map) {
        // Each value is cast to Meter; a value of another type throws ClassCastException partway,
        // leaving earlier meters removed and the map not cleared.
        final Collection<?> meters = map.values();
        for (final Object m : meters) {
            meterRegistryInstance.remove((Meter) m);
        }
        // Clearing after removal lets the next computeIfAbsent for a key register a new meter.
        map.clear();
    }
    
    private static void removeFailureMetrics() {
        // Covers each FailType constant in turn; a newly added constant needs its own call here
        // for its counters to be removed on stop and close.
        FailType.INVALID_URL_FAIL.removeMetrics();
        FailType.CAMPAIGN_NOT_STARTED_FAIL.removeMetrics();
        FailType.EWLIMIT_FAIL_DOMAIN.removeMetrics();
        FailType.EWLIMIT_FAIL_CAMPAIGN.removeMetrics();
        FailType.SESSION_TIMEOUT_FAIL.removeMetrics();
        FailType.SESSION_CREATION_FAILED.removeMetrics();
        FailType.UNKNOWN_FAIL_500.removeMetrics();
        FailType.UNKNOWN_FAIL_503.removeMetrics();
        FailType.UNKNOWN_FAIL.removeMetrics();
    }

    /**
     * 
     * @param interactionId of the interaction
     * @return Timer.Sample instance
     */
    public static Timer.Sample getSample(final String interactionId) {
        // Returns null when no sample is stored for the id.
        return sampler.get(interactionId);
    }

    /**
     * 
     * @param interactionId of the interaction
     * @param timer - Timer.Sample instance to set to
     */
    public static void setSample(final String interactionId, final Timer.Sample timer) {
        // Replaces any earlier sample stored under the same id.
        sampler.put(interactionId, timer);
    }

    /**
     * 
     * @param interactionId - remove Timer.Sample instance mapped to this interactionId
     */
    public static void removeSample(final String interactionId) {
        // Scans every entry and removes those whose key equals the id; since map keys are unique
        // this drops at most one entry.
        sampler.entrySet().removeIf(k -> k.getKey().equals(interactionId));
    }

    /**
     * 
     * @param prefix of the metric
     * @return {@link io.micrometer.core.instrument.config.MeterFilter} that accepts a particular {@link io.micrometer.core.instrument.Meter} to be registered
     */
    public static MeterFilter acceptString(final String prefix) {
        // A plain case-sensitive startsWith test, so prefix queue accepts queue.retry.poolsize and
        // queue.timer.interaction.sessioncreation.execution alike.
        return MeterFilter.accept(id -> id.getName().startsWith(prefix));
    }

    /**
     * 
     * @return the {@link io.micrometer.core.instrument.MeterRegistry} instance
     */
    public static MeterRegistry getMeterRegistry() {
        return meterRegistryInstance;
    }

    /**
     * 
     * @return the {@link io.micrometer.core.instrument.Timer} meter
     */
    public static Timer getTimer() {
        // Null until initMetrics registers the timer.
        return queueTimer;
    }

    /**
     * Function counters and gauges read the executor at each scrape, so nothing here has to be
     * updated as the pool changes.
     */
    public static void initMetrics(
            ThreadPoolExecutor executor,
            String name) {
        // Any failure is logged and the rest of the block is skipped, so meters registered before
        // the failing one remain registered.
        try {
            // getCompletedTaskCount only grows, so it is exposed as a counter, while the active,
            // pool and queue sizes below rise and fall and are gauges.
            FunctionCounter.builder("queue.ivrsession.completed", executor, ThreadPoolExecutor::getCompletedTaskCount)
                    .description("The total number of IVR session creation attempts - includes retries")
                    .tag("queue", name)
                    .register(getMeterRegistry());
            Gauge.builder("queue.ivrsession.active", executor, ThreadPoolExecutor::getActiveCount)
                    .tag("queue", name)
                    .description("The current number of interactions attempting to create IVR sessions")
                    .register(getMeterRegistry());
            Gauge.builder("queue.ivrsession.poolsize", executor, ThreadPoolExecutor::getPoolSize)
                    .tag("queue", name)
                    .description("The current number of threads in the pool for creating IVR sessions")
                    .register(getMeterRegistry());
            Gauge.builder("queue.ivrsession.maxpoolsize", executor, ThreadPoolExecutor::getMaximumPoolSize)
                    .tag("queue", name)
                    .description("The max number of threads in session creation pool")
                    .register(getMeterRegistry());
            // Registered without the queue tag, unlike the other gauges in this method.
            Gauge.builder("queue.ivrsession.largestpoolsize", executor, ThreadPoolExecutor::getLargestPoolSize)
                    .description("The peak number of threads in the session creation pool")
                    .register(getMeterRegistry());
            // Reads the executor's work queue size at each scrape, i.e. tasks submitted but not
            // yet started.
            Gauge.builder("queue.ivrsession.queuecount", executor, 
                    threadPoolExecutor -> threadPoolExecutor.getQueue().size())
                    .tag("queue", name)
                    .description("The current number of interactions waiting to create IVR session")
                    .register(getMeterRegistry());
            // The timer carries no queue tag; publishPercentiles makes the timer compute the 0.5
            // and 0.95 percentiles itself and publish them.
            queueTimer = Timer.builder("queue.timer.interaction.sessioncreation.execution")
                    .description("Time taken to invoke IVR session creation - includes failures")
                    .publishPercentiles(0.5, 0.95)
                    .register(getMeterRegistry());
        } catch (Exception e) {
            LOGGER.error("Error while initializing metrics for thread {}", name, e);
        }
    }

    /**
     * Same pattern as initMetrics for the retry executor, without an active-count gauge or a
     * timer.
     */
    public static void initRetryQueueMetrics(ThreadPoolExecutor executor, String name) {
        try {
            FunctionCounter.builder("queue.retry.completed", executor, ThreadPoolExecutor::getCompletedTaskCount)
                    .description("The total number of interactions submitted for retry")
                    .tag("queue", name)
                    .register(getMeterRegistry());
            Gauge.builder("queue.retry.poolsize", executor, ThreadPoolExecutor::getPoolSize)
                    .tag("queue", name)
                    .description("The current number of threads in the pool for scheduling retries")
                    .register(getMeterRegistry());
            Gauge.builder("queue.retry.maxpoolsize", executor, ThreadPoolExecutor::getMaximumPoolSize)
                    .tag("queue", name)
                    .description("The max number of threads in threadpool")
                    .register(getMeterRegistry());
            // Registered without the queue tag, unlike the other gauges in this method.
            Gauge.builder("queue.retry.largestpoolsize", executor, ThreadPoolExecutor::getLargestPoolSize)
                    .description("The peak number of threads in the retry pool")
                    .register(getMeterRegistry());
            Gauge.builder("queue.retry.queuecount", executor,
                    threadPoolExecutor -> threadPoolExecutor.getQueue().size())
                    .tag("queue", name)
                    .description("The current number of interactions waiting to be retried")
                    .register(getMeterRegistry());
        } catch (Exception e) {
            LOGGER.error("Error while initializing retry queue metrics for thread pool executor {}",
                    name, e);
        }
    }

    /**
     * Same pattern for the script executor, with an active-count gauge and no timer.
     */
    public static void initScriptExecutionQueueMetrics(ThreadPoolExecutor executor, String name) {
        try {
            FunctionCounter.builder("queue.script.completed", executor, ThreadPoolExecutor::getCompletedTaskCount)
                    .description("The total number of interactions dispatched")
                    .tag("queue", name)
                    .register(getMeterRegistry());
            Gauge.builder("queue.script.active", executor, ThreadPoolExecutor::getActiveCount)
                    .tag("queue", name)
                    .description("The current number of interactions that are actively executing IVR scripts")
                    .register(getMeterRegistry());
            Gauge.builder("queue.script.poolsize", executor, ThreadPoolExecutor::getPoolSize)
                    .tag("queue", name)
                    .description("The current number of threads in the pool for executing IVR scripts")
                    .register(getMeterRegistry());
            Gauge.builder("queue.script.maxpoolsize", executor, ThreadPoolExecutor::getMaximumPoolSize)
                    .tag("queue", name)
                    .description("The max number of threads in threadpool")
                    .register(getMeterRegistry());
            // Registered without the queue tag, unlike the other gauges in this method.
            Gauge.builder("queue.script.largestpoolsize", executor, ThreadPoolExecutor::getLargestPoolSize)
                    .description("The peak number of threads in the script execution pool")
                    .register(getMeterRegistry());
            Gauge.builder("queue.script.queuecount",
                    executor, threadPoolExecutor -> threadPoolExecutor.getQueue().size())
                    .tag("queue", name)
                    .description("The current number of interactions waiting to execute IVR scripts")
                    .register(getMeterRegistry());
        } catch (Exception e) {
            LOGGER.error("Error while initializing script execution queue metrics for thread pool executor {}",
                    name, e);
        }
    }

    /**
     * 
     * @param cId object used for creating the timer
     * @return the script execution timer used for recording IVR script execution durations for a specific campaign
     */
    public static Timer getCampaignScriptTimer(final CampaignKey cId) {
        // Unlike the inc methods there is no try/catch, so a registration failure reaches the
        // caller. The first call for a key builds and registers the timer; later calls return the
        // cached one.
        return campaignScriptTimers.computeIfAbsent(cId, k -> Timer.builder("campaign.timer.interaction.script.execution")
                .description("Time taken to run the IVR script")
                .publishPercentiles(0.5, 0.95)
                .tag(CAMPAIGN, Long.toString(cId.campaignId))
                .tag(DOMAIN, Long.toString(cId.domainId))
                .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                .register(getMeterRegistry()));
    }

    /**
     * Increments the counter tracking the interactions with at least one retry of the IVR session creation operation
     * 
     * @param cId object used for creating the counter
     */
    public static void incCampaignRetries(final CampaignKey cId) {
        try {
            // computeIfAbsent registers once per key and increment runs on every call, so three
            // calls with equal keys leave one counter reading 3.
            campaignInteractionRetryCounters.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.ivrsessions.oneormoreretries")
                    .description("Total number of interactions with at least one IVR session creation retry")
                    .tag(CAMPAIGN, Long.toString(cId.campaignId))
                    .tag(DOMAIN, Long.toString(cId.domainId))
                    .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                    .register(getMeterRegistry())).increment();
        } catch (Exception e) {
            LOGGER.error("Error while computing script timer", e);
        }
    }
    
    /**
     * Passes the constant's own label as the fail tag, so the tag always matches the constant. A
     * null error throws inside the try and is only logged.
     */
    public static void incCampaignRetriesFailedCounter(final CampaignKey cId, FailType error) {
        try {
            //failure metric
            error.updateCounter(cId, error.getFailType());
        } catch (Exception e) {
            LOGGER.error("Error while incrementing metric: interactions.ivrsessions.retries", e);
        }
    }

    /**
     * Increments the auto-reply failure counter of the campaign
     * 
     * @param cId object used for creating the counter
     */
    public static void incCampaignAutoReplyFailure(final CampaignKey cId) {
        try {
            // Tag values are the decimal strings of the key fields, e.g. campaign=5, domain=2,
            // mediaType=1.
            campaignAutoReplyFailures.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.autoreply.failure")
                    .description("Total number of auto-reply failures per campaign")
                    .tag(CAMPAIGN, Long.toString(cId.campaignId))
                    .tag(DOMAIN, Long.toString(cId.domainId))
                    .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                    .register(getMeterRegistry())).increment();
        } catch (Exception e) {
            LOGGER.error("Error while incrementing metric: interactions.autoreply.failure", e);
        }
    }

    /**
     * Increments the counter of IVR sessions created for the campaign
     * 
     * @param cId object used for creating the counter
     */
    public static void incIvrCreationSuccessCounter(final CampaignKey cId) {
        try {
            ivrCreationSuccessCounters.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.ivrsessions.created")
                    .description("Total IVR sessions created")
                    .tag(CAMPAIGN, Long.toString(cId.campaignId))
                    .tag(DOMAIN, Long.toString(cId.domainId))
                    .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                    .register(getMeterRegistry())).increment();
        } catch (Exception e) {
            LOGGER.error("Error while incrementing metric: interactions.ivrsessions.created", e);
        }
    }

    /**
     * Increments the counter of interactions routed to the default skill after session creation failed
     * 
     * @param cId object used for creating the counter
     */
    public static void incCampaignFailedToDefault(final CampaignKey cId) {
        try {
            // Counted apart from the retry counters and the per-FailType counters; incrementing
            // one does not touch the others.
            campaignInteractionsFailedCounters.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.ivrsessions.failure")
                    .description("Total interactions routed to default skill - session creation failed")
                    .tag(CAMPAIGN, Long.toString(cId.campaignId))
                    .tag(DOMAIN, Long.toString(cId.domainId))
                    .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                    .register(getMeterRegistry())).increment();
        } catch (Exception e) {
            LOGGER.error("Error while incrementing metric: interactions.ivrsessions.failure", e);
        }
    }

    /**
     * Increments the counter of interaction failures caused by long running scripts
     * 
     * @param cId object used for creating the counter
     */
    public static void incCampaignFailedLongScripts(final CampaignKey cId) {
        try {
            // Failures are caught and logged, so a metrics error never interrupts the interaction
            // path.
            campaignInteractionsFailedLongScriptsCounters.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.failed.longscripts")
                    .description("Total interaction failures due to long running scripts - timeout reached")
                    .tag(CAMPAIGN, Long.toString(cId.campaignId))
                    .tag(DOMAIN, Long.toString(cId.domainId))
                    .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                    .register(getMeterRegistry())).increment();
        } catch (Exception e) {
            LOGGER.error("Error while incrementing metric: interactions.failed.longscripts", e);
        }
    }

    /**
     * Increments the counter of chatbot sessions created for the campaign
     * 
     * @param cId object used for creating the counter
     */
    public static void incCampaignIVACreation(final CampaignKey cId) {
        try {
            // Keyed per campaign, domain and media type, like the other per-campaign counters.
            campaignInteractionsChatBotCreation.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.chatbot.created")
                    .description("Total chatbot sessions created")
                    .tag(CAMPAIGN, Long.toString(cId.campaignId))
                    .tag(DOMAIN, Long.toString(cId.domainId))
                    .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                    .register(getMeterRegistry())).increment();
        } catch (Exception e) {
            LOGGER.error("Error while incrementing metric: interactions.chatbot.created", e);
        }
    }
    
    /**
     * Increments the counter of chatbot sessions continued for the campaign
     * 
     * @param cId object used for creating the counter
     */
    public static void incCampaignIVAContinued(final CampaignKey cId) {
        try {
            // Kept in its own map, separate from created chatbot sessions, so the two counts can
            // be compared per key.
            campaignInteractionsChatBotContinued.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.chatbot.continued")
                    .description("Total chatbot sessions continued")
                    .tag(CAMPAIGN, Long.toString(cId.campaignId))
                    .tag(DOMAIN, Long.toString(cId.domainId))
                    .tag(MEDIATYPE, Integer.toString(cId.getMediaType()))
                    .register(getMeterRegistry())).increment();
        } catch (Exception e) {
            LOGGER.error("Error while incrementing metric: interactions.chatbot.continued", e);
        }
    }

    /**
     * 
     * 
     * @apiNote Helper class to build key using campaign id, domain id and media type
     */

    public static class CampaignKey {
        /**
         * Fields are private with no setters, so a key's hash cannot change while it sits in a
         * map.
         */
        private long campaignId;

        private long domainId;

        private int mediaType;

        public CampaignKey(final long campaignId, final long domainId, final int mediaType) {
            this.campaignId = campaignId;
            this.domainId = domainId;
            this.mediaType = mediaType;
        }

        public long getCampaignId() {
            return this.campaignId;
        }

        public long getDomainId() {
            return this.domainId;
        }

        public int getMediaType() {
            return this.mediaType;
        }


        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // (int)(x ^ (x >>> 32)) folds the high and low halves of the long. For campaign 5,
            // domain 2, media 1: 31*1+5 = 36, 31*36+2 = 1118, 31*1118+1 = 34659.
            result = prime * result + (int) (this.campaignId ^ (this.campaignId >>> 32));
            result = prime * result + (int) (this.domainId ^ (this.domainId >>> 32));
            result = prime * result + this.mediaType;
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // An exact class check, so an instance of a subclass never equals a CampaignKey.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final CampaignKey other = (CampaignKey) obj;
            // All three fields are compared, matching the fields hashed above, so keys built
            // separately from the same ids find the same cached meter.
            if (this.campaignId != other.campaignId) {
                return false;
            }
            if (this.domainId != other.domainId) {
                return false;
            }
            if (this.mediaType != other.mediaType) {
                return false;
            }
            return true;
        }
    }

}
