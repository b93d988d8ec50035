package com.syratec.repo.service;

import com.syratec.db.metrics.DBMetricMonitorRegistry;
import com.syratec.repo.model.ChatItem;
import com.syratec.repo.model.ChatProfile;
import com.syratec.repo.model.SocialItem;
import com.syratec.repo.model.SocialItemData;
import com.syratec.repo.model.SocialItemProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stand-in for the outside repository library's interaction queries (not served by any registry),
 * on the SCC tables of schema.sql. Each query is timed by DBMetricMonitorRegistry.
 */
@Service
public class InteractionSvcService {
    /**
     * Worked-by ids that mean the item is still held: waiting in IVR, or held by the IVA.
     */
    private static final long WAITING_IN_IVR = -3000L;
    private static final long HELD_BY_IVA = -8000L;

    private final JdbcTemplate jdbc;
    private final DBMetricMonitorRegistry metrics;

    public InteractionSvcService(JdbcTemplate jdbc, DBMetricMonitorRegistry metrics) {
        this.jdbc = jdbc;
        this.metrics = metrics;
    }

    public ChatProfile getChatProfile(long tenantId, String profileName) {
        return metrics.record("chatProfile", () -> DataAccessUtils.singleResult(jdbc.query(
                "SELECT profile_id, wait_message FROM profile WHERE tenant_id = ? AND name = ?",
                (rs, i) -> new ChatProfile(rs), tenantId, profileName)));
    }

    public SocialItemProfile getSocialItemProfileById(long tenantId, String interactionId) {
        return metrics.record("socialItemProfile", () -> DataAccessUtils.singleResult(jdbc.query(
                "SELECT s.*, p.campaign_id, p.name AS profile_name, p.enable_ew_email, p.enable_ew_chat,"
                        + " p.enable_ew_case, p.vcc_disposition_only FROM social_item s LEFT JOIN profile p"
                        + " ON p.tenant_id = s.tenant_id AND p.profile_id = s.profile_id"
                        + " WHERE s.tenant_id = ? AND s.id = ?",
                (rs, i) -> new SocialItemProfile(rs), tenantId, interactionId)));
    }

    /**
     * True once the worked-by id is neither the IVR nor the IVA hold.
     */
    public boolean hasWorkedByIdUpdated(long tenantId, String interactionId) {
        Long workedById = metrics.record("workedById", () -> DataAccessUtils.singleResult(jdbc.queryForList(
                "SELECT worked_by_id FROM social_item WHERE tenant_id = ? AND id = ?", Long.class, tenantId, interactionId)));
        return workedById != null && workedById != WAITING_IN_IVR && workedById != HELD_BY_IVA;
    }

    public int updateSocialItem(long tenantId, String interactionId, long groupId, long workedById) {
        return update("updateSocialItem", "UPDATE social_item SET group_id = ?, worked_by_id = ? WHERE tenant_id = ? AND id = ?",
                groupId, workedById, tenantId, interactionId);
    }

    public int updateSocialItemRelevancy(long tenantId, String interactionId, int priority, long groupId) {
        return update("updateRelevancy", "UPDATE social_item SET priority = ?, group_id = ? WHERE tenant_id = ? AND id = ?",
                priority, groupId, tenantId, interactionId);
    }

    public int updateSocialItemsData(long tenantId, String interactionId, String replyData) {
        return update("updateItemData", "UPDATE social_item_data SET reply_data = ? WHERE tenant_id = ? AND id = ?",
                replyData, tenantId, interactionId);
    }

    public String getSocialItemsData(long tenantId, String interactionId) {
        return metrics.record("itemData", () -> DataAccessUtils.singleResult(jdbc.queryForList(
                "SELECT reply_data FROM social_item_data WHERE tenant_id = ? AND id = ?", String.class, tenantId, interactionId)));
    }

    public void insertConnectors(long tenantId, String interactionId, Collection<Long> connectors) {
        List<Object[]> rows = new ArrayList<>();
        for (Long connector : connectors) {
            rows.add(new Object[] {tenantId, interactionId, connector});
        }
        metrics.record("insertConnectors", () -> jdbc.batchUpdate(
                "INSERT INTO connector (tenant_id, interaction_id, connector_id) VALUES (?, ?, ?)", rows));
    }

    public Long getGroupIdByName(long tenantId, String name) {
        return metrics.record("groupByName", () -> DataAccessUtils.singleResult(jdbc.queryForList(
                "SELECT group_id FROM skill_group WHERE tenant_id = ? AND name = ?", Long.class, tenantId, name)));
    }

    public int updateSocialItemPersonId(long tenantId, String interactionId, String personId) {
        return update("updatePersonId", "UPDATE social_item SET person_id = ? WHERE tenant_id = ? AND id = ?",
                personId, tenantId, interactionId);
    }

    public int insertVcc2SccContactMapping(long tenantId, long domainId, long contactId, String email) {
        return update("insertContactMapping",
                "INSERT INTO vcc2scc_contact (tenant_id, domain_id, contact_id, email) VALUES (?, ?, ?, ?)",
                tenantId, domainId, contactId, email);
    }

    public boolean interactionExisted(long tenantId, String interactionId) {
        Integer count = metrics.record("interactionExisted", () -> jdbc.queryForObject(
                "SELECT COUNT(*) FROM social_item WHERE tenant_id = ? AND id = ?", Integer.class, tenantId, interactionId));
        return count != null && count > 0;
    }

    /**
     * Writes the item, its data and, when given, its chat item in one transaction.
     */
    @Transactional
    public boolean insertSocialItems(long tenantId, SocialItem si, SocialItemData data, ChatItem chatItem) {
        update("insertSocialItem", "INSERT INTO social_item (tenant_id, id, social_item_id, profile_id, title, source,"
                + " media_type, submedia_type, direction, worked_by_id, start_time, date_published, person_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                tenantId, si.getId(), si.getSocialItemId(), si.getProfileId(), si.getTitle(), si.getSource(),
                si.getMediaType(), si.getSubmediaType(), si.getDirection() == null ? null : si.getDirection().name(),
                si.getWorkedById(), si.getStartTime(), si.getDatePublished(), si.getPersonId());
        update("insertItemData", "INSERT INTO social_item_data (tenant_id, id, social_item_id, creation_time, reply_data,"
                + " full_data) VALUES (?, ?, ?, ?, ?, ?)",
                tenantId, data.getId(), data.getSocialItemId(), data.getCreationTime(), data.getReplyData(), data.getFullData());
        if (chatItem != null) {
            update("insertChatItem", "INSERT INTO chat_item (tenant_id, id, was_terminated, usernames) VALUES (?, ?, ?, ?)",
                    tenantId, chatItem.getId(), chatItem.getWasTerminated(), chatItem.getUsernames());
        }
        return true;
    }

    public void testSccDb() {
        metrics.record("testScc", () -> jdbc.queryForObject("SELECT COUNT(*) FROM social_item", Integer.class));
    }

    public void testVccDb() {
        metrics.record("testVcc", () -> jdbc.queryForObject("SELECT COUNT(*) FROM vcc_contact", Integer.class));
    }

    private int update(String kind, String sql, Object... args) {
        return metrics.record(kind, () -> jdbc.update(sql, args));
    }
}
