/*
 * Holds one chat message: its text, a received-time string, a sent-time string, and a type that
 * the two constants name as received or sent. The constructor takes the type first, then the
 * content, the received time and the sent time. Every field has a plain getter and setter, and
 * none of them checks its value, so any field may be null.
 */
package cny.sency.com.senayancity.Message;

public class ChatAppMsgDTO {
    public static final String MSG_TYPE_RECEIVED = "MSG_TYPE_RECEIVED";
    public static final String MSG_TYPE_SENT = "MSG_TYPE_SENT";

    private String msgContent;
    private String msgtimerec;
    private String msgtimesend;
    private String msgType;

    public ChatAppMsgDTO(String msgType, String msgContent, String msgtimerec, String msgtimesend) {
        this.msgContent = msgContent;
        this.msgtimerec = msgtimerec;
        this.msgtimesend = msgtimesend;
        this.msgType = msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgtimerec() {
        return msgtimerec;
    }

    public void setMsgtimerec(String msgtimerec) {
        this.msgtimerec = msgtimerec;
    }

    public String getMsgtimesend() {
        return msgtimesend;
    }

    public void setMsgtimesend(String msgtimesend) {
        this.msgtimesend = msgtimesend;
    }
}
