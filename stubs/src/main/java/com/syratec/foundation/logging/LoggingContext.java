package com.syratec.foundation.logging;

import org.slf4j.MDC;

/**
 * Stand-in for the outside foundation library's log context (not served by any registry), on
 * SLF4J's MDC.
 */
public final class LoggingContext {
    public enum Field {
        ACTION,
        ELAPSED_TIME
    }

    private LoggingContext() {
    }

    public static void injectInteractionContext(ILoggingInteractionContext context) {
        MDC.put("correlationId", String.valueOf(context.getCorrelationId()));
        MDC.put("tenantId", String.valueOf(context.getTenantId()));
        MDC.put("domainId", String.valueOf(context.getDomainId()));
        MDC.put("interactionId", String.valueOf(context.getInteractionId()));
        MDC.put("mediaType", String.valueOf(context.getMediaType()));
        MDC.put("externalId", String.valueOf(context.getExternalId()));
    }

    public static void setLogContext(Field field, Object value) {
        MDC.put(field.name(), String.valueOf(value));
    }

    public static void clearAllContext() {
        MDC.clear();
    }
}
