package com.syratec.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

/**
 * Stand-in for the outside foundation library's settings service (not served by any registry). It
 * reads one JSON file, by default settings.json on the class path; the Spring property
 * scc.settings names another location.
 */
@Service
public class SccAppConfigService {
    private final SccAppConfig settings;

    public SccAppConfigService(ResourceLoader resourceLoader,
            @Value("${scc.settings:classpath:settings.json}") String location) throws IOException {
        try (InputStream in = resourceLoader.getResource(location).getInputStream()) {
            settings = new SccAppConfig(new JSONObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8)));
        }
    }

    /**
     * The section of one service, or null when the file has none.
     */
    public SccAppConfig getAppSvcSetting(String serviceName) {
        return settings.getHMObject(serviceName);
    }

    public SccAppConfig getAppSettings() {
        return settings;
    }
}
