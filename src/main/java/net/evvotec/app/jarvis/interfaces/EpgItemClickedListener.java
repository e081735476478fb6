package net.evvotec.app.jarvis.interfaces;

import net.evvotec.app.jarvis.models.EpgModel;

/**
 * Told when a programme is tapped in one of the TV guide views.
 */
public interface EpgItemClickedListener {
    void onEpgItemClicked(String channelName, String epgName, EpgModel epgModel, Boolean canReminder, int position);
}
