package net.evvotec.app.dltvelearning;

import net.evvotec.app.dltvelearning.adapter.CommentAdapter;

/**
 * What a comment tab needs from its host activity: the video whose comments it shows, the shared
 * comment adapter, loading of older comments and sending a new comment.
 */
public interface CommentTabInterface {
    long getCurrentVideoId();

    CommentAdapter getCommentAdapter();

    void getOlderComment();

    boolean sendCommentMessage(String message, int type);
}
