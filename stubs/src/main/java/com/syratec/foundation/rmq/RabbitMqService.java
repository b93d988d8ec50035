package com.syratec.foundation.rmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.serializer.SerializerUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the outside foundation library's RabbitMQ client (not served by any registry), on
 * amqp-client with the "rmq" settings. Messages go as JSON to the configured queue, which is
 * declared if missing, with the tenant id as a header.
 */
public final class RabbitMqService {
    private static Connection connection;

    private RabbitMqService() {
    }

    public static synchronized void sendMessage(long tenantId, Object message) {
        String queue = settings().getString("queue");
        try (Channel channel = connection().createChannel()) {
            channel.queueDeclare(queue, true, false, false, null);
            AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                    .contentType("application/json")
                    .headers(Collections.singletonMap("tenantId", tenantId))
                    .build();
            channel.basicPublish("", queue, props, SerializerUtil.serialize(message).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | TimeoutException e) {
            throw new IllegalStateException("Cannot send to RabbitMQ queue " + queue, e);
        }
    }

    /**
     * Opens a connection of its own and reports whether it is open.
     */
    public static boolean testConnection() throws IOException, TimeoutException {
        try (Connection test = factory().newConnection()) {
            return test.isOpen();
        }
    }

    private static Connection connection() throws IOException, TimeoutException {
        if (connection == null || !connection.isOpen()) {
            connection = factory().newConnection();
        }
        return connection;
    }

    private static ConnectionFactory factory() {
        SccAppConfig rmq = settings();
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(rmq.getString("host", "127.0.0.1"));
        factory.setPort(rmq.getInt("port", 5672));
        factory.setUsername(rmq.getString("username", "guest"));
        factory.setPassword(rmq.getString("password", "guest"));
        factory.setConnectionTimeout(3000);
        return factory;
    }

    private static SccAppConfig settings() {
        return SccAppContextUtil.getAppConfigService().getAppSvcSetting("rmq");
    }
}
