package com.syratec.kafka;

/**
 * Stand-in for the outside Kafka library's JSON serializer (not served by any registry); it hands
 * on to the foundation stand-in's.
 */
public final class SerializerUtil {
    private SerializerUtil() {
    }

    public static String serialize(Object value) {
        return com.syratec.foundation.serializer.SerializerUtil.serialize(value);
    }
}
