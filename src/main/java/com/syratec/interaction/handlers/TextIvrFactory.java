/*
 * Builds IVR create-session URLs from the base IVR URL, the domain and campaign ids, and a channel
 * name supplied by the implementer.
 */
package com.syratec.interaction.handlers;

import com.syratec.interaction.util.IvrUtil;

interface TextIvrFactory {
  /**
   * Example: domain 7, campaign 42 and channel "sms" give the base URL followed by
   * "/7/campaigns/42/sms/create_session".
   */
  default String getCreateSessionUrl(long domainId, long campaignId) {
    return IvrUtil.getBaseIvrUrl()
        + "/"
        + domainId
        + "/campaigns/"
        + campaignId
        + "/"
        + getChannel()
        + "/create_session";
  }

  public String getChannel();
}
