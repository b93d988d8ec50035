/*
 * Carries one interaction through processing: identifiers passed to the base F9Message, routing
 * numbers such as campaign, group and partition, and optional payloads for work items, IVR
 * dispositions and transfers, social profiles, text events and IVA data. Every constructor stamps
 * a correlation id from InteractionUtil.getISTaskId(); the rest is filled later through setters,
 * so a payload getter returns null until its setter runs. Mutable processing state (retry count,
 * priority, validation flag, IVR response state, script skip flag) lives on the same object, so
 * any code holding the same instance sees changes made through it.
 */
package com.syratec.interaction.model;

import com.syratec.foundation.logging.ILoggingInteractionContext;
import com.syratec.foundation.model.F9Message;
import com.syratec.interaction.model.ivr.IvrAgentTransfer;
import com.syratec.interaction.model.ivr.IvrDisposition;
import com.syratec.interaction.model.ivr.IvrIva;
import com.syratec.interaction.model.ivr.IvrResponseState;
import com.syratec.interaction.model.ivr.IvrSkillTransfer;
import com.syratec.interaction.processor.impl.ProcessorImpl;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.repo.model.SocialItemProfile;
import com.syratec.text.api.TextEvent;
import com.syratec.text.api.WorkItem;
import com.syratec.text.api.chatbot.ChatBotActionBody;

import org.json.JSONObject;

public class F9IntrxMessage extends F9Message implements ILoggingInteractionContext {

	/**
	 * Assigned in every constructor, so each instance has a value from creation; setCorrelationId
	 * can overwrite it.
	 */
	private String correlationId;
	
	/**
	 * Numeric ids default to -1 when no constructor or setter supplies them; groupId instead
	 * defaults to 0 and interactionType to an empty string.
	 */
	private long partitionId = -1;
	private long campaignId = -1;
	private long groupId = 0;
	private String interactionType = "";
	/**
	 * Boxed, but only ever assigned an int (the initial -1 or through setMediaType), so
	 * getMediaType does not return null.
	 */
	private Integer mediaType = -1;
	private long workedById = -1;
	private int messageType = -1;
	
	/**
	 * The payload references below stay null until their setters are called; no constructor fills
	 * them.
	 */
	private boolean isFinal = false;
	private String personId;
	/**
	 * Defaults to 0; unlike the ids it has no -1 marker.
	 */
	private long startTime;
	private String externalId;
	private WorkItem wiRequest;
	private IvrDisposition disposition;
	private IvrSkillTransfer skillTransfer;
	private IvrAgentTransfer agentTransfer;
	
	private SocialItemProfile siProfile;
	private TextEvent textEvent;
	// IVA related properties
	private IvrIva ivaData;
	private ChatBotActionBody ivaActionBody;
	// Generic IVR logic
	private JSONObject ivrResponseEntity;
	private int currentRetry = 0;
	/**
	 * Defaults to Priority.NONE rather than null.
	 */
	private ProcessorImpl.Priority priority = ProcessorImpl.Priority.NONE;
	private boolean isValidated = false;
	private IvrResponseState ivrState;
	
	private boolean skipScriptExecution = false;
	
	/**
	 * Leaves campaignId, partitionId and workedById at -1, groupId at 0 and interactionType empty,
	 * and passes no domain id to the base class.
	 */
	public F9IntrxMessage(long tenantId, String agentId, String interactionId) {
		super(tenantId, agentId, interactionId);
		this.setCorrelationId(InteractionUtil.getISTaskId());
	}
	
	public F9IntrxMessage(long tenantId, long domainId, String agentId, String interactionId) {
		super(tenantId, domainId, agentId, interactionId);
		this.setCorrelationId(InteractionUtil.getISTaskId());
	}

	/**
	 * The only constructor that sets routing fields directly; partitionId, mediaType and
	 * messageType still keep their -1 defaults.
	 */
	public F9IntrxMessage(long tenantId, long domainId, long campaignId, long groupId, String agentId, 
			String interactionId, String interactionType, long workedById) {
		super(tenantId, domainId, agentId, interactionId);
		this.setCorrelationId(InteractionUtil.getISTaskId());
		this.campaignId = campaignId;
		this.interactionType = interactionType;
		this.groupId = groupId;
		this.workedById = workedById;
	}
	
	/**
	 * Delegates to the eight-argument constructor with a mapping that is not one-to-one: the value
	 * of getFive9ProfileId becomes campaignId and getPersonId becomes agentId. The profile itself
	 * is not stored in siProfile, and personId stays null. A null siProfile throws
	 * NullPointerException on the first getter call.
	 */
	public F9IntrxMessage(SocialItemProfile siProfile, long five9DomainId) {
		this(siProfile.getTenantId(), five9DomainId, siProfile.getFive9ProfileId(), siProfile.getGroupId(), 
				siProfile.getPersonId(), siProfile.getInteractionId(), siProfile.getInteractionType(), 
				siProfile.getWorkedById());
	}

	/**
	 * Gets the ChatBotActionBody
	 * @return
	 */
	public ChatBotActionBody getIvaActionBody() {
		return ivaActionBody;
	}

	/**
	 * Sets the ChatBotActionBody
	 * @param ivaActionBody
	 */
	public void setIvaActionBody(ChatBotActionBody ivaActionBody) {
		this.ivaActionBody = ivaActionBody;
	}

	/**
	 * Gets the IvrIva data
	 * @return
	 */
	public IvrIva getIvaData() {
		return ivaData;
	}

	/**
	 * Sets the IvrIva data
	 * @param ivaData
	 */
	public void setIvaData(IvrIva ivaData) {
		this.ivaData = ivaData;
	}

