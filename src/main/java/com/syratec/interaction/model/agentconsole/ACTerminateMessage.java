/*
 * Describes an interaction that the IVR ended, for the agent console. A Header names the message
 * type, tenant and correlation, and a Body names the interaction, profile and disposition. There
 * are no top-level fields, so the interaction id lives only in the body; the test helper looks
 * there when a message lacks a top-level interactionId.
 */
package com.syratec.interaction.model.agentconsole;

import com.syratec.text.common.MessageType;

/**
 * Terminate message for an interaction that the IVR closed with a disposition. Header and body are
 * created up front, so getHeader and getBody never return null.
 */
public class ACTerminateMessage
{
    private Header header = new Header();
    private Body body = new Body();

    public Header getHeader()
    {
        return header;
    }

    public Body getBody()
    {
        return body;
    }

    public static class Header
    {
        private String correlationId;
        /**
         * The default type is taken from MessageType.IS_AC_TERMINATE_BY_IVR when the header is
         * constructed.
         */
        private int msgType = MessageType.IS_AC_TERMINATE_BY_IVR.getMsgId();
        private long tenantId;
        private String email;

        public String getCorrelationId()
        {
            return correlationId;
        }

        public void setCorrelationId(String correlationId)
        {
            this.correlationId = correlationId;
        }

        /**
         * No setter exists, so every header reports the terminate-by-IVR type; the IVA test checks
         * header.msgType against that type.
         */
        public int getMsgType()
        {
            return msgType;
        }

        public long getTenantId()
        {
            return tenantId;
        }

        public void setTenantId(long tenantId)
        {
            this.tenantId = tenantId;
        }

        public String getEmail()
        {
            return email;
        }

        public void setEmail(String email)
        {
            this.email = email;
        }
    }

    /**
     * The gone-session test expects dispositionId to be the closed-in-IVR disposition and chatBot
     * to be true.
     */
    public static class Body
    {
        private String interactionId;
        /**
         * profileId and dispositionId read 0 until set.
         */
        private long profileId;
        private long dispositionId;
        /**
         * Under bean naming, getIsUnifiedDisposition gives a property called isUnifiedDisposition,
         * while isChatBot gives chatBot; renaming either accessor changes the property name that
         * readers see.
         */
        private boolean isUnifiedDisposition;
        private boolean chatBot;

        public String getInteractionId()
        {
            return interactionId;
        }

        public void setInteractionId(String interactionId)
        {
            this.interactionId = interactionId;
        }

        public long getProfileId()
        {
            return profileId;
        }

        public void setProfileId(long profileId)
        {
            this.profileId = profileId;
        }

        public long getDispositionId()
        {
            return dispositionId;
        }

        public void setDispositionId(long dispositionId)
        {
            this.dispositionId = dispositionId;
        }

        public boolean getIsUnifiedDisposition()
        {
            return isUnifiedDisposition;
        }

        public void setIsUnifiedDisposition(boolean isUnifiedDisposition)
        {
            this.isUnifiedDisposition = isUnifiedDisposition;
        }

        public boolean isChatBot()
        {
            return chatBot;
        }

        public void setChatBot(boolean chatBot)
        {
            this.chatBot = chatBot;
        }
    }
}
