/*
 * Holds the data of an IVR work item and renders it as a flat JSON string. Jackson serialization
 * of the bean drops null fields, while toString builds its own JSONObject whose system keys all
 * start with "Omni." and then adds the caller's custom variables. Custom keys that start with that
 * prefix in any letter case are refused, so they can never overwrite a system key.
 */
package com.syratec.interaction.model.ivr;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.syratec.text.common.MediaType;

import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies to Jackson serialization only; primitive fields such as tenantId are never null, so they
 * are always written, as 0 when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IvrWorkItem {

    /**
     * This prefix starts every system key written by toString and also marks a custom variable
     * name as protected.
     */
    private static final String OMNI_GROUP = "Omni.";


    private long tenantId;
    private String subject;
    private String[] to;
    private String interactionId;
    private long startTime;
    private long publishedTime;
    private String mainRecipient;
    private String email;
    /**
     * Written through setName but read through getFromName, so Jackson reads this property as
     * "name" but writes it as "fromName".
     */
    private String name;
    private long totalBodyBytesSize;
    private long totalBodyCharsSize;
    private String contactId;
    private String source;
    private long mediaType;
    private String externalId;

    private Map<String, Object> customVariables;

    private static final Logger LOGGER = LoggerFactory.getLogger(IvrWorkItem.class);

    public IvrWorkItem() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public long getMediaType() {
        return mediaType;
    }

    public void setMediaType(long mediaType) {
        this.mediaType = mediaType;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String[] getTo() {
        return to;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFromName() {
        return name;
    }

    public String getMainRecipient() {
        return mainRecipient;
    }

    public void setMainRecipient(String mainRecipient) {
        this.mainRecipient = mainRecipient;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTotalBodyBytesSize() {
        return totalBodyBytesSize;
    }

    public void setTotalBodyBytesSize(long totalBodyBytesSize) {
        this.totalBodyBytesSize = totalBodyBytesSize;
    }

    public long getTotalBodyCharsSize() {
        return totalBodyCharsSize;
    }

    public void setTotalBodyCharsSize(long totalBodyCharsSize) {
        this.totalBodyCharsSize = totalBodyCharsSize;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Map<String, Object> getCustomVariables() {
        return customVariables;
    }

    public void setCustomVariables(Map<String, Object> customVariables) {
        this.customVariables = customVariables;
    }

    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(OMNI_GROUP + "name", name);
        jsonObject.put(OMNI_GROUP + "interaction_id", interactionId);
        // The subject gets its own key only for email and case media, but it is still written
        // under "question" below for every media type.
        if (mediaType == MediaType.EMAIL.getId() || mediaType == MediaType.CASE.getId()) {
            jsonObject.put(OMNI_GROUP + "subject", subject);
        }
        jsonObject.put(OMNI_GROUP + "to", to);
        jsonObject.put(OMNI_GROUP + "email", email);
        jsonObject.put(OMNI_GROUP + "main_recipient", mainRecipient);
        jsonObject.put(OMNI_GROUP + "start_time", startTime);
        jsonObject.put(OMNI_GROUP + "published_time", publishedTime);
        jsonObject.put(OMNI_GROUP + "total_body_chars_size", totalBodyCharsSize);
        jsonObject.put(OMNI_GROUP + "total_body_bytes_size", totalBodyBytesSize);
        jsonObject.put(OMNI_GROUP + "source", source);
        jsonObject.put(OMNI_GROUP + "external_id", externalId);
        jsonObject.put(OMNI_GROUP + "question", subject);
        jsonObject.put(OMNI_GROUP + "contact_id", contactId);

        // Runs after all system keys are in place, so custom entries go into the same object, with
        // protected names filtered out before they reach it.
        injectCustomVariables(jsonObject);

        return jsonObject.toString();
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Compares the first five characters while ignoring case, so "omni.name" and "OMNI.x" are
     * protected while "Omni" (too short) and "caller.omni" are not. A null name throws
     * NullPointerException from length().
     */
    private boolean isProtectedVariable(final String name) {
        if (name.length() < OMNI_GROUP.length()) {
            return false;
        }
        return name.regionMatches(true, 0, OMNI_GROUP, 0, OMNI_GROUP.length());
    }

    private void injectCustomVariables(JSONObject wiJSON) {
        // A null or empty map adds nothing and leaves the system keys alone.
        if (customVariables == null || customVariables.size() == 0) {
            return;
        }

        // custom variables should not override system generated
        for (Map.Entry<String, Object> entry : customVariables.entrySet()) {
            if (isProtectedVariable(entry.getKey())) {
                // Skipped entries are logged with their key and left out of the JSON, while other
                // entries are added as given.
                LOGGER.warn("Variable is protected and cannot be customized: '{}'", entry.getKey());
                continue;
            }
            wiJSON.put(entry.getKey(), entry.getValue());
        }
    }
}
