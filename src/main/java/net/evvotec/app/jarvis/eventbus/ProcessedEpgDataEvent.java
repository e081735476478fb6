package net.evvotec.app.jarvis.eventbus;

import java.util.List;

import net.evvotec.app.jarvis.models.EpgModel;

/**
 * Posted by the single view once a programme list has been turned into EpgModels.
 */
public class ProcessedEpgDataEvent {
    private boolean success;
    private List<EpgModel> epgModelList;

    public ProcessedEpgDataEvent(boolean success, List<EpgModel> epgModelList) {
        this.success = success;
        this.epgModelList = epgModelList;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<EpgModel> getEpgModelList() {
        return epgModelList;
    }
}
