package com.syratec.foundation.discovery.info;

/**
 * Stand-in for the outside foundation library's service endpoint (not served by any registry).
 */
public class VirtualEndpoint {
    private final String baseUrl;

    public VirtualEndpoint(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
