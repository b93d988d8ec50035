package com.syratec.db.model;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the outside database library's tenant settings (not served by any registry), read
 * from a tenant_info row.
 */
public class Five9TenantInfo {
    private final long tenantId;
    private final long five9partitionid;
    private final boolean emailEnabled;
    private final boolean chatEnabled;
    private final boolean externalRoutingEnabled;
    private final boolean vccDispositionOnly;

    public Five9TenantInfo(ResultSet rs) throws SQLException {
        tenantId = rs.getLong("tenant_id");
        five9partitionid = rs.getLong("partition_id");
        emailEnabled = rs.getBoolean("email_enabled");
        chatEnabled = rs.getBoolean("chat_enabled");
        externalRoutingEnabled = rs.getBoolean("external_routing_enabled");
        vccDispositionOnly = rs.getBoolean("vcc_disposition_only");
    }

    public long getTenantId() {
        return tenantId;
    }

    public long getFive9partitionid() {
        return five9partitionid;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isExternalRoutingEnabled() {
        return externalRoutingEnabled;
    }

    public boolean isVccDispositionOnly() {
        return vccDispositionOnly;
    }
}
