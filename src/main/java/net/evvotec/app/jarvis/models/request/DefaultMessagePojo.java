package net.evvotec.app.jarvis.models.request;

/**
 * Outcome of a reminder request: a status code (0 = ok) and a message.
 */
public class DefaultMessagePojo {
    private Integer msgCode;
    private String msgDesc;

    public DefaultMessagePojo() {
    }

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }
}
