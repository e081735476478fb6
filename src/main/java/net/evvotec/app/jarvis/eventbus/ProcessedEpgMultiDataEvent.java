/*
 * Carries one prepared grid row from the grid view to its subscribers: the success flag, the row's
 * display lists and the row index, so rows finishing in any order land in the right place.
 */
package net.evvotec.app.jarvis.eventbus;

import java.util.List;

import net.evvotec.app.jarvis.models.multiChannelTimeView.ChannelItemInfo;
import net.evvotec.app.jarvis.models.multiChannelTimeView.EpgStruct;

/**
 * Posted by the grid view once the programme list of one row has been prepared for display.
 */
public class ProcessedEpgMultiDataEvent {
    private boolean success;
    private List<EpgStruct> epgStructList;
    private List<ChannelItemInfo> channelItemInfoList;
    /**
     * Index of the grid row this result belongs to.
     */
    private int channelIndex;

    public ProcessedEpgMultiDataEvent(boolean success, List<EpgStruct> epgStructList,
                                      List<ChannelItemInfo> channelItemInfoList, int channelIndex) {
        this.success = success;
        this.epgStructList = epgStructList;
        this.channelItemInfoList = channelItemInfoList;
        this.channelIndex = channelIndex;
    }

    /**
     * For a failed row: no lists.
     */
    public ProcessedEpgMultiDataEvent(boolean success, int channelIndex) {
        // Both lists are null here, so getChannelItemInfoList returns null for events built this
        // way, even when success is true.
        this(success, null, null, channelIndex);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ChannelItemInfo> getChannelItemInfoList() {
        return channelItemInfoList;
    }

    public int getChannelIndex() {
        return channelIndex;
    }
}
