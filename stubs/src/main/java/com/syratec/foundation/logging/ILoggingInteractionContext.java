package com.syratec.foundation.logging;

/**
 * Stand-in for the outside foundation library's log context source (not served by any registry):
 * what LoggingContext puts into the log context for an interaction.
 */
public interface ILoggingInteractionContext {
    String getCorrelationId();

    long getTenantId();

    long getDomainId();

    String getInteractionId();

    Integer getMediaType();

    String getExternalId();
}
