package com.syratec.db.scc;

import com.syratec.db.metrics.DBMetricMonitorRegistry;
import com.syratec.db.model.Five9TenantInfo;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the outside database library's tenant lookup (not served by any registry), on the
 * tenant_info table. Null when no row matches.
 */
@Service
public class SccTenantInfoManager {
    private final JdbcTemplate jdbc;
    private final DBMetricMonitorRegistry metrics;

    public SccTenantInfoManager(JdbcTemplate jdbc, DBMetricMonitorRegistry metrics) {
        this.jdbc = jdbc;
        this.metrics = metrics;
    }

    public Five9TenantInfo getTenantInfoByDomainId(long domainId) {
        return find("tenantByDomain", "SELECT * FROM tenant_info WHERE domain_id = ?", domainId);
    }

    public Five9TenantInfo getTenantInfo(long tenantId) {
        return find("tenantById", "SELECT * FROM tenant_info WHERE tenant_id = ?", tenantId);
    }

    private Five9TenantInfo find(String kind, String sql, long id) {
        List<Five9TenantInfo> rows = metrics.record(kind, () -> jdbc.query(sql, (rs, i) -> new Five9TenantInfo(rs), id));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
