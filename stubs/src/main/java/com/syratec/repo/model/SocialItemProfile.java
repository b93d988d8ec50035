package com.syratec.repo.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the outside repository library's interaction with its profile (not served by any registry), read
 * from a social_item row joined with its profile row. The five9 profile id is the campaign id, and
 * the interaction type is the item's source.
 */
public class SocialItemProfile {
    private final long tenantId;
    private final String interactionId;
    private final long five9ProfileId;
    private final String profileName;
    private final String interactionType;
    private final int mediaType;
    private final int submediaType;
    private final long workedById;
    private final long groupId;
    private final String personId;
    private final long startTime;
    private final long publishedTime;
    private final String from;
    private final String email;
    private final boolean enableEW4Email;
    private final boolean enableEW4Chat;
    private final boolean enableEW4Case;
    private final boolean vccDispositionOnly;

    public SocialItemProfile(ResultSet rs) throws SQLException {
        tenantId = rs.getLong("tenant_id");
        interactionId = rs.getString("id");
        five9ProfileId = rs.getLong("campaign_id");
        profileName = rs.getString("profile_name");
        interactionType = rs.getString("source");
        mediaType = rs.getInt("media_type");
        submediaType = rs.getInt("submedia_type");
        workedById = rs.getLong("worked_by_id");
        groupId = rs.getLong("group_id");
        personId = rs.getString("person_id");
        startTime = rs.getLong("start_time");
        publishedTime = rs.getLong("date_published");
        from = rs.getString("from_name");
        email = rs.getString("email");
        enableEW4Email = rs.getBoolean("enable_ew_email");
        enableEW4Chat = rs.getBoolean("enable_ew_chat");
        enableEW4Case = rs.getBoolean("enable_ew_case");
        vccDispositionOnly = rs.getBoolean("vcc_disposition_only");
    }

    public long getTenantId() {
        return tenantId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public long getFive9ProfileId() {
        return five9ProfileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getSubmediaType() {
        return submediaType;
    }

    public long getWorkedById() {
        return workedById;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getPersonId() {
        return personId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public String getFrom() {
        return from;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEnableEW4Email() {
        return enableEW4Email;
    }

    public boolean isEnableEW4Chat() {
        return enableEW4Chat;
    }

    public boolean isEnableEW4Case() {
        return enableEW4Case;
    }

    public boolean isVccDispositionOnly() {
        return vccDispositionOnly;
    }
}
