/*
 * Holds an end message: a Header with correlation id, message type, tenant and user, and a Body
 * carrying only the interaction id. Header and body are public fields that start as empty
 * instances, so callers can fill them in place or swap them out.
 */
package com.syratec.interaction.model.agentconsole;

import com.syratec.text.common.MessageType;

public class ACEndMessage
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
         * Converts the stored long to text, so an unset user gives "0".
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
         * Starts with the end interaction type, so an end message is routed as an end even when
         * setMsgType is never called.
         */
        private int msgType = MessageType.SFGW_IS_AC_END_INTERACTION.getMsgId();
        private long tenantId;
        private long userId;
    }

    /**
     * Carries only the interaction id, which stays null until setInteractionId is called.
     */
    public static class Body
    {
        private String interactionId;

        public String getInteractionId()
        {
            return interactionId;
        }

        public void setInteractionId(String interactionId)
        {
            this.interactionId = interactionId;
        }
    }

}