	/**
	 * Gets the WorkedById
	 * @return
	 */
	public long getWorkedById() {
		return workedById;
	}

	/**
	 * Sets the Worked ByID
	 * @param workedById
	 */
	public void setWorkedById(long workedById) {
		this.workedById = workedById;
	}

	/**
	 * Gets the GroupID
	 * @return
	 */
	public long getGroupId() {
		return groupId;
	}

	/**
	 * Sets the GroupID
	 * @param groupId
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	/**
	 * Gets the PartitionID
	 * @return
	 */
	public long getPartitionId() {
		return partitionId;
	}

	/**
	 * Sets the PartitionID
	 * @param partitionId
	 */
	public void setPartitionId(long partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * Gets the Campaign ID
	 * @return
	 */
	public long getCampaignId() {
		return campaignId;
	}

	/**
	 * Sets the Campaign ID
	 * @param campaignId
	 */
	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	/**
	 * Gets the Interaction Type
	 * @return
	 */
	public String getInteractionSource() {
		return interactionType;
	}

	/**
	 * Sets the Interaction Type
	 * @param interactionType
	 */
	public void setInteractionSource(String interactionType) {
		this.interactionType = interactionType;
	}

	/**
	 * Gets the CorrelationId
	 *
	 * @return
	 */
	public String getCorrelationId() {
		return correlationId;
	}

	/**
	 * Sets the Correlation ID
	 *
	 * @param correlationId
	 */
	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	/**
	 * Gets person id
	 * 
	 * @return
	 */
	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	/**
	 * Gets mediaType
	 * 
	 * @return
	 */
	public Integer getMediaType() {
		return mediaType;
	}

	/**
	 * Sets mediaType
	 * 
	 * @param mediaType
	 */
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Sets the workItem request
	 * @param request
	 */
	public void setWorkItemRequest(WorkItem request) {
		this.wiRequest = request;
	}

	/**
	 * Gets the workItem request
	 * @return The workItem request
	 */
	public WorkItem getWorkItemRequest() {
		return this.wiRequest;
	}

	public IvrDisposition getDisposition() {
		return disposition;
	}

	public void setDisposition(IvrDisposition disposition) {
		this.disposition = disposition;
	}

	/**
	 * Gets the skill transfer information
	 * @return the skill transfer information
	 */
	public IvrSkillTransfer getSkillTransfer() {
		return this.skillTransfer;
	}

	/**
	 * Sets the skill transfer information
	 * @param skillTransfer The skill transfer information
	 */
	public void setSkillTransfer(IvrSkillTransfer skillTransfer) {
		this.skillTransfer = skillTransfer;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public SocialItemProfile getSocialItemProfile() {
		return siProfile;
	}

	public void setSocialItemProfile(SocialItemProfile siProfile) {
		this.siProfile = siProfile;
	}

	
	public TextEvent getTextEvent() {
		return textEvent;
	}

	
	public void setTextEvent(TextEvent textEvent) {
		this.textEvent = textEvent;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public String getInteractionType() {
		return getInteractionSource();
	}	

	/**
	 * Prints the core fields plus the work item, disposition, skill transfer, profile and text
	 * event payloads; agentTransfer, the IVA and generic IVR fields, retry count, priority,
	 * validation flag and skipScriptExecution are not included.
	 */
	@Override
	public String toString() {
		return "F9IntrxMessage [correlationId=" + correlationId 
				+ ", partitionId=" + partitionId
				+ ", campaignId=" + campaignId + ", groupId=" + groupId
				+ ", interactionType=" + interactionType + ", mediaType="
				+ mediaType + ", workedById=" + workedById + ", messageType="
				+ messageType + ", isFinal=" + isFinal + ", personId="
				+ personId + ", startTime=" + startTime + ", externalId="
				+ externalId + ", wiRequest=" + wiRequest + ", disposition="
				+ disposition + ", skillTransfer=" + skillTransfer 
				+ ", siProfile="
				+ siProfile + ", textEvent=" + textEvent + "]";
	}

	public IvrAgentTransfer getAgentTransfer() {
		return agentTransfer;
	}

	public void setAgentTransfer(IvrAgentTransfer agentTransfer) {
		this.agentTransfer = agentTransfer;
	}

	/**
	 * Stored by reference as given, with no parsing here.
	 */
	public JSONObject getIvrResponseEntity() {
		return ivrResponseEntity;
	}

	public void setIvrResponseEntity(JSONObject ivrResponseEntity) {
		this.ivrResponseEntity = ivrResponseEntity;
	}

	public int getCurrentRetry() {
		return currentRetry;
	}

	/**
	 * Adds one per call starting from 0; nothing here caps the count, sets it directly or resets
	 * it.
	 */
	public void incCurrentRetry() {
		this.currentRetry++;
	}

	public ProcessorImpl.Priority getPriority() {
		return priority;
	}

	public void setPriority(ProcessorImpl.Priority priority) {
		this.priority = priority;
	}

	public boolean isValidated() {
		return isValidated;
	}

	public void setValidated(boolean isValidated) {
		this.isValidated = isValidated;
	}

	/**
	 * Writes the ivrState field that getIvrState reads, despite the differing Iva and Ivr
	 * prefixes.
	 */
	public void setIvaState(IvrResponseState ivaState) {
		this.ivrState = ivaState;
	}

	public IvrResponseState getIvrState() {
		return ivrState;
	}

	public boolean isSkipScriptExecution() {
		return skipScriptExecution;
	}

	public void setSkipScriptExecution(boolean skipScriptExecution) {
		this.skipScriptExecution = skipScriptExecution;
	}
}
