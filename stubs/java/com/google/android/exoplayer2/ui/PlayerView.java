// Stand-in for ExoPlayer r2.7 ui.PlayerView (not served here): a FrameLayout holding the content
// frame (an AspectRatioFrameLayout with the app's id "exo_content_frame") with the video surface
// (a TextureView, the surface type the project's player uses) and the subtitle view, and an overlay
// frame on top. The content frame follows the player's video size.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final TextureView surfaceView;
    private final SubtitleView subtitleView;
    private final FrameLayout overlayFrameLayout;
    private final SimpleExoPlayer.VideoListener videoListener;

    private Player player;
    private PlaybackPreparer playbackPreparer;
    private PlayerControlView.VisibilityListener controllerVisibilityListener;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds its views in code and ignores attrs, unlike the library, which inflates a layout,
     * reads XML options such as resize_mode, and adds controller, shutter and artwork views.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentFrame = new AspectRatioFrameLayout(context);
        int contentFrameId = context.getResources().getIdentifier("exo_content_frame", "id", context.getPackageName());
        if (contentFrameId != 0) {
            contentFrame.setId(contentFrameId);
        }
        addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView = new TextureView(context);
        contentFrame.addView(surfaceView, 0, matchParent);
        subtitleView = new SubtitleView(context);
        contentFrame.addView(subtitleView, matchParent);
        overlayFrameLayout = new FrameLayout(context);
        addView(overlayFrameLayout, matchParent);

        videoListener = new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                           float pixelWidthHeightRatio) {
                contentFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            }

            @Override
            public void onRenderedFirstFrame() {
            }
        };
    }

    /**
     * Only moves the size listener; unlike the library, it attaches neither its surface nor its
     * subtitle output to the player.
     */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) this.player).removeVideoListener(videoListener);
        }
        this.player = player;
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).addVideoListener(videoListener);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    /**
     * Kept but never used, unlike the library, which passes it to the controller.
     */
    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }
}
