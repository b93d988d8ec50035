package com.syratec.foundation.discovery;

import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppConfigService;
import com.syratec.foundation.discovery.info.VirtualEndpoint;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the outside foundation library's service discovery (not served by any registry).
 * There is one cluster here: the "discovery" settings map a service key, such as SES, to its base
 * URL for every domain and tenant.
 */
@Service
public class SccServiceDiscoveryManager {
    private final SccAppConfigService configService;

    public SccServiceDiscoveryManager(SccAppConfigService configService) {
        this.configService = configService;
    }

    public VirtualEndpoint getClusterEndpoint(Long domainId, String serviceKey) {
        return lookup(serviceKey);
    }

    public VirtualEndpoint getClusterEndpointByTenantId(Long tenantId, String serviceKey) {
        return lookup(serviceKey);
    }

    /**
     * Null when the key has no base URL.
     */
    private VirtualEndpoint lookup(String serviceKey) {
        SccAppConfig discovery = configService.getAppSvcSetting("discovery");
        String baseUrl = discovery == null ? null : discovery.getString(serviceKey);
        return baseUrl == null ? null : new VirtualEndpoint(baseUrl);
    }
}
