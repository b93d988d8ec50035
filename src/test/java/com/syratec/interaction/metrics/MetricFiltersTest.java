/*
 * Invokes MetricMonitorRegistry's meterRegistryCustomizer through reflection, using settings read
 * from a temporary file. It applies the resulting customizer to a fresh SimpleMeterRegistry and
 * checks which counters survive the filters it installs. The static meterRegistryInstance is saved
 * before the call and written back afterwards, so the service's own registry stays in place for
 * other tests.
 */
package com.syratec.interaction.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.foundation.SccAppConfigService;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * The registry customizer that MetricMonitorRegistry makes from the "interaction" settings, applied
 * to a registry of its own; the service's registry is put back afterwards.
 */
class MetricFiltersTest {
    @TempDir
    Path dir;

    @SuppressWarnings("unchecked")
    private SimpleMeterRegistry customized(String interactionSettings) throws Exception {
        // The settings file holds only an interaction section, with the given JSON as its value.
        Path settings = Files.writeString(dir.resolve("settings.json"), "{\"interaction\":" + interactionSettings + "}");
        Method bean = MetricMonitorRegistry.class.getDeclaredMethod("meterRegistryCustomizer", MeterRegistry.class,
                SccAppConfigService.class);
        bean.setAccessible(true);
        Field instance = MetricMonitorRegistry.class.getDeclaredField("meterRegistryInstance");
        instance.setAccessible(true);
        // Saved before the invoke so that the finally block below can restore it even when the
        // call throws.
        Object serviceRegistry = instance.get(null);
        SimpleMeterRegistry registry = new SimpleMeterRegistry();
        try {
            // SccAppConfigService reads the file through its URI with a DefaultResourceLoader.
            SccAppConfigService config = new SccAppConfigService(new DefaultResourceLoader(), settings.toUri().toString());
            ((MeterRegistryCustomizer<MeterRegistry>) bean.invoke(null, registry, config)).customize(registry);
        } finally {
            instance.set(null, serviceRegistry);
        }
        return registry;
    }

    /**
     * Registers a counter for each name, then lists, sorted, the names the registry actually kept;
     * a counter denied by a filter does not appear in getMeters.
     */
    private static List<String> register(MeterRegistry registry, String... names) {
        for (String name : names) {
            registry.counter(name);
        }
        return registry.getMeters().stream().map(m -> m.getId().getName()).sorted().collect(Collectors.toList());
    }

    @Test
    void disabledMetricsDenyEveryMeter() throws Exception {
        SimpleMeterRegistry registry = customized("{\"enableMetrics\":false}");
        // With enableMetrics false, both names are denied whatever their prefix.
        assertTrue(register(registry, "queue.a", "campaign.b").isEmpty());
    }

    @Test
    void onlyTheAcceptablePrefixesOfTheServiceMetersAreKeptAndOtherMetersAreLeftAlone() throws Exception {
        SimpleMeterRegistry registry = customized("{\"enableMetrics\":true,\"acceptableMetrics\":[\"queue\",\"db\"]}");

        // queue.a and db.c match the acceptable prefixes, and campaign.b does not, so it is
        // dropped. jvm.d is kept because the prefix list applies only to the service's own meters.
        assertEquals(List.of("db.c", "jvm.d", "queue.a"), register(registry, "queue.a", "campaign.b", "db.c", "jvm.d"));
    }
}
