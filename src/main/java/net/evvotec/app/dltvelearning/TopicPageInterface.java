/*
 * Calls a topic page's host makes: toggle or close the fullscreen comment panel, refresh related
 * videos for a programme, and load a video with its live, auto-refresh and quality settings.
 */
package net.evvotec.app.dltvelearning;

import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel;
import net.evvotec.app.dltvelearning.webapi.datamodel.Video;

interface TopicPageInterface {
    void toggleFullscreenCommentPanel();

    void closeFullscreenCommentPanel();
    void updateRelateVideo(ProgramListModel program,
                           Video currentLogId,
                           boolean preSchool);
    void loadVideo(long config_enum, String videoUrl, boolean isLive, boolean autoRefresh, String qualityId, String name);
}
