package com.syratec.repo.model;

import com.syratec.text.common.DirectionType;

/**
 * Stand-in for the outside repository library's interaction (not served by any registry).
 */
public class SocialItem {
    private long tenantId;
    private String id;
    private String socialItemId;
    private long profileId;
    private String title;
    private String source;
    private int mediaType;
    private int submediaType;
    private DirectionType direction;
    private long workedById;
    private long startTime;
    private String datePublished;
    private String personId;

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSocialItemId() {
        return socialItemId;
    }

    public void setSocialItemId(String socialItemId) {
        this.socialItemId = socialItemId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getSubmediaType() {
        return submediaType;
    }

    public void setSubmediaType(int submediaType) {
        this.submediaType = submediaType;
    }

    public DirectionType getDirection() {
        return direction;
    }

    public void setDirection(DirectionType direction) {
        this.direction = direction;
    }

    public long getWorkedById() {
        return workedById;
    }

    public void setWorkedById(long workedById) {
        this.workedById = workedById;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
