/*
 * Holds a disposition message as a Header (correlation id, message type, tenant, user) and a Body
 * (interaction id, disposition id, close flag). Unlike the accept message, header and body are
 * public fields, so callers can read or replace them directly; both start as new empty instances.
 */
package com.syratec.interaction.model.agentconsole;

import com.syratec.text.common.MessageType;

public class ACDispositionMessage
{
    public Header header = new Header();
    public Body body = new Body();

    public static class Header
    {
        private String correlationId;

        public String getCorrelationId()
        {
            return correlationId;
        }

        public void setCorrelationId(String correlationId)
        {
            this.correlationId = correlationId;
        }

        public int getMsgType()
        {
            return msgType;
        }

        public void setMsgType(int msgType)
        {
            this.msgType = msgType;
        }

        public long getTenantId()
        {
            return tenantId;
        }

        public void setTenantId(long tenantId)
        {
            this.tenantId = tenantId;
        }

        /**
         * Returns the long id as text, or "0" when it was never set.
         */
        public String getUserId()
        {
            return String.valueOf(userId);
        }

        public void setUserId(long userId)
        {
            this.userId = userId;
        }

        /**
         * The default type comes from the shared MessageType enum, so a disposition message has
         * the right type without a call to setMsgType.
         */
        private int msgType=MessageType.MSG_AGENT_SET_DISPOSITION.getMsgId();
        private long tenantId;
        private long userId;
    }

    public static class Body
    {
        private String interactionId;
        private String dispositionId;
        /**
         * The flag is kept as an int rather than a boolean and is 0 until setIsClose is called.
         */
        private int isClose;

        public String getInteractionId()
        {
            return interactionId;
        }

        public void setInteractionId(String interactionId)
        {
            this.interactionId = interactionId;
        }

        public String getDispositionId()
        {
            return dispositionId;
        }

        public void setDispositionId(String dispositionId)
        {
            this.dispositionId = dispositionId;
        }

        public int getIsClose()
        {
            return isClose;
        }

        public void setIsClose(int isClose)
        {
            this.isClose = isClose;
        }
    }

}
