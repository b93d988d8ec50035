/*
 * Carries one interaction to the agent console as a top-level set of fields plus a nested Header
 * and Body, all plain get/set properties with no logic of their own. Callers set the top-level
 * fields, then fill the objects that getHeader and getBody return. Several values appear at two
 * levels: tenantId and msgType at the top and in Header, interactionId and groupId at the top and
 * in Body, and userId in both Header and Body. Each copy is set on its own, so setting one never
 * changes the other. Tests read the top-level interactionId and groupId and the body's botAction,
 * ivaData and ivrState from the queued JSON.
 */
package com.syratec.interaction.model.agentconsole;

import com.syratec.interaction.model.ivr.IvrAgentTransfer;
import com.syratec.interaction.model.ivr.IvrIva;
import com.syratec.interaction.model.ivr.IvrResponseState;

import java.util.Map;

/**
 * Interaction message for the agent console. Header and body are created at construction, so
 * getHeader and getBody never return null and callers fill in the returned objects directly.
 */
public class ACInteractionMessage
{
    /**
     * The queue helper in the test base reads this top-level interactionId first and looks in
     * body.interactionId only when the top level has none.
     */
    private String correlationId;
    private String interactionId;
    /**
     * Primitive ids such as groupId and tenantId read 0 until set, so an unset value cannot be
     * told from an explicit 0.
     */
    private long groupId;
    private long tenantId;
    /**
     * Separate from Header.msgType; this class never copies one into the other.
     */
    private int msgType;
    /**
     * There is no setter, so a message keeps one Header and one Body for life, and filling them
     * from two places writes to the same objects.
     */
    private Header header = new Header();
    private Body body = new Body();

    public String getCorrelationId()
    {
        return correlationId;
    }

    public void setCorrelationId(String correlationId)
    {
        this.correlationId = correlationId;
    }

    public String getInteractionId()
    {
        return interactionId;
    }

    public void setInteractionId(String interactionId)
    {
        this.interactionId = interactionId;
    }

    public long getGroupId()
    {
        return groupId;
    }

    public void setGroupId(long groupId)
    {
        this.groupId = groupId;
    }

    public long getTenantId()
    {
        return tenantId;
    }

    public void setTenantId(long tenantId)
    {
        this.tenantId = tenantId;
    }

    public int getMsgType()
    {
        return msgType;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    public Header getHeader()
    {
        return header;
    }

    public Body getBody()
    {
        return body;
    }

    /**
     * ivrAgentTransfer stays null unless a caller sets it.
     */
    public static class Header
    {
        private long tenantId;
        private String email;
        private IvrAgentTransfer ivrAgentTransfer;
        private long userId;
        private int msgType;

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

        public IvrAgentTransfer getIvrAgentTransfer()
        {
            return ivrAgentTransfer;
        }

        public void setIvrAgentTransfer(IvrAgentTransfer ivrAgentTransfer)
        {
            this.ivrAgentTransfer = ivrAgentTransfer;
        }

        public long getUserId()
        {
            return userId;
        }

        public void setUserId(long userId)
        {
            this.userId = userId;
        }

        public int getMsgType()
        {
            return msgType;
        }

        public void setMsgType(int msgType)
        {
            this.msgType = msgType;
        }
    }

    /**
     * The IVA test expects botAction false while the chat is held at an iva module and true once
     * it is escalated, with ivaData carrying the sendVariable text and ivrState carrying the
     * returnVariable.
     */
    public static class Body
    {
        private boolean botAction;
        /**
         * The setters store the caller's Map itself rather than a copy, so later changes to that
         * Map show in the message; contactData and variables are null until set.
         */
        private Map<String, Object> contactData;
        private String interactionId;
        private long groupId;
        private long userId;
        private String msgSource;
        private Map<String, Object> variables;
        /**
         * ivaData and ivrState are null unless the IVR step that builds the message sets them.
         */
        private IvrIva ivaData;
        private IvrResponseState ivrState;

        public boolean isBotAction()
        {
            return botAction;
        }

        public void setBotAction(boolean botAction)
        {
            this.botAction = botAction;
        }

        public Map<String, Object> getContactData()
        {
            return contactData;
        }

        public void setContactData(Map<String, Object> contactData)
        {
            this.contactData = contactData;
        }

        public String getInteractionId()
        {
            return interactionId;
        }

        public void setInteractionId(String interactionId)
        {
            this.interactionId = interactionId;
        }

        public long getGroupId()
        {
            return groupId;
        }

        public void setGroupId(long groupId)
        {
            this.groupId = groupId;
        }

        public long getUserId()
        {
            return userId;
        }

        public void setUserId(long userId)
        {
            this.userId = userId;
        }

        public String getMsgSource()
        {
            return msgSource;
        }

        public void setMsgSource(String msgSource)
        {
            this.msgSource = msgSource;
        }

        public Map<String, Object> getVariables()
        {
            return variables;
        }

        public void setVariables(Map<String, Object> variables)
        {
            this.variables = variables;
        }

        public IvrIva getIvaData()
        {
            return ivaData;
        }

        public void setIvaData(IvrIva ivaData)
        {
            this.ivaData = ivaData;
        }

        public IvrResponseState getIvrState()
        {
            return ivrState;
        }

        public void setIvrState(IvrResponseState ivrState)
        {
            this.ivrState = ivrState;
        }
    }
}
