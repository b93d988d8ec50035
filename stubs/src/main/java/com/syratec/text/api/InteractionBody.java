/*
 * Plain data holder whose getters and setters store and return each value unchanged, with no
 * validation.
 */
package com.syratec.text.api;

/**
 * Stand-in for the outside text library's new-interaction body (not served by any registry).
 */
public class InteractionBody {
    private int mediaType;
    private String source;
    private String title;
    private String campaignName;
    private String externalId;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
