package com.syratec.repo.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the outside repository library's chat profile (not served by any registry), read from a profile row.
 */
public class ChatProfile {
    private final long profileId;
    private final String waitMessage;

    public ChatProfile(ResultSet rs) throws SQLException {
        profileId = rs.getLong("profile_id");
        waitMessage = rs.getString("wait_message");
    }

    public long getProfileId() {
        return profileId;
    }

    public String getWaitMessage() {
        return waitMessage;
    }
}
