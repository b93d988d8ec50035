/*
 * A generic message that adds a correlation id and a typed request body of type T to the base
 * F9Message fields. Both constructors assign the correlation id from
 * InteractionUtil.getISTaskId(); the second passes -1 as tenant id. getExternalId and getMediaType
 * always return null here.
 */
package com.syratec.interaction.model;

import com.syratec.foundation.logging.ILoggingInteractionContext;
import com.syratec.foundation.model.F9Message;
import com.syratec.interaction.util.InteractionUtil;

public class F9ActionMessage<T> extends F9Message implements ILoggingInteractionContext {

	private String correlationId;
	private T requestBody;
	
	public F9ActionMessage(long tenantId, long domainId, String agentId, String interactionId) {
		super(tenantId, domainId, agentId, interactionId);
		this.setCorrelationId(InteractionUtil.getISTaskId());
	}
	
	public F9ActionMessage(Long domainId, String agentId, String interactionId) {
		super(-1L, domainId, agentId, interactionId);
		this.setCorrelationId(InteractionUtil.getISTaskId());
	}
	
	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public T getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(T requestBody) {
		this.requestBody = requestBody;
	}
	
	public String getExternalId() {
		return null;
	}
	
	public Integer getMediaType() {
		return null;
	}
}
