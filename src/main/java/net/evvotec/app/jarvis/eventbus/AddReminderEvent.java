package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.request.DefaultMessagePojo;

/**
 * Posted by ReminderManager when an add-reminder request has been answered.
 */
public class AddReminderEvent extends ReminderChangeEvent {
    public AddReminderEvent(boolean success, DefaultMessagePojo defaultMessagePojo, int channelId, long programId,
            String programName, int rowIndex, int dateSelectedIndex) {
        super(success, defaultMessagePojo, channelId, programId, programName, rowIndex, dateSelectedIndex);
    }
}
