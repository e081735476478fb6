/*
 * Shared state of the add- and delete-reminder answers: the success flag, the server's message,
 * and which programme, grid row and selected date the request was for. Subclasses only pick the
 * event type, and all values are fixed at construction.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.request.DefaultMessagePojo;

/**
 * What ReminderManager posts when an add- or delete-reminder request has been answered.
 */
public abstract class ReminderChangeEvent {
    private boolean success;
    private DefaultMessagePojo defaultMessagePojo;
    private int channelId;
    /**
     * Programme ids are long, unlike the int channel id.
     */
    private long programId;
    private String programName;
    private int rowIndex;
    private int dateSelectedIndex;

    /**
     * Abstract with a protected constructor, so each event is created through a subclass that
     * passes its values straight through.
     */
    protected ReminderChangeEvent(boolean success, DefaultMessagePojo defaultMessagePojo, int channelId, long programId,
                                  String programName, int rowIndex, int dateSelectedIndex) {
        this.success = success;
        this.defaultMessagePojo = defaultMessagePojo;
        this.channelId = channelId;
        this.programId = programId;
        this.programName = programName;
        this.rowIndex = rowIndex;
        this.dateSelectedIndex = dateSelectedIndex;
    }

    public boolean isSuccess() {
        return success;
    }

    public DefaultMessagePojo getDefaultMessagePojo() {
        return defaultMessagePojo;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }
}
