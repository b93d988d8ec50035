/*
 * Names each kind of IVR session creation failure and keeps, per kind, one retry counter per
 * campaign key in the shared meter registry. MetricMonitorRegistry.incCampaignRetriesFailedCounter
 * calls updateCounter with the kind's own label, which registers the counter on first use and
 * increments it. removeMetrics unregisters them when campaign metrics are stopped or closed. Each
 * enum constant is a singleton, so its map lives for the whole process.
 */
package com.syratec.interaction.metrics;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.Meter;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum FailType {

    INVALID_URL_FAIL("InvalidURL"),
    CAMPAIGN_NOT_STARTED_FAIL("CampaignNotStarted"),
    EWLIMIT_FAIL_DOMAIN("EWLimit_Domain"),
    EWLIMIT_FAIL_CAMPAIGN("EWLimit_Campaign"),
    SESSION_TIMEOUT_FAIL("SessionTimeOut"),
    SESSION_CREATION_FAILED("SessionCreationFailed"),
    UNKNOWN_FAIL_500("UnknownFail_500"),
    UNKNOWN_FAIL_503("UnknownFail_503"),
    UNKNOWN_FAIL("UnknownFail");
    
    /**
     * Label used as the value of the fail tag on this kind's counters.
     */
    private String fail;
    /**
     * One counter per campaign key, shared by all threads; ConcurrentHashMap.computeIfAbsent runs
     * the builder at most once per key.
     */
    private ConcurrentMap<MetricMonitorRegistry.CampaignKey, Counter> campaignCounter;
    
    FailType(final String fail){
        this.fail = fail;
        this.campaignCounter = new ConcurrentHashMap<MetricMonitorRegistry.CampaignKey, Counter>();
    }

    
    public String getFailType() {
        return this.fail;
    }

    /**
     * 
     * @apiNote Unregisters all counters of this failure type and clears them
     * 
     */
    public void removeMetrics() {
        // Counters are removed from the registry before the map is cleared, so a later
        // updateCounter for the same key builds and registers a fresh counter.
        final Collection<?> meters = this.campaignCounter.values();
        for (final Object m : meters) {
            MetricMonitorRegistry.getMeterRegistry().remove((Meter) m);
        }
        this.campaignCounter.clear();
    }

    /**
     * All kinds register under one meter name and differ only in the fail tag, so key (campaign 5,
     * domain 2, media 1) under InvalidURL and under SessionTimeOut are two separate series. The
     * fail tag comes from the error argument of the first call for a key; later calls only
     * increment.
     */
    public void updateCounter(MetricMonitorRegistry.CampaignKey cId,String error) {
        this.campaignCounter.computeIfAbsent(cId, k -> Counter.builder("campaign.interactions.ivrsessions.retries")
                                                            .description("Total number of IVR session creation retry attempts")
                                                            .tag("campaign", Long.toString(cId.getCampaignId()))
                                                            .tag("domain", Long.toString(cId.getDomainId()))
                                                            .tag("fail",error)
                                                            .tag("mediatype", Integer.toString(cId.getMediaType()))
                                                            .register(MetricMonitorRegistry.getMeterRegistry()))
                                                            .increment();
    }
}
