package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.EpgChannelPojo;

/**
 * Posted by EpgService with the channel list reply; the pojo is null on failure.
 */
public class GetChannelEvent {
    private boolean success;
    private EpgChannelPojo epgChannelPojo;

    public GetChannelEvent(boolean success, EpgChannelPojo epgChannelPojo) {
        this.success = success;
        this.epgChannelPojo = epgChannelPojo;
    }

    public boolean isSuccess() {
        return success;
    }

    public EpgChannelPojo getEpgChannelPojo() {
        return epgChannelPojo;
    }
}
