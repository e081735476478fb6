package net.evvotec.app.jarvis.reminder;

/**
 * Names the part of the app that asked for the reminder list, so the reply can be routed back.
 */
public enum GetReminderResponseTo {
    EpgService,
    ReminderScreen,
    ReminderUtils
}
