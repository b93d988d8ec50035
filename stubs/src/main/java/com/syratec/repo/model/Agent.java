package com.syratec.repo.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the outside repository library's agent (not served by any registry), read from an agent row.
 */
public class Agent {
    private final long tenantId;
    private final long id;
    private final String name;

    public Agent(ResultSet rs) throws SQLException {
        tenantId = rs.getLong("tenant_id");
        id = rs.getLong("id");
        name = rs.getString("name");
    }

    public long getTenantId() {
        return tenantId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
