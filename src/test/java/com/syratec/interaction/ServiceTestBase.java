/*
 * Shared harness for the integration tests. Before every test it writes fixed tenant, profile,
 * skill group and disposition rows, then each test drives the running service over HTTP through
 * send. Tests check the service's output on the RabbitMQ agent-console queue or on Kafka topics.
 * The queue channel and the buffer of read but unclaimed messages are static, so they outlive
 * single tests and are shared by every subclass in the JVM. Ids from newId keep each test's rows,
 * keys and messages apart, which matters because database rows persist and topics are read from
 * their start.
 */
package com.syratec.interaction;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * One running service for every Spring test, against the real servers that stubs/services.sh
 * starts: MariaDB, RabbitMQ, the Kafka broker and the IVR stand-in.
 * Domain 1 (tenant 10) has IVR enabled for chat, email and case; domain 2 (tenant 20) for nothing.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTestBase {
    protected static final String AGENT_CONSOLE_QUEUE = "agent-console";
    /**
     * Holds messages already taken off the queue but not yet claimed; it is only touched inside
     * the synchronized awaitAgentConsoleMessage.
     */
    private static final List<JSONObject> SEEN = new ArrayList<>();
    /**
     * Opened by whichever test runs first and kept for the rest of the JVM.
     */
    private static Channel channel;

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @BeforeEach
    void seedTenantsAndProfiles() throws Exception {
        // REPLACE INTO rewrites these rows before every test, so a test that changes them cannot
        // leak into the next; rows added by insertItem are never removed.
        jdbc.update("REPLACE INTO tenant_info VALUES (10, 1, 3, TRUE, TRUE, TRUE, FALSE), (20, 2, 0, FALSE, FALSE, FALSE, FALSE)");
        jdbc.update("REPLACE INTO profile VALUES (10, 1, 'Chat Sales', 100, FALSE, TRUE, FALSE, FALSE, 'Please wait'),"
                + " (10, 2, 'Email Support', 200, TRUE, FALSE, FALSE, FALSE, ''),"
                + " (10, 3, 'Chat Bot', 300, FALSE, TRUE, FALSE, FALSE, ''),"
                + " (10, 5, 'Chat Closed', 999, FALSE, TRUE, FALSE, FALSE, ''),"
                + " (20, 7, 'Web Chat', 100, FALSE, TRUE, TRUE, FALSE, 'An agent will be with you shortly')");
        jdbc.update("REPLACE INTO skill_group VALUES (10, 55, 'Sales'), (10, 66, 'Support')");
        jdbc.update("REPLACE INTO disposition VALUES (-1, 5, 'Auto Replied')");
        // The queue is purged only when the channel is first opened, which drops messages left
        // from earlier runs. Later tests do not purge and instead rely on SEEN and unique ids.
        if (channel == null) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost("127.0.0.1");
            channel = factory.newConnection().createChannel();
            // Declares the queue durable, non-exclusive and not auto-deleted, so it exists for
            // reading even before the service publishes to it.
            channel.queueDeclare(AGENT_CONSOLE_QUEUE, true, false, false, null);
            channel.queuePurge(AGENT_CONSOLE_QUEUE);
        }
    }

    protected static String newId(String prefix) {
        // The random UUID suffix makes each id unique across tests and runs; for example
        // newId("offer") gives offer- followed by a 36-character UUID.
        return prefix + "-" + UUID.randomUUID();
    }

    /** An interaction waiting in IVR. */
    protected void insertItem(long tenantId, String id, long profileId, String source, int mediaType, long workedById) {
        // Each item also gets its social_item_data row, inserted right after the social_item row.
        jdbc.update("INSERT INTO social_item (tenant_id, id, profile_id, source, media_type, worked_by_id) VALUES (?, ?, ?, ?, ?, ?)",
                tenantId, id, profileId, source, mediaType, workedById);
        jdbc.update("INSERT INTO social_item_data (tenant_id, id, reply_data) VALUES (?, ?, ?)", tenantId, id, "");
    }

    protected ResponseEntity<String> send(HttpMethod method, String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Paths are given relative to /interaction; for a GET the json is null, so only the
        // content-type header is sent with no body.
        return rest.exchange("/interaction" + path, method, new HttpEntity<>(json, headers), String.class);
    }

    /**
     * The next agent console message for the interaction, read from the real queue; messages of
     * other interactions are kept for later calls.
     */
    protected static synchronized JSONObject awaitAgentConsoleMessage(String interactionId, Duration timeout) throws Exception {
        // Loops against a deadline. Each pass first looks for a buffered match, then takes at most
        // one message off the queue, buffers it and loops, so a message for another interaction
        // stays buffered for its own caller. An empty queue sleeps 200 ms. The do-while makes at
        // least one pass even for a zero timeout, and null means nothing matched in time.
        long end = System.currentTimeMillis() + timeout.toMillis();
        do {
            for (JSONObject message : SEEN) {
                if (interactionId.equals(interactionIdOf(message))) {
                    // Removing inside the for-each does not throw only because the method returns
                    // at once and never calls next on the iterator again.
                    SEEN.remove(message);
                    return message;
                }
            }
            // With autoAck true the broker drops the message as soon as it is fetched, so SEEN
            // holds the only copy.
            GetResponse response = channel.basicGet(AGENT_CONSOLE_QUEUE, true);
            if (response == null) {
                Thread.sleep(200);
            } else {
                SEEN.add(new JSONObject(new String(response.getBody(), StandardCharsets.UTF_8)));
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static String interactionIdOf(JSONObject message) {
        // Interaction messages carry interactionId at the top and terminate messages only in body,
        // so both kinds can be matched; a message with neither makes getJSONObject throw.
        return message.has("interactionId") ? message.getString("interactionId")
                : message.getJSONObject("body").getString("interactionId");
    }

    protected static void sendEvent(String topic, String key, String json) throws Exception {
        Properties props = kafkaProps();
        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props)) {
            // get() blocks until the broker acknowledges the record, so a readEvents call made
            // afterwards can find it.
            producer.send(new ProducerRecord<>(topic, key, json)).get();
        }
    }

    /** Every record of the topic with this key, read from the start for up to the given time. */
    protected static List<ConsumerRecord<String, String>> readEvents(String topic, String key, Duration timeout) {
        Properties props = kafkaProps();
        // A fresh group id together with the earliest offset reset makes each call read the topic
        // from its start instead of resuming from a committed position.
        props.put("group.id", newId("test"));
        props.put("auto.offset.reset", "earliest");
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        List<ConsumerRecord<String, String>> found = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            consumer.subscribe(List.of(topic));
            long end = System.currentTimeMillis() + timeout.toMillis();
            // The loop stops after the first poll that yields any matching record, so matches
            // arriving in later polls are not collected. With no match it polls for the whole
            // timeout.
            while (found.isEmpty() && System.currentTimeMillis() < end) {
                consumer.poll(Duration.ofMillis(500)).forEach(r -> {
                    if (key.equals(r.key())) {
                        found.add(r);
                    }
                });
            }
        }
        return found;
    }

    private static Properties kafkaProps() {
        Properties props = new Properties();
        props.put("bootstrap.servers", "127.0.0.1:9092");
        return props;
    }
}
