package com.syratec.db.metrics;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the outside database library's metrics (not served by any registry): one timer,
 * db.query.execution, per kind of query the database stand-ins run.
 */
@Component
public class DBMetricMonitorRegistry {
    private final MeterRegistry meterRegistry;
    private final Map<String, Timer> timers = new ConcurrentHashMap<>();

    public DBMetricMonitorRegistry(MeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;
    }

    public <T> T record(String queryKind, Supplier<T> query) {
        return timers.computeIfAbsent(queryKind, k -> Timer.builder("db.query.execution")
                .description("Time taken by one kind of SCC database query")
                .tag("query", k)
                .register(meterRegistry)).record(query);
    }

    /**
     * Unregisters every timer kept here; the next query registers its timer again.
     */
    public void removeMetrics() {
        timers.values().forEach(meterRegistry::remove);
        timers.clear();
    }
}
