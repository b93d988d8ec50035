package com.syratec.foundation;

import com.syratec.db.scc.SccTenantInfoManager;
import com.syratec.foundation.asyncwebclient.F9WebClient;
import com.syratec.foundation.httpclient.HttpService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the outside foundation library's static access to the application context (not
 * served by any registry).
 */
@Component
public class SccAppContextUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getService(Class<T> type) {
        return context.getBean(type);
    }

    public static SccAppConfigService getAppConfigService() {
        return getService(SccAppConfigService.class);
    }

    public static F9WebClient getWebClientService() {
        return getService(F9WebClient.class);
    }

    public static HttpService getHttpService() {
        return getService(HttpService.class);
    }

    public static SccTenantInfoManager getSccTenantInfoManager() {
        return getService(SccTenantInfoManager.class);
    }
}
