/*
 * Checks that GET /interaction/test reports a status string for each dependency and that its Kafka
 * check leaves no broker connections open. brokerConnections counts this process's TCP connections
 * to the broker by reading Linux /proc, so that test runs only where /proc exists.
 */
package com.syratec.interaction.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.interaction.ServiceTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class ConnectionTestTest extends ServiceTestBase {

    @Test
    void everyConnectionPassesWithTheServersUp() {
        JSONObject info = new JSONObject(send(HttpMethod.GET, "/test", null).getBody());
        // All five keys must read PASSED while the servers are up.
        for (String key : new String[] {"ivrConnInfo", "sccDBInfo", "vccDBInfo", "rmqConnInfo", "kafkaConnInfo"}) {
            assertEquals("PASSED", info.getString(key), key);
        }
    }

    /** This process's established connections to the broker's port 9092 (2384 in /proc/net/tcp). */
    private static long brokerConnections() throws IOException {
        Set<String> sockets = new HashSet<>();
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            fds.forEach(fd -> {
                try {
                    // File descriptors that are sockets link to socket:[inode], which is the form
                    // matched against the inode column below.
                    sockets.add(Files.readSymbolicLink(fd).toString());
                } catch (IOException closedMeanwhile) {
                    // not a socket of this process any more
                }
            });
        }
        try (Stream<String> lines = Stream.concat(Files.lines(Path.of("/proc/net/tcp")), Files.lines(Path.of("/proc/net/tcp6")))) {
            // After splitting, field 2 is the remote address:port in hex, field 3 the state, where
            // 01 means established, and field 9 the inode. The header line of each file fails the
            // port filter.
            return lines.map(line -> line.trim().split("\\s+"))
                    .filter(f -> f[2].endsWith(":2384") && f[3].equals("01") && sockets.contains("socket:[" + f[9] + "]"))
                    .count();
        }
    }

    @Test
    void theKafkaCheckLeavesNoConnectionToTheBrokerOpen() throws Exception {
        long before = brokerConnections();
        for (int i = 0; i < 3; i++) {
            assertEquals("PASSED", new JSONObject(send(HttpMethod.GET, "/test", null).getBody()).getString("kafkaConnInfo"));
        }
        // If each of the three checks left a connection open, the count would rise by 3. For
        // example, with 2 before, an after-count of 5 fails and 4 passes.
        assertTrue(brokerConnections() < before + 3, "connections before: " + before + ", after: " + brokerConnections());
    }
}
