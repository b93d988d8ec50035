package com.syratec.interaction.model.ivr;

/**
 * Email auto-reply of a play module. Subject and body are kept as the IVR sent them, Base64-encoded.
 */
public class IvrPlay {
    private String emailSubject;
    private String emailBody;

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }
}
