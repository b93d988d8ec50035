package com.syratec.text.common;

/**
 * Stand-in for the outside text library's message and event types (not served by any registry).
 * fromMsgId gives null for an id it does not know.
 */
public enum MessageType {
    MSG_CHAT_CLIENT_REQUEST(1101),
    MSG_OFFER_CHERRY_PICKING_INTERACTION(1102),
    MSG_OFFER_CHERRY_PICKING_ONLINE(1103),
    MSG_OFFER_CHERRY_PICKING_OFFLINE(1104),
    MSG_AGENT_SET_DISPOSITION(1105),
    IS_AC_TERMINATE_BY_IVR(1201),
    IS_SFGW_ASSIGN_INTERACTION(2001),
    IS_SFGW_OFFER_INTERACTION(2002),
    IS_SFGW_WITHDRAW_INTERACTION(2003),
    IS_SFGW_STATUS_CHECK_REQUEST(2004),
    SFGW_IS_AC_NEW_INTERACTION(3001),
    SFGW_IS_AC_ACCEPT_INTERACTION(3002),
    SFGW_IS_AC_REJECT_INTERACTION(3003),
    SFGW_IS_AC_DISPOSE_INTERACTION(3004),
    SFGW_IS_AC_END_INTERACTION(3005),
    SFGW_IS_AC_TRANSFER_TO_AGENT(3006),
    SFGW_IS_AC_TRANSFER_TO_CAMPAIGN(3007),
    SFGW_IS_AC_STATUS_CHECK_RESPONSE(3008);

    private final int msgId;

    MessageType(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgId() {
        return msgId;
    }

    public static MessageType fromMsgId(int msgId) {
        for (MessageType type : values()) {
            if (type.msgId == msgId) {
                return type;
            }
        }
        return null;
    }
}
