/*
 * Static helpers shared by interaction handling. They build log ids from message and event fields
 * and hand out cyclic task ids from one counter shared by all threads. They turn an interaction
 * message into an agent-console request, pull text out of JSON-array strings, and look up cluster
 * endpoints through the service discovery manager from the application context. They also create
 * new interaction messages and repository records (social item, social item data, chat item) from
 * a text event.
 */
package com.syratec.interaction.util;

import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.discovery.SccServiceDiscoveryManager;
import com.syratec.foundation.discovery.info.VirtualEndpoint;
import com.syratec.interaction.exception.SccUnknownTypeException;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.agentconsole.ACInteractionMessage;
import com.syratec.repo.model.ChatItem;
import com.syratec.repo.model.SocialItem;
import com.syratec.repo.model.SocialItemData;
import com.syratec.text.api.InteractionBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.api.WorkItem;
import com.syratec.text.api.chatbot.ChatBotActionBody;
import com.syratec.text.common.DirectionType;
import com.syratec.text.common.MediaType;
import com.syratec.text.common.MessageType;
import com.syratec.text.common.SubMediaType;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InteractionUtil {
    public static final String IVR_IVA = "ivrIva";

    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private static AtomicLong taskIdHolder = new AtomicLong(0);
    private static final long MAX_TASK_ID = 100000;

    private InteractionUtil() {

    }

    /**
     * Example: correlation id "c1", tenant 5, domain 7, interaction "w9" gives "c1-T5-D7_WIw9";
     * without a correlation id it gives "T5-D7_WIw9".
     */
    public static String getMsgId4Log(F9IntrxMessage message) {
        if (message.getCorrelationId() != null) {
            return String.format("%s-T%d-D%d_WI%s",
                    message.getCorrelationId(),
                    message.getTenantId(),
                    message.getDomainId(),
                    message.getInteractionId()
            );
        } else {
            return String.format("T%d-D%d_WI%s",
                    message.getTenantId(),
                    message.getDomainId(),
                    message.getInteractionId()
            );
        }
    }

    /**
     * Example: correlation id "c1", domain 7, event type 3, interaction "w9" gives
     * "c1KE-D7-ET3-WIw9", with no separator before KE; without a correlation id it gives
     * "D7-ET3-WIw9".
     */
    public static String getKafkaActionMsgId4Log(TextEvent event) {
        if (event.getCorrelationId() != null) {
            return String.format("%sKE-D%d-ET%d-WI%s",
                    event.getCorrelationId(),
                    event.getDomainId(),
                    event.getEventType(),
                    event.getInteractionId()
            );
        } else {
            return String.format("D%d-ET%d-WI%s",
                    event.getDomainId(),
                    event.getEventType(),
                    event.getInteractionId()
            );
        }
    }

    /**
     * Ids run 1 to 100000 and then repeat, so they are unique only within one cycle of 100000
     * calls.
     */
    public static long getTaskId() {
        // The reset and the increment are one atomic step. After 100000 is returned, the next call
        // returns 1.
        return taskIdHolder.updateAndGet(id -> id >= MAX_TASK_ID ? 1 : id + 1);
    }

    /**
     * Example: a task id of 42 gives "IS42".
     */
    public static String getISTaskId() {
        return "IS" + getTaskId();
    }

    /**
     * Copies the ids into both the message and its header and body, and marks the request as a bot
     * action only when an IVA action body is present. Email and contact data come only from a work
     * item request, and variables only from a skill transfer. The message type comes from
     * getMsgType, so an unsupported media type throws SccUnknownTypeException before the message
     * is returned.
     */
    public static ACInteractionMessage createACInputRequest(F9IntrxMessage message) {
        ACInteractionMessage acMsg = new ACInteractionMessage();

        acMsg.setCorrelationId(message.getCorrelationId());
        acMsg.setInteractionId(message.getInteractionId());
        acMsg.setGroupId(message.getGroupId());
        acMsg.setTenantId(message.getTenantId());

        acMsg.getHeader().setTenantId(message.getTenantId());
        acMsg.getBody().setBotAction(message.getIvaActionBody() != null);

        if (message.getWorkItemRequest() != null) {
            acMsg.getHeader().setEmail(message.getWorkItemRequest().getFromEmail());
            acMsg.getBody().setContactData(message.getWorkItemRequest().getContactData());
        }

        if (message.getAgentTransfer() != null) {
            acMsg.getHeader().setIvrAgentTransfer(message.getAgentTransfer());
        }

        // User id 0 is set on both header and body.
        acMsg.getHeader().setUserId(0L);

        acMsg.getBody().setInteractionId(message.getInteractionId());
        acMsg.getBody().setGroupId(message.getGroupId());
        acMsg.getBody().setUserId(0L);
        
        int msgType = getMsgType(message);
        acMsg.setMsgType(msgType);
        acMsg.getHeader().setMsgType(msgType);
        acMsg.getBody().setMsgSource("IntrxSvc");

        if (message.getSkillTransfer() != null) {
            acMsg.getBody().setVariables(message.getSkillTransfer().getCallVariables());
        }

        acMsg.getBody().setIvaData(message.getIvaData());
        acMsg.getBody().setIvrState(message.getIvrState());

        return acMsg;
    }

    /**
     * Only chat, email, online and offline work items map to a message id; any other media type,
     * such as CASE, throws, so the initial -1 is never returned.
     */
    private static int getMsgType(F9IntrxMessage message) {
        int msgType = -1;
        
        switch (MediaType.getMediaTypeFromInt(message.getMediaType())) {
        case CHAT:
            msgType = MessageType.MSG_CHAT_CLIENT_REQUEST.getMsgId();
            break;
        case EMAIL:
            msgType = MessageType.MSG_OFFER_CHERRY_PICKING_INTERACTION.getMsgId();
            break;
        case ONLINEWORKITEM:
            msgType = MessageType.MSG_OFFER_CHERRY_PICKING_ONLINE.getMsgId();
            break;
        case OFFLINEWORKITEM:
            msgType = MessageType.MSG_OFFER_CHERRY_PICKING_OFFLINE.getMsgId();
            break;
        default:
            throw new SccUnknownTypeException(message);            
        }
        
        return msgType;
    }

    /**
     * True for null, empty or whitespace-only text; for example "  " gives true.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * The input must be non-null, and it is parsed only when it starts exactly with "[{", so
     * leading whitespace makes it return "". Only the first array element is read, and it gives ""
     * when that element has no textBodyPart key. Malformed JSON makes org.json throw
     * JSONException.
     */
    public static String getEmailFullData(String fullData) {
        boolean bIsEmail = fullData.startsWith("[{");

        if (!bIsEmail) {
            return "";
        }

        JSONArray emailArray = new JSONArray(fullData);
        JSONObject emailJson = emailArray.getJSONObject(0);

        if (emailJson.has("textBodyPart")) {
            return emailJson.getString("textBodyPart");
        } else {
            return "";
        }
    }

    /**
     * Returns the value of the first element whose "key" equals "Question", ignoring case.
     * Example: [{"key":"name","value":"A"},{"key":"QUESTION","value":"Why?"}] gives "Why?". Each
     * element checked needs a string "key" and the matching one a "value", or getString throws
     * JSONException; no match gives "".
     */
    public static String getChatReplyDataQuestion(String replyData) {
        boolean bIsChat = replyData.startsWith("[{");

        if (!bIsChat) {
            return "";
        }

        JSONArray chatArray = new JSONArray(replyData);
        int c = chatArray.length();
        for (int i = 0; i < c; i++) {
            JSONObject questionJson = chatArray.getJSONObject(i);
            if ("Question".compareToIgnoreCase(questionJson.getString("key")) == 0) {
                return questionJson.getString("value");
            }
        }
        return "";
    }

    public static VirtualEndpoint getClusterEndpointByTenantId(Long tenantId, String serviceKey) {
        // The discovery manager is fetched from the application context on every call.
        SccServiceDiscoveryManager sccSvcDiscoveryMgr
                = SccAppContextUtil.getService(SccServiceDiscoveryManager.class);
        return sccSvcDiscoveryMgr.getClusterEndpointByTenantId(tenantId, serviceKey);
    }

    /**
     * Returns null when discovery finds no endpoint for the tenant.
     */
    public static String getClusterEndpointUrlByTenantId(Long tenantId, String serviceKey) {
        VirtualEndpoint endpoint = getClusterEndpointByTenantId(tenantId, serviceKey);
        if (endpoint != null) {
            return endpoint.getBaseUrl();
        }
        return null;
    }

    public static VirtualEndpoint getClusterEndpointByDomainId(Long domainId, String serviceKey) {
        SccServiceDiscoveryManager sccSvcDiscoveryMgr
                = SccAppContextUtil.getService(SccServiceDiscoveryManager.class);
        return sccSvcDiscoveryMgr.getClusterEndpoint(domainId, serviceKey);
    }

    /**
     * Returns null when discovery finds no endpoint for the domain.
     */
    public static String getClusterEndpointUrlByDomainId(Long domainId, String serviceKey) {
        VirtualEndpoint endpoint = getClusterEndpointByDomainId(domainId, serviceKey);
        if (endpoint != null) {
            return endpoint.getBaseUrl();
        }
        return null;
    }

    /**
     * The two overloads differ only in the payload they attach; this one sets the work item
     * request and not an IVA action body.
     */
    public static F9IntrxMessage createNewMessage(long orgId, String workitemId, WorkItem body) {
        F9IntrxMessage msg = new F9IntrxMessage(-1L, orgId, "", workitemId);
        msg.setWorkItemRequest(body);
        return msg;
    }

    public static F9IntrxMessage createNewMessage(long orgId, String workitemId, ChatBotActionBody ivrActionBody) {
        F9IntrxMessage msg = new F9IntrxMessage(-1L, orgId, "", workitemId);
        msg.setIvaActionBody(ivrActionBody);
        return msg;
    }

    /**
     * The body must be non-null, and so must its source, because a switch on a null String throws
     * NullPointerException. Chat and case items take the title, or the campaign name when the
     * title is blank, and are marked inbound. Email keeps the raw title with no direction, and
     * other media get neither.
     */
    public static SocialItem newSocialItem(TextEvent<InteractionBody> textEvent) {
        SocialItem si = new SocialItem();
        InteractionBody body = textEvent.getBody();
        int mediaType = body.getMediaType();

        switch (MediaType.getMediaTypeFromInt(mediaType)) {
            case CHAT:
            case CASE:
                String title = body.getTitle();
                if (title != null && title.trim().length() > 0) {
                    si.setTitle(body.getTitle());
                } else {
                    si.setTitle(body.getCampaignName());
                }
                si.setDirection(DirectionType.INBOUND);
                break;
            case EMAIL:
                si.setTitle(body.getTitle());
                break;
            default:
                break;
        }

        String source = body.getSource();

        // Only the source "Salesforce" uses the body's external id as the social item id; any
        // other source uses the interaction id.
        switch (source) {
            case "Salesforce":
                si.setSubmediaType(SubMediaType.SALESFORCE_CHAT.getId());
                si.setSocialItemId(body.getExternalId());
                break;
            default:
                si.setSubmediaType(SubMediaType.INTERNAL_CHAT.getId());
                si.setSocialItemId(textEvent.getInteractionId());
        }
        si.setId(textEvent.getInteractionId());

        si.setMediaType(body.getMediaType());
        si.setWorkedById(-3000L);
        si.setSource(source);
        // Times are in whole seconds, and the published date is the same value as a string.
        long now = System.currentTimeMillis() / 1000;
        si.setStartTime(now);
        si.setDatePublished("" + now);
        si.setPersonId("");
        return si;
    }

    public static SocialItemData newSocialItemData(TextEvent<InteractionBody> textEvent) {
        SocialItemData sid = new SocialItemData();
        InteractionBody body = textEvent.getBody();
        sid.setId(textEvent.getInteractionId());
        // Uses the body's external id, falling back to the interaction id only when the body is
        // null.
        sid.setSocialItemId((body != null) ? body.getExternalId() : textEvent.getInteractionId());
        sid.setCreationTime(System.currentTimeMillis() / 1000);
        sid.setReplyData("");
        return sid;
    }

    public static ChatItem newChatItem(TextEvent<InteractionBody> textEvent) {
        ChatItem ci
                = new ChatItem();

        ci.setId(textEvent.getInteractionId());
        ci.setWasTerminated(0);
        // Starts with no usernames, stored as an empty JSON array, and as not terminated.
        ci.setUsernames("[]");
        return ci;
    }

    /**
     * Each call gives a new random UUID in its standard 36-character text form.
     */
    public static String newGUID() {
        return UUID.randomUUID().toString();
    }
}
