package com.syratec.repo.service;

import com.syratec.db.metrics.DBMetricMonitorRegistry;
import com.syratec.repo.model.Agent;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the outside repository library's agent lookup (not served by any registry).
 */
@Service
public class AgentService {
    private final JdbcTemplate jdbc;
    private final DBMetricMonitorRegistry metrics;

    public AgentService(JdbcTemplate jdbc, DBMetricMonitorRegistry metrics) {
        this.jdbc = jdbc;
        this.metrics = metrics;
    }

    public Agent getAgent(long tenantId, long agentId) {
        return metrics.record("agent", () -> DataAccessUtils.singleResult(jdbc.query(
                "SELECT tenant_id, id, name FROM agent WHERE tenant_id = ? AND id = ?",
                (rs, i) -> new Agent(rs), tenantId, agentId)));
    }
}
