package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.ReminderPojo;

/**
 * Posted by ReminderManager with the member's reminders; the pojo is null on failure.
 */
public class GetReminderEvent {
    private boolean success;
    private ReminderPojo reminderPojo;

    public GetReminderEvent(boolean success, ReminderPojo reminderPojo) {
        this.success = success;
        this.reminderPojo = reminderPojo;
    }

    public boolean isSuccess() {
        return success;
    }

    public ReminderPojo getReminderPojo() {
        return reminderPojo;
    }
}
