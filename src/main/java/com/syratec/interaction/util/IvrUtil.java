/*
 * Builds REST URLs for an IVR session service and reads its settings from the "interaction"
 * service configuration. It also pulls typed fields out of org.json objects with logged fallbacks,
 * and converts between variable maps and JSON arrays of key/value entries. The URL methods share
 * one root: getSessionBaseUrl joins the configured ivrurl with domain and session segments, and
 * the stage and finalize URLs extend it. The JSON accessors log the failing key and the whole
 * object, then return null, -1 or false, and rethrow only when a bThrowException overload is given
 * true. createReplyDataEntry writes the {key, value} entry format that convertJSONArray2Map reads
 * back.
 */
package com.syratec.interaction.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.foundation.SccAppConfig;
import com.syratec.interaction.handlers.ChannelType;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrActionState;
import com.syratec.interaction.model.ivr.IvrModuleType;
import com.syratec.interaction.model.ivr.IvrResponseState;
import com.syratec.interaction.service.DataService;
import com.syratec.text.api.chatbot.ChatBotActionBody;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class IvrUtil {
    private static final String IVA_END_STATE = "IvaEndState";
    private static final Logger LOGGER = LoggerFactory.getLogger(IvrUtil.class);

    private IvrUtil() {
    }

    /**
     * A stage below 1 means no stage path is added and the session base URL is returned; for stage
     * 3 the result is the base followed by "/stages/3/action".
     */
    public static String getNextActionUrl(IvrActionState ivrActionState) {
        int stage = ivrActionState.getStage();
        if (stage < 1) {
            return IvrUtil.getSessionBaseUrl(ivrActionState);
        }

        return new StringBuilder(IvrUtil.getSessionBaseUrl(ivrActionState))
                .append("/stages/")
                .append(ivrActionState.getStage())
                .append("/action")
                .toString();
    }

    /**
     * Yields ivrurl + "/" + domainId + "/sessions/" + sessionId, for example
     * "{ivrurl}/12/sessions/abc"; values are appended in their string form with no encoding.
     */
    public static String getSessionBaseUrl(IvrActionState ivrActionState) {
        return new StringBuilder(IvrUtil.getBaseIvrUrl())
                .append("/")
                .append(ivrActionState.getDomainId())
                .append("/sessions/")
                .append(ivrActionState.getSessionId())
                .toString();
    }

    /**
     * Returns the session base URL unchanged.
     */
    public static String getSessionCancelUrl(IvrActionState ivrActionState) {
        return IvrUtil.getSessionBaseUrl(ivrActionState);
    }

    public static String getSessionFinalizeUrl(IvrActionState ivrActionState) {
        return new StringBuilder(IvrUtil.getSessionBaseUrl(ivrActionState))
                .append("/finalize")
                .toString();
    }

    /**
     * With an IVA action body present, its IvrActionState JSON string is parsed with Gson and the
     * next-action URL is built from it; otherwise the channel type decides the URL.
     */
    public static String getChannelSessionUrl(F9IntrxMessage msg) {
        if (msg.getIvaActionBody() != null) {
            IvrActionState ivrActionState = new Gson().fromJson(
                    msg.getIvaActionBody().getIvrActionState(),
                    IvrActionState.class);
            return IvrUtil.getNextActionUrl(ivrActionState);
        }
        return ChannelType.sessionUrlByType(msg);
    }

    /**
     * Read from the settings on every call; if ivrurl is absent the default "" makes every session
     * URL begin with "/".
     */
    public static String getBaseIvrUrl() {
        SccAppConfig svcConfig = DataService.getInstance().getAppSvcSetting("interaction");
        return svcConfig.getString("ivrurl", "");
    }

    public static String getTestIvrUrl() {
        SccAppConfig svcConfig = DataService.getInstance().getAppSvcSetting("interaction");
        return svcConfig.getString("ivrTestUrl", "");
    }

    public static long getMaxOverallExecutionTime() {
        SccAppConfig svcConfig = DataService.getInstance().getAppSvcSetting("interaction");
        // Falls back to 60000 when the setting is absent.
        return svcConfig.getLong("maxOverallExecutionTimeForIVR", 60000L);
    }

    public static List<Integer> getDelayValues(String key, List<Integer> defValue) {
        SccAppConfig svcConfig = DataService.getInstance().getAppSvcSetting("interaction");
        return svcConfig.getIntList(key, defValue);
    }

    public static String getOutboundEmailServiceUrl(IvrResponseState ivrState, Long domainId) {
        // The cluster endpoint for "SES" of this domain, followed by a path template whose two
        // placeholders are filled in below.
        String sfUrl = InteractionUtil.getClusterEndpointUrlByDomainId(domainId, "SES") + "/outbound-email/v1/email/domains/{domainId}/interactions/{interactionId}";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("domainId", domainId);
        params.put("interactionId", ivrState.getInteractionId());

        // buildAndExpand replaces {domainId} and {interactionId} by name from params, and encode()
        // percent-encodes the result; fromHttpUrl throws IllegalArgumentException if the text is
        // not an http or https URL.
        UriComponents uriBuilder = UriComponentsBuilder.fromHttpUrl(sfUrl).buildAndExpand(params).encode();
        return uriBuilder.toUriString();
    }

    /**
     * Returns null when the key is absent, or when the value is not an array and bThrowException
     * is false; when it is true, the JSONException is rethrown after it is logged.
     */
    public static JSONArray getJSONArray(JSONObject itemJson, String key, boolean bThrowException) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getJSONArray(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
                if (bThrowException) {
                    throw e;
                }
            }
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject itemJson, String key) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getJSONArray(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
            }
        }
        return null;
    }

    /**
     * A null array, or an index at or past the end, returns null without logging; a negative index
     * or a non-object element is logged and also gives null.
     */
    public static JSONObject getJSONObjectFromJSONArray(JSONArray itemJsonArray, int index) {
        if (itemJsonArray != null && itemJsonArray.length() > index) {
            try {
                return itemJsonArray.getJSONObject(index);
            } catch (JSONException e) {
                logJSONArrayErr(e, index, itemJsonArray);
            }
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONObject itemJson, String key) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getJSONObject(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
            }
        }
        return null;
    }

    /**
     * org.json also accepts numeric strings here; an absent or unconvertible value gives -1.
     */
    public static int getInt(JSONObject itemJson, String key) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getInt(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
            }
        }
        return -1;
    }

    /**
     * Boxed but never null: an absent or unconvertible value gives -1L.
     */
    public static Long getLong(JSONObject itemJson, String key) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getLong(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
            }
        }
        return -1L;
    }

    public static String getString(JSONObject itemJson, String key, boolean bThrowException) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getString(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
                if (bThrowException) {
                    throw e;
                }
            }
        }
        return null;
    }

    public static String getString(JSONObject itemJson, String key) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getString(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
            }
        }
        return null;
    }
    
    /**
     * org.json also accepts the strings "true" and "false"; absent or other values give false.
     */
    public static boolean getBoolean(JSONObject itemJson, String key) {
        if (itemJson.has(key)) {
            try {
                return itemJson.getBoolean(key);
            } catch (JSONException e) {
                logJSONErr(e, key, itemJson);
            }
        }
        return false;
    }

    private static void logJSONArrayErr(JSONException e, int index, JSONArray jsonArray) {
        LOGGER.error(
                String.format(
                        "Failed to extract entry %s from IVR Json array object[%s]", index, jsonArray), e);

    }

    /**
     * The full JSON text goes into the message together with the stack trace.
     */
    private static void logJSONErr(JSONException e, String key, JSONObject json) {
        LOGGER.error(
                String.format(
                        "Failed to extract field %s from IVR Json object[%s]", key, json), e);
    }


    /**
     * Only the MOD_INPUT, MOD_VOICEINPUT and MOD_ST module types count as end states; a null state
     * gives false.
     */
    public static boolean isEndState(IvrResponseState ivrState) {
        boolean bEndState = false;
        if (ivrState == null) {
            return bEndState;
        }

        IvrModuleType modType = ivrState.getIvrModuleType();
        switch (modType) {
            case MOD_INPUT:
            case MOD_VOICEINPUT:
            case MOD_ST:
                bEndState = true;
                break;

            default:
                break;
        }
        return bEndState;
    }

    /**
     * Each map entry becomes one entry object, e.g. {"a": 1} gives
     * [{"key":"a","analyze":"1","value":"1"}]. Array order follows the key set's iteration order.
     */
    public static String convertMap2JsonArrayStr(Map<String, Object> callVars) {
        Set<String> keys = callVars.keySet();
        JSONArray resultArray = new JSONArray();
        for (String key : keys) {
            resultArray.put(
                    IvrUtil.createReplyDataEntry(key, callVars.get(key)));
        }
        return resultArray.toString();
    }

    public static JSONObject createReplyDataEntry(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put("key", key);
        // analyze is always set to 1
        json.put("analyze", "1");
        // A null value is written as "" so every entry carries a "value" field. An array field,
        // such as Omni.to, is written as its JSON array text.
        if (value != null) {
            // Values that are not arrays go through String.valueOf, so numbers and booleans are
            // stored as their text.
            json.put("value", value instanceof Object[] ? new JSONArray(value).toString() : String.valueOf(value));
        } else {
            json.put("value", "");
        }
        return json;
    }

    public static Map<String, Object> convertJSONStr2Map(String json) {
        JSONArray jsonArray = convertJSONStr2JSONArray(json);
        return convertJSONArray2Map(jsonArray);
    }

    /**
     * Empty or whitespace-only text gives an empty array; malformed text makes the JSONArray or
     * JSONObject constructor throw JSONException, which is not caught here.
     */
    public static JSONArray convertJSONStr2JSONArray(String json) {
        if (json == null || json.trim().length() == 0) {
            return new JSONArray();
        }

        // Text that does not start with "[" (after white space) is treated as a single object and
        // wrapped in a one-element array.
        if (json.trim().startsWith("[")) {
            return new JSONArray(json);
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new JSONObject(json));
        return jsonArray;
    }


    /**
     * Reads back the entries written by createReplyDataEntry. Elements that are not objects, or
     * whose key is missing or blank, are skipped. A value that is not a string is logged and
     * mapped to null. For a duplicate key, the later entry wins.
     */
    public static Map<String, Object> convertJSONArray2Map(JSONArray jsonArray) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return resultMap;
        }

        JSONObject entry = null;
        String key = null;
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            entry = IvrUtil.getJSONObjectFromJSONArray(jsonArray, i);
            if (entry != null) {
                key = IvrUtil.getString(entry, "key");
                if (key != null && key.trim().length() != 0) {
                    resultMap.put(key, IvrUtil.getString(entry, "value"));
                }
            }
        }

        return resultMap;
    }

    /**
     * Returns null for an ERROR reason, and an immutable empty map when variableName is empty.
     * Otherwise it returns a one-entry map from variableName to JSON object text holding
     * IvaEndState and every variable as a string; a null variable stays null.
     */
    public static Map<String, String> composeIvaReturnParameters(ChatBotActionBody body, String variableName)
            throws JsonProcessingException {
        Map<String, String> fromIva = new HashMap<>();

        if (body.getReason() == ChatBotActionBody.ChatBotReason.ERROR) {
            return null;
        }

        if (StringUtils.isEmpty(variableName)) {
            return Collections.emptyMap();
        }
        // The end state is stored before the variables, so a variable named "IvaEndState" replaces
        // it.
        fromIva.put(IVA_END_STATE, body.getReason().toString());
        for (Map.Entry<String, Object> e : body.getVariables().entrySet()) {
            fromIva.put(e.getKey(), Objects.toString(e.getValue(), null));
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put(variableName, new ObjectMapper().writeValueAsString(fromIva));
        LOGGER.debug("Reason:{}, variables size:{}", body.getReason(), body.getVariables().size());
        return parameters;
    }
}
