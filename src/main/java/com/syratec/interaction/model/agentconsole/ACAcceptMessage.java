/*
 * Holds a two-part accept message: a Header with routing data (correlation id, message type,
 * tenant, user) and a Body with the interaction details. Both parts are created with the message
 * and have no setters, so they stay in place for its life and callers fill fields through
 * getHeader() and getBody(). Several numeric fields are stored as numbers but read back as
 * strings.
 */
package com.syratec.interaction.model.agentconsole;

public class ACAcceptMessage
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

    /**
     * Header fields start at zero or null, except msgType, so a message built without setters
     * still carries its default type.
     */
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
         * The id is stored as a long but returned as text, so an unset user reads as "0", never
         * null.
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
         * This is the default message type, used unless setMsgType is called.
         */
        private int msgType = 1102;    //TODO make a proper enum class if needed.
        private long tenantId;
        private long userId;
    }

    public static class Body
    {
        private String interactionId;
        private long profileId;
        private long mediaType;
        private int type;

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

        /**
         * Like getType, this converts the stored number to text, so an unset value yields "0".
         */
        public String getMediaType()
        {
            return String.valueOf(mediaType);
        }

        public void setMediaType(long mediaType)
        {
            this.mediaType = mediaType;
        }

        public String getType()
        {
            return String.valueOf(type);
        }

        public void setType(int type)
        {
            this.type = type;
        }
    }
}
