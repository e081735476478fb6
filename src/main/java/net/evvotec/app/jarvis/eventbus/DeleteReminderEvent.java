/*
 * Reports the answer to a delete-reminder request; it carries the same fields as the add event, so
 * subscribers tell the two apart only by type.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.request.DefaultMessagePojo;

/**
 * Posted by ReminderManager when a delete-reminder request has been answered.
 */
public class DeleteReminderEvent extends ReminderChangeEvent {
    public DeleteReminderEvent(boolean success, DefaultMessagePojo defaultMessagePojo, int channelId, long programId,
            String programName, int rowIndex, int dateSelectedIndex) {
        super(success, defaultMessagePojo, channelId, programId, programName, rowIndex, dateSelectedIndex);
    }
}
