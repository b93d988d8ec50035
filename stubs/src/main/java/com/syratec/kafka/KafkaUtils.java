package com.syratec.kafka;

/**
 * Stand-in for the outside Kafka library's endpoint builder (not served by any registry): Camel
 * kafka endpoint URIs, or "" when the servers or topics are missing. A new consumer group starts
 * from the earliest record.
 */
public final class KafkaUtils {
    private KafkaUtils() {
    }

    public static String getConsumerEP(KafkaConfig config) {
        String uri = getProducerEP(config);
        if (uri.isEmpty()) {
            return uri;
        }
        uri += "&autoOffsetReset=earliest";
        if (config.getGroupId() != null) {
            uri += "&groupId=" + config.getGroupId();
        }
        if (config.getConsumerThreads() > 0) {
            uri += "&consumersCount=" + config.getConsumerThreads();
        }
        return uri;
    }

    public static String getProducerEP(KafkaConfig config) {
        if (isBlank(config.getBootstrapServers()) || isBlank(config.getTopics())) {
            return "";
        }
        return "kafka:" + config.getTopics() + "?brokers=" + config.getBootstrapServers();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
