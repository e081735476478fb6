package net.evvotec.app.jarvis.models;

import java.util.List;

/**
 * The member's reminders as ReminderManager hands them out: a status code (0 = ok) and one
 * EpgModel per reminder.
 */
public class ReminderPojo {
    private Integer msgCode;
    private List<EpgModel> epgModels;

    public ReminderPojo() {
    }

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public List<EpgModel> getEpgModels() {
        return epgModels;
    }

    public void setEpgModels(List<EpgModel> epgModels) {
        this.epgModels = epgModels;
    }
}
