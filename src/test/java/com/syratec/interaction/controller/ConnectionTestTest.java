package com.syratec.interaction.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.interaction.ServiceTestBase;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class ConnectionTestTest extends ServiceTestBase {

    @Test
    void everyConnectionPassesWithTheServersUp() {
        JSONObject info = new JSONObject(send(HttpMethod.GET, "/test", null).getBody());
        for (String key : new String[] {"ivrConnInfo", "sccDBInfo", "vccDBInfo", "rmqConnInfo", "kafkaConnInfo"}) {
            assertEquals("PASSED", info.getString(key), key);
        }
    }
}
