package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.RecommendPojo;

/**
 * Posted by EpgService with the recommended programmes; the pojo is null on failure.
 */
public class GetRecommendEvent {
    private boolean success;
    private RecommendPojo recommendPojo;

    public GetRecommendEvent(boolean success, RecommendPojo recommendPojo) {
        this.success = success;
        this.recommendPojo = recommendPojo;
    }

    public boolean isSuccess() {
        return success;
    }

    public RecommendPojo getRecommendPojo() {
        return recommendPojo;
    }
}
