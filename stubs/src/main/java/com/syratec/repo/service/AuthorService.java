package com.syratec.repo.service;

import com.syratec.db.metrics.DBMetricMonitorRegistry;
import com.syratec.repo.model.Author;
import com.syratec.repo.model.AuthorAccount;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the outside repository library's contact queries (not served by any registry): SCC
 * contacts in author, VCC contacts in vcc_contact.
 */
@Service
public class AuthorService {
    private final JdbcTemplate jdbc;
    private final DBMetricMonitorRegistry metrics;

    public AuthorService(JdbcTemplate jdbc, DBMetricMonitorRegistry metrics) {
        this.jdbc = jdbc;
        this.metrics = metrics;
    }

    public Author getContactInSccByEmail(long tenantId, String email) {
        return metrics.record("sccContactByEmail", () -> DataAccessUtils.singleResult(jdbc.query(
                "SELECT tenant_id, id, email, first_name, last_name, name, vcc_contact_id FROM author"
                        + " WHERE tenant_id = ? AND email = ?",
                (rs, i) -> toAuthor(rs, rs.getString("id")), tenantId, email)));
    }

    /**
     * A VCC contact comes back with a new SCC id and its VCC contact id.
     */
    public Author getContactInVccByEmail(long tenantId, long partitionId, String email) {
        return metrics.record("vccContactByEmail", () -> DataAccessUtils.singleResult(jdbc.query(
                "SELECT tenant_id, contact_id AS vcc_contact_id, email, first_name, last_name,"
                        + " CONCAT_WS(' ', first_name, last_name) AS name FROM vcc_contact"
                        + " WHERE tenant_id = ? AND partition_id = ? AND email = ?",
                (rs, i) -> toAuthor(rs, UUID.randomUUID().toString()), tenantId, partitionId, email)));
    }

    public int updateContactInSCC(long tenantId, Author author) {
        return metrics.record("updateContact", () -> jdbc.update(
                "UPDATE author SET email = ?, first_name = ?, last_name = ?, name = ?, vcc_contact_id = ?"
                        + " WHERE tenant_id = ? AND id = ?",
                author.getEmail(), author.getFirstName(), author.getLastName(), author.getName(),
                author.getVccContactId(), tenantId, author.getId()));
    }

    public int createContactInSCC(long tenantId, Author author) {
        return metrics.record("createContact", () -> jdbc.update(
                "INSERT INTO author (tenant_id, id, email, first_name, last_name, name, vcc_contact_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)",
                tenantId, author.getId(), author.getEmail(), author.getFirstName(), author.getLastName(),
                author.getName(), author.getVccContactId()));
    }

    /**
     * A new contact with a new id, not yet stored.
     */
    public Author createAuthor() {
        Author author = new Author();
        author.setId(UUID.randomUUID().toString());
        return author;
    }

    public boolean authorExistsInScc(long tenantId, String authorId) {
        Integer count = metrics.record("authorExists", () -> jdbc.queryForObject(
                "SELECT COUNT(*) FROM author WHERE tenant_id = ? AND id = ?", Integer.class, tenantId, authorId));
        return count != null && count > 0;
    }

    public List<AuthorAccount> getSocialAccountByAuthorId(long tenantId, String authorId) {
        return metrics.record("authorAccounts", () -> jdbc.query(
                "SELECT author_id, account_type, account FROM author_account WHERE tenant_id = ? AND author_id = ?",
                (rs, i) -> new AuthorAccount(rs), tenantId, authorId));
    }

    public int updateAuthorDoc(long tenantId, String authorId, String json) {
        return metrics.record("updateAuthorDoc", () -> jdbc.update(
                "UPDATE author SET doc = ? WHERE tenant_id = ? AND id = ?", json, tenantId, authorId));
    }

    private static Author toAuthor(ResultSet rs, String id) throws SQLException {
        Author author = new Author();
        author.setId(id);
        author.setTenantId(rs.getLong("tenant_id"));
        author.setEmail(rs.getString("email"));
        author.setFirstName(rs.getString("first_name"));
        author.setLastName(rs.getString("last_name"));
        author.setName(rs.getString("name"));
        author.setVccContactId(rs.getLong("vcc_contact_id"));
        return author;
    }
}
