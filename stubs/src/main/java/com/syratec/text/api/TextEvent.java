package com.syratec.text.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.syratec.text.common.MessageType;

import java.util.LinkedHashMap;

/**
 * Stand-in for the outside text library's event (not served by any registry). Its JSON names the
 * body's type in "bodyType", so a reader gets the body back as the class it was sent as; a body
 * without that name reads as a map. The event type travels as its int id.
 */
public class TextEvent<T> {
    private long domainId;
    private String interactionId;
    private String userId;
    private String correlationId;
    @JsonProperty
    private int eventType;
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "bodyType", defaultImpl = LinkedHashMap.class)
    @JsonSubTypes({@JsonSubTypes.Type(InteractionBody.class), @JsonSubTypes.Type(OfferBody.class),
            @JsonSubTypes.Type(StatusCheckBody.class)})
    private T body;

    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public int getEventType() {
        return eventType;
    }

    @JsonIgnore
    public void setEventType(MessageType eventType) {
        this.eventType = eventType.getMsgId();
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
