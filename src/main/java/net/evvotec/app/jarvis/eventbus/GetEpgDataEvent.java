package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.EpgDataPojo;

/**
 * Posted by EpgService with the programme list of one channel; the pojo is null on failure.
 */
public class GetEpgDataEvent {
    private boolean success;
    private EpgDataPojo epgDataPojo;

    public GetEpgDataEvent(boolean success, EpgDataPojo epgDataPojo) {
        this.success = success;
        this.epgDataPojo = epgDataPojo;
    }

    public boolean isSuccess() {
        return success;
    }

    public EpgDataPojo getEpgDataPojo() {
        return epgDataPojo;
    }
}
