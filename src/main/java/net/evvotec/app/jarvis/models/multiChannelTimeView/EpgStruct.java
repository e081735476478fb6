package net.evvotec.app.jarvis.models.multiChannelTimeView;

import net.evvotec.app.jarvis.models.EpgDataPojo;

/**
 * One programme of a grid row: its id, name and "yyyy-MM-dd HH:mm:ss" start and stop, plus the
 * server record it came from.
 */
public class EpgStruct {
    public int programId;
    public String programName;
    public String startDate;
    public String stopDate;
    public EpgDataPojo.EpgData data;

    public EpgStruct(int programId, String programName, String startDate, String stopDate) {
        this.programId = programId;
        this.programName = programName;
        this.startDate = startDate;
        this.stopDate = stopDate;
    }
}
