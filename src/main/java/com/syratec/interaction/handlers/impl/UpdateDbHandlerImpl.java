/*
 * Applies one database update to an interaction message, choosing the update from what the message
 * carries. handle passes straight to updateDB. updateDB first stops when the worked-by id was
 * already updated. Otherwise it takes the first matching branch in this order: disposition,
 * worked-by id -8000, skill transfer, then a default that writes worked-by id 0. Every lookup and
 * write goes through the DataService singleton. The disposition branch only reads through it and
 * changes the message and its disposition object in place.
 */
package com.syratec.interaction.handlers.impl;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrDisposition;
import com.syratec.interaction.model.ivr.IvrSkillTransfer;
import com.syratec.interaction.service.DataService;
import com.syratec.interaction.util.IvrUtil;
import com.syratec.repo.model.Disposition;
import com.syratec.text.common.DispositionType;
import com.syratec.text.common.MessageType;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdateDbHandlerImpl extends BaseHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateDbHandlerImpl.class);
	
	private static final String UPDATE_DB_PREFIX = "Updating DB for";
	private static final String DO_NOT_UPDATE_DB = "Do not update DB and discontinue processing this item.";
	private static final String FOUND = "found";
	private static final String NOT_FOUND_DEFAULT = "not found, set to default";
	private static final String UNIFIED_DISP = "using unified disposition";
	private static final String SKILLTRANSFER = "SkillTransfer";
	private static final String DISPOSITION = "Disposition";
	
	@Override
	public boolean handle(F9IntrxMessage message) {
			return updateDB(message);
	}
	
	/**
	 * Returns false only through the early exit below, because updateTransferSkill always returns
	 * true and the other branches leave success at true.
	 */
	private boolean updateDB(F9IntrxMessage message) {
		boolean success = true;

		DataService dataService = DataService.getInstance();

		if (dataService.hasWorkedByIdUpdated(message)) {
			LOGGER.debug("{} - {}", UPDATE_DB_PREFIX, DO_NOT_UPDATE_DB);
			// The message is marked final and false is returned, so none of the branches below run
			// for this item.
			message.setFinal(true);
			return false;
		}

		// Branch order decides precedence, so a message with both a disposition and a skill
		// transfer only gets its disposition resolved.
		IvrDisposition dispObj = message.getDisposition();
		if (dispObj != null) {
			updateDisposition(message, dispObj);
		} else if (isChatBotTransfer(message)) {
			updateWorkedById(message);
		} else if (isSkillTransfer(message)) {
			success = updateTransferSkill(message);
		} else {
			// default
			LOGGER.debug("{} - default groupdId[{}]", UPDATE_DB_PREFIX, message.getGroupId());
			// Fallback when there is no disposition, no -8000 worked-by id and no skill transfer:
			// the item's worked-by id is written as 0.
			dataService.updateSocialItemWorkedById(message, 0L);
		}

		return success;
	}

	private boolean isChatBotTransfer(F9IntrxMessage message) {
		// Compares with the same fixed value that updateWorkedById writes back.
		return message.getWorkedById() == -8000L;
	}

	private boolean isSkillTransfer(F9IntrxMessage message) {
		return message.getSkillTransfer() != null;
	}
	
	private void updateWorkedById(F9IntrxMessage message) {
		LOGGER.debug("{} - workedById[{}]", UPDATE_DB_PREFIX, -8000L);
		DataService dataService = DataService.getInstance();
		dataService.updateSocialItemWorkedById(message, -8000L);
	}

	/*
	 * Resolves the disposition id by name, or marks the disposition as unified
	 */
	private void updateDisposition(F9IntrxMessage message, IvrDisposition dispObj) {

		// Stays false for system dispositions, so those are always looked up by name below.
		boolean nUnifiedDisp = false;

		if (dispObj.isSystem()) {
			// system disposition
		} else {			
			// normal disposition
			nUnifiedDisp = isUnifiedDisp(message);
		}

		// Get the disposition ID from the data repository
		Disposition disposition = null;

		DataService dataService = DataService.getInstance();
		if (!nUnifiedDisp) {
			// The lookup uses the tenant id and the disposition name. If nothing is found, the id
			// falls back to DISPOSITION_CLOSED_IN_IVR. When the disposition is unified, the id on
			// dispObj is left unchanged.
			disposition = dataService.getDispositionByName(message.getTenantId(), dispObj.getName());
			if (disposition != null) {
				dispObj.setId(disposition.getId());
			} else {
				dispObj.setId(DispositionType.DISPOSITION_CLOSED_IN_IVR.getId());
			}
		}
		dispObj.setUnifiedDisposition(nUnifiedDisp);
		// The message type is set to IS_AC_TERMINATE_BY_IVR on every disposition path, unified or
		// not.
		message.setMessageType(MessageType.IS_AC_TERMINATE_BY_IVR.getMsgId());
		LOGGER.debug("{} - {} {}: {}",
				UPDATE_DB_PREFIX,
				DISPOSITION,
				nUnifiedDisp ? UNIFIED_DISP : disposition != null ? FOUND : NOT_FOUND_DEFAULT,
				dispObj);

	}
	
	/*
	 * Update the priority and group of the item, store its connectors
	 * and merge the call variables into the item data
	 */
	private boolean updateTransferSkill(F9IntrxMessage message) {
		IvrSkillTransfer skillTransfer = message.getSkillTransfer();
		

		DataService dataService = DataService.getInstance();

		// Tests only for null, so an empty connector map still logs "with connector", but the
		// isEmpty check further down skips the insert.
		boolean bHasConn = skillTransfer.getConnectorList() != null;

		boolean bMatchedIdFound = false;

		// update GroupId from skillTransfer to message
		String skill = skillTransfer.getSkill();
		// A null, empty or whitespace-only skill skips the lookup and keeps the message's current
		// group id.
		if (skill != null && skill.trim().length() > 0) {

			bMatchedIdFound = loadActualGroupBySkill(message, skill);
		}
		
		// Read after loadActualGroupBySkill because that call may have replaced the message's
		// group id.
		long groupId = message.getGroupId();

		LOGGER.debug("{} - {} {} priority[{}] groupId[{}] {}",
				UPDATE_DB_PREFIX,
				SKILLTRANSFER,
				bMatchedIdFound ? FOUND : NOT_FOUND_DEFAULT,
				skillTransfer.getPriority(),
				groupId,
				bHasConn ? "with connector" : "");
		// update priority in the database
		dataService.updateSocialItemWithST(message, skillTransfer.getPriority(), groupId);

		// update the connectors in the database
		if (bHasConn) {
			// Only the map's values are stored as connectors; its keys are not used.
			Collection<Long> connectors = skillTransfer.getConnectorList().values();
			if (!connectors.isEmpty()) {
				dataService.insertConnectors(message, connectors);
			}
		}

		// An empty call-variable map passes this test and is then handled inside
		// updateSocialItemsData, which returns without writing.
		if (skillTransfer.getCallVariables() != null) {
			// update custom variable in the database
			updateSocialItemsData(message);
		}

		return true;
	}
	
	/**
	 * Returns true only for a positive id, which is also written to the message. A null, zero or
	 * negative id, or any exception, leaves the group id unchanged and returns false. Exceptions
	 * are logged and not rethrown.
	 */
	private static boolean loadActualGroupBySkill(F9IntrxMessage message, String skill) {
		//get groupId from skill name
		boolean bGroupIdFound = false;
		try {

			Long dbGroupId = DataService.getInstance().getGroupIdByName(message.getTenantId(), skill);

			if (dbGroupId != null && dbGroupId > 0) {
				message.setGroupId(dbGroupId);
				bGroupIdFound = true;
			}
		} catch (Exception ex) {
			LOGGER.error("Unexpected error", ex);
		}

		return bGroupIdFound;
	}
	
	/*
	 * Retrieve the existing mediaData string
	 * update mediaData string based on IVR json object in message
	 * update the mediaData back to database
	 */
	private static boolean updateSocialItemsData(F9IntrxMessage message) {
		// Merges the IVR call variables into the stored data. Because putAll lets call variables
		// win on shared keys, stored {a:1,b:2} merged with {b:3,c:4} gives {a:1,b:3,c:4}. The
		// caller ignores the return value, which is always true.
		Map<String, Object> ivrCallVars = message.getSkillTransfer().getCallVariables();
		if (ivrCallVars == null || ivrCallVars.size() == 0) {
			return true;
		}

		DataService dataService = DataService.getInstance();

		//retrieve existing replyData
		String replyData = dataService.getReplyDataFromSocialItemsData(message);
		Map<String, Object> resultMap = IvrUtil.convertJSONStr2Map(replyData);

		// If the stored data does not convert to a map, nothing is written and the call variables
		// are dropped.
		if (resultMap == null) {
			return true;
		}
		resultMap.putAll(ivrCallVars);

		if (resultMap.size() > 0) {
			LOGGER.debug("{} - updating custom fields in SCC DB...", UPDATE_DB_PREFIX);
			// The merged map is written back as a JSON array string, and the write is skipped if
			// the conversion gives null or an empty string.
			replyData = IvrUtil.convertMap2JsonArrayStr(resultMap);
			//update the reply data
			if (replyData != null && replyData.length() > 0) {
				dataService.updateSocialItemsData(message, replyData);
			}
		}

		return true;
	}
	
	/**
	 * True when either the tenant (found by the message's domain id) or the item's profile is
	 * flagged disposition-only. Either flag alone is enough.
	 */
	private boolean isUnifiedDisp(F9IntrxMessage message) {

		boolean bUnifiedDisp = false;
		DataService dataService = DataService.getInstance();
		Five9TenantInfo f9TenantInfo = dataService.getTenantInfoByDomainId(message.getDomainId());
		// check tenant and profile level
		bUnifiedDisp = f9TenantInfo.isVccDispositionOnly() || message.getSocialItemProfile().isVccDispositionOnly();

		return bUnifiedDisp;
	}
}
