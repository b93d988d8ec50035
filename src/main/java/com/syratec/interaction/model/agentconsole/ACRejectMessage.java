/*
 * Holds a reject message split into a Header (correlation id, message type, tenant, user) and a
 * Body (interaction id and an int reason). Both parts are public fields created with the message,
 * so callers can set values on them straight away.
 */
package com.syratec.interaction.model.agentconsole;

public class ACRejectMessage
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
         * Returns the long user id as text, or "0" when it was never set.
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
         * This default message type stays in force unless setMsgType replaces it.
         */
        private int msgType = 19502;    //TODO make a proper enum class if needed.
        private long tenantId;
        private long userId;
    }

    public static class Body
    {
        private String interactionId;
        /**
         * The reason is a plain int with no range checks, and it is 0 if setReason is never
         * called.
         */
        private int reason;

        public String getInteractionId()
        {
            return interactionId;
        }

        public void setInteractionId(String interactionId)
        {
            this.interactionId = interactionId;
        }

        public int getReason()
        {
            return reason;
        }

        public void setReason(int reason)
        {
            this.reason = reason;
        }
    }
}
