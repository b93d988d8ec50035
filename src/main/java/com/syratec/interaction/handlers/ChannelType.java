/*
 * Maps an interaction's numeric media type to a text channel and builds the IVR create-session URL
 * for it. channelByMediaType converts the message's media type through MediaType and returns the
 * matching constant when its enabled flag is set. Otherwise it logs and throws
 * SccUnknownTypeException. sessionUrlByType then asks that constant's SessionUrlFactory for the
 * URL, using the message's domain and campaign ids. The channel segment of the URL comes from each
 * constant's getChannel override.
 */
package com.syratec.interaction.handlers;

import com.syratec.interaction.exception.SccUnknownTypeException;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.text.common.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ChannelType {
  /**
   * Each constant overrides getChannel with the path segment placed in the session URL. Every
   * constant here is built with enabled set to true.
   */
  CHAT_CHANNEL(
      MediaType.CHAT.getId(),
      new SessionUrlFactory() {
        @Override
        public String getChannel() {
          return "chat";
        }
      },
      true),
  EMAIL_CHANNEL(
      MediaType.EMAIL.getId(),
      new SessionUrlFactory() {
        @Override
        public String getChannel() {
          return "email";
        }
      },
      true),
  CASE_CHANNEL(
      MediaType.CASE.getId(),
      new SessionUrlFactory() {
        @Override
        public String getChannel() {
          return "case";
        }
      },
      true),
  ONLINE_CHANNEL(
      MediaType.ONLINEWORKITEM.getId(),
      new SessionUrlFactory() {
        @Override
        public String getChannel() {
          return "gwi_online";
        }
      },
      true),
  OFFLINE_CHANNEL(
      MediaType.OFFLINEWORKITEM.getId(),
      new SessionUrlFactory() {
        @Override
        public String getChannel() {
          return "gwi_offline";
        }
      },
      true),
  SMS_CHANNEL(
      MediaType.SMS.getId(),
      new SessionUrlFactory() {
        @Override
        public String getChannel() {
          return "sms";
        }
      },
      true),
  ;

  private static final Logger logger = LoggerFactory.getLogger(ChannelType.class);

  /**
   * Numeric id from MediaType. It is stored, but lookups go through the switch below rather than
   * this field.
   */
  final int mediaType;
  final boolean enabled;
  /**
   * Produces the create-session URL. Each constant's instance differs only in the channel segment.
   */
  final TextIvrFactory textIvrFact;

  ChannelType(int mediaType, TextIvrFactory textIvrFact, boolean enabled) {
    this.mediaType = mediaType;
    this.enabled = enabled;
    this.textIvrFact = textIvrFact;
  }

  /**
   * Throws SccUnknownTypeException both for media types outside the switch and for listed ones
   * whose channel is disabled. The exception is logged with its toString before it is thrown.
   */
  public static ChannelType channelByMediaType(F9IntrxMessage msg) {
    logger.debug(
        "Interaction mediaType[{}] source[{}]", msg.getMediaType(), msg.getInteractionSource());
    switch (MediaType.getMediaTypeFromInt(msg.getMediaType())) {
      case CHAT:
        if (CHAT_CHANNEL.enabled) return CHAT_CHANNEL;
        break;
      case CASE:
        if (CHAT_CHANNEL.enabled) return CASE_CHANNEL;
        break;
      case EMAIL:
        if (EMAIL_CHANNEL.enabled) return EMAIL_CHANNEL;
        break;
      case ONLINEWORKITEM:
        if (ONLINE_CHANNEL.enabled) return ONLINE_CHANNEL;
        break;
      case OFFLINEWORKITEM:
        if (OFFLINE_CHANNEL.enabled) return OFFLINE_CHANNEL;
        break;
      case SMS:
        if (SMS_CHANNEL.enabled) return SMS_CHANNEL;
        break;
      // Unlisted media types log here and then fall through to the exception below.
      default:
        logger.error("Unknown mediaType[{}]", msg.getMediaType());
    }

    SccUnknownTypeException ex = new SccUnknownTypeException(msg);
    logger.error(ex.toString());
    throw ex;
  }

  /**
   * Example: an EMAIL message with domain 7 and campaign 42 yields the base IVR URL followed by
   * "/7/campaigns/42/email/create_session".
   */
  public static String sessionUrlByType(F9IntrxMessage msg) {
    ChannelType channelType = channelByMediaType(msg);
    return channelType.getIvrUrl(msg.getDomainId(), msg.getCampaignId());
  }

  /**
   * Private, and reached only through sessionUrlByType after the channel is resolved.
   */
  private String getIvrUrl(long domainId, long campaignId) {
    return textIvrFact.getCreateSessionUrl(domainId, campaignId);
  }
}
