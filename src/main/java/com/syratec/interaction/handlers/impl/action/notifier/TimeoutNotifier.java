/*
 * Reports a work-item timeout for an agent to the gateway with an HTTP PATCH; apart from the final
 * timeout path segment, it resolves the URL and calls HttpService the same way as OfferNotifier.
 */
package com.syratec.interaction.handlers.impl.action.notifier;

import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.httpclient.HttpConfig;
import com.syratec.foundation.httpclient.HttpService;
import com.syratec.interaction.handlers.IActionNotifier;
import com.syratec.interaction.service.DataService;
import com.syratec.interaction.util.InteractionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeoutNotifier implements IActionNotifier {
  private static final Logger logger = LoggerFactory.getLogger(TimeoutNotifier.class);

  @Override
  public void notifySubscriber(long tenantId, long agentId, String workItemId) {

    String sfUrl = null;
    SccAppConfig appConfig = DataService.getInstance().getAppSvcSetting("interaction");
    if (appConfig != null) {
      sfUrl = appConfig.getString("sfgwurl");
    }
    // An empty string counts like null here, so only a non-empty sfgwurl overrides the per-tenant
    // SGS cluster endpoint.
    if (sfUrl == null || sfUrl.isEmpty()) {
      sfUrl = InteractionUtil.getClusterEndpointUrlByTenantId(tenantId, "SGS");
    }

    StringBuilder sb = new StringBuilder(sfUrl).append("/orgs/{orgId}/users/{userId}/workitems/{workitemId}/timeout");
    logger.debug("notify timeout subscriber for tenantId[{}] agentId[{}] workItem[{}]: {}", tenantId, agentId, workItemId, sb);
    HttpService httpSvc = SccAppContextUtil.getHttpService();
    // The last three arguments line up in order with the orgId, userId and workitemId
    // placeholders.
    httpSvc.invokePatch(new HttpConfig(sb.toString(), null, null), String.class, null, tenantId, agentId, workItemId);
  }

}
