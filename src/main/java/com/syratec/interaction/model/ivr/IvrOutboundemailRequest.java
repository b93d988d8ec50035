package com.syratec.interaction.model.ivr;

/**
 * Body sent to the outbound email service for an auto-reply, with subject and body already decoded.
 */
public class IvrOutboundemailRequest {
    private String subject;
    private String body;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
