package com.syratec.repo.service;

import com.syratec.db.metrics.DBMetricMonitorRegistry;
import com.syratec.repo.model.Disposition;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the outside repository library's disposition lookup (not served by any registry).
 * Tenant -1 holds the default dispositions.
 */
@Service
public class DispositionService {
    private final JdbcTemplate jdbc;
    private final DBMetricMonitorRegistry metrics;

    public DispositionService(JdbcTemplate jdbc, DBMetricMonitorRegistry metrics) {
        this.jdbc = jdbc;
        this.metrics = metrics;
    }

    public Disposition getDispositionByName(long tenantId, String name) {
        return metrics.record("dispositionByName", () -> DataAccessUtils.singleResult(jdbc.query(
                "SELECT id, name FROM disposition WHERE tenant_id = ? AND name = ?",
                (rs, i) -> new Disposition(rs), tenantId, name)));
    }
}
