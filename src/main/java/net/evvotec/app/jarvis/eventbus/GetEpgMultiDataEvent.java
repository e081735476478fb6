package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.EpgDataPojo;

/**
 * Posted by EpgService with the programme list of one grid row; channelIndex names the row that
 * asked and startDate the date asked for, so replies arriving in any order can be matched. The pojo
 * is null on failure.
 */
public class GetEpgMultiDataEvent {
    private boolean success;
    private EpgDataPojo epgDataPojo;
    private int channelIndex;
    private String startDate;

    public GetEpgMultiDataEvent(boolean success, EpgDataPojo epgDataPojo, int channelIndex, String startDate) {
        this.success = success;
        this.epgDataPojo = epgDataPojo;
        this.channelIndex = channelIndex;
        this.startDate = startDate;
    }

    public boolean isSuccess() {
        return success;
    }

    public EpgDataPojo getEpgDataPojo() {
        return epgDataPojo;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public String getStartDate() {
        return startDate;
    }
}
