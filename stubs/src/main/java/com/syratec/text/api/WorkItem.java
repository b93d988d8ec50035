/*
 * Plain data holder for a new work item's sender, recipients, subject, sizes, times and contact
 * maps; each setter keeps the reference it is given, so the to array and both maps stay shared
 * with the caller rather than copied.
 */
package com.syratec.text.api;

import java.util.Map;

/**
 * Stand-in for the outside text library's new work item (not served by any registry): the body of
 * the new-workitem request.
 */
public class WorkItem {
    private String fromName;
    private String fromEmail;
    private String[] to;
    private String subject;
    private String source;
    private long totalBodyCharsSize;
    private long totalBodyBytesSize;
    private long publishedTime;
    private long startTime;
    private String contactId;
    private String mainRecipient;
    private Map<String, Object> customVariables;
    private Map<String, Object> contactData;

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTotalBodyCharsSize() {
        return totalBodyCharsSize;
    }

    public void setTotalBodyCharsSize(long totalBodyCharsSize) {
        this.totalBodyCharsSize = totalBodyCharsSize;
    }

    public long getTotalBodyBytesSize() {
        return totalBodyBytesSize;
    }

    public void setTotalBodyBytesSize(long totalBodyBytesSize) {
        this.totalBodyBytesSize = totalBodyBytesSize;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getMainRecipient() {
        return mainRecipient;
    }

    public void setMainRecipient(String mainRecipient) {
        this.mainRecipient = mainRecipient;
    }

    public Map<String, Object> getCustomVariables() {
        return customVariables;
    }

    public void setCustomVariables(Map<String, Object> customVariables) {
        this.customVariables = customVariables;
    }

    public Map<String, Object> getContactData() {
        return contactData;
    }

    public void setContactData(Map<String, Object> contactData) {
        this.contactData = contactData;
    }
}
