/*
 * Drives an overlay of video playback controls on top of a player that implements
 * CustomMediaPlayerControl. setAnchorView inflates the control layout and binds its buttons, seek
 * bar and time labels; setMediaPlayer connects the player, and show attaches the controller to the
 * bottom of the anchor. A weakly referenced Handler runs two messages: message 2 refreshes
 * progress about once a second, and message 1 hides the controller after a timeout. Clicks, key
 * presses and touches forward commands to the player and restart the hide timer. Progress labels
 * change by mode: a plain elapsed/total time, a live label, or a negative offset from the live
 * edge in the time-shift modes.
 */
package net.evvotec.lib.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import net.evvotec.lib.media.util.DeviceUtils;
import net.evvotec.lib.media.util.EpisodeHolder;

/**
 * Most methods return early while the player or the bound child views are still null. A working
 * order is setAnchorView, then setMediaPlayer, then show.
 */
public class CustomVideoControllerView extends FrameLayout {
	/**
	 * Message 2 is the progress tick and message 1 is the auto-hide timeout; show, hide and the
	 * seek listener post and remove them.
	 */
	private static class ControllerHandler extends Handler {

		/**
		 * Held weakly, so messages still waiting in the queue do not keep a detached controller
		 * alive.
		 */
		private final WeakReference<CustomVideoControllerView> viewRef;

		ControllerHandler(CustomVideoControllerView view) {
			viewRef = new WeakReference<>(view);
		}

		public void handleMessage(Message msg) {
			CustomVideoControllerView view = viewRef.get();
			if ((view == null) || (view.mediaPlayer == null))
				return;
			switch (msg.what) {
				// The tick reposts itself only while the controller is showing, the user is not
				// dragging, and the player is playing. Otherwise it stops until show or a seek
				// release sends a new one.
				case 2:
					int position = view.setProgress();
					if ((view.userSeeking) || (!view.showing)
							|| (!view.mediaPlayer.isPlaying()))
						return;
					// Aligns the next tick to the next whole second of playback: at position 12345
					// ms it waits 655 ms.
					sendMessageDelayed(obtainMessage(2), 1000 - position % 1000);
					return;
				// After hiding, the player gets onControllerTimeout so it can react to the
				// controls going away.
				case 1:
					view.hide();
					if (view.mediaPlayer != null) {
						view.mediaPlayer.onControllerTimeout();
					}
					return;
			}
		}
	}

	/**
	 * Adds mode flags and UI toggles to the platform MediaPlayerControl; the controller reads
	 * these flags to choose which labels and controls to show.
	 */
	public static abstract interface CustomMediaPlayerControl extends MediaController.MediaPlayerControl {

		public abstract EpisodeHolder getEpisodeHolder();

		boolean isConfigControlShown();

		boolean isFullScreen();

		public abstract boolean isStandalonePlayer();

		public abstract boolean isUseAdsVideoMode();

		public abstract boolean isUseChromelessMode();

		public abstract boolean isUseLiveOnly();

		public abstract boolean isUseMinimalMode();

		public abstract boolean isUseTimeShiftOfDOPA();

		public abstract boolean isUseTimeShiftOfMCB();

		public abstract boolean isUseTimeShiftOfVLB();

		public abstract void onControllerTimeout();

		public abstract void stop();

		public abstract void toggleConfigControl();

		void toggleFullScreen();

		public abstract void toggleVolumeControl();
	}

	/**
	 * Default auto-hide delay in milliseconds, used after most interactions.
	 */
	private static final int sDefaultTimeout = 3000;
	private Context context;
	private ViewGroup anchorView;
	private View controllerView;
	private ImageButton pauseButton;
	private ImageButton fullscreenButton;
	private ImageButton volumeButton;
	private ImageButton configButton;
	private SeekBar progressBar;
	private LinearLayout buttonBar;
	private TextView currentTimeLabel;
	private TextView durationLabel;
	private TextView separatorLabel;
	private Formatter formatter;
	private StringBuilder formatBuilder;
	/**
	 * Stays null until setMediaPlayer; handlers, listeners and show all check it first.
	 */
	private CustomMediaPlayerControl mediaPlayer;
	/**
	 * True only between a successful attach in show(int) and the next hide.
	 */
	private boolean showing;
	/**
	 * Set while the seek thumb is being dragged, so setProgress and the tick do not move the bar
	 * under the finger.
	 */
	private boolean userSeeking;
	/**
	 * Last user-chosen bar value from 0 to 1000, kept so the MCB time-shift mode can seek only
	 * when the drag is released.
	 */
	private int pendingSeekProgress = 0;

	private Handler messageHandler = new ControllerHandler(this);

	/**
	 * Toggles playback and restarts the three-second hide timer, so the controls stay up after a
	 * tap.
	 */
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			togglePlayPause();
			show(sDefaultTimeout);
		}
	};

	private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			toggleFullScreen2();
			show(sDefaultTimeout);
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// The bar runs from 0 to 1000, so its value is mapped to milliseconds of the player
		// duration. Only changes made by the user act on playback; minimal and ads modes ignore
		// dragging.
		public void onProgressChanged(SeekBar seekBar, int seekBarProgress, boolean seekBarInt) {
			if (mediaPlayer == null)
				return;
			if ((mediaPlayer.isUseMinimalMode()) || (mediaPlayer.isUseAdsVideoMode()))
				return;
			if (!seekBarInt) { // fromUser
				return;
			}
			long duration = mediaPlayer.getDuration();
			// For a 600000 ms duration and bar value 250, this gives 150000 ms, shown as 02:30 in
			// normal mode.
			long newPosition = (duration * seekBarProgress) / 1000L;
			pendingSeekProgress = seekBarProgress;
			// Outside MCB time-shift the player seeks on every change while dragging. MCB only
			// updates the label here, as the live label or minus the distance to the end, and
			// seeks on release.
			if (!mediaPlayer.isUseTimeShiftOfMCB()) {
				mediaPlayer.seekTo((int) newPosition);
			} else {
				if (newPosition == duration) {
					currentTimeLabel.setText(R.string.title_seekbar_live);
				} else {
					currentTimeLabel.setText(String.format(Locale.US, "-%s", formatTime(duration - newPosition)));
				}
			}
			// VLB and DOPA time-shift both relabel and seek immediately, showing the offset from
			// the live edge instead of an elapsed time.
			if ((mediaPlayer.isUseTimeShiftOfVLB()) || (mediaPlayer.isUseTimeShiftOfDOPA())) {
				if (newPosition == duration) {
					currentTimeLabel.setText(R.string.title_seekbar_live);
				} else {
					currentTimeLabel.setText(String.format(Locale.US, "-%s", formatTime(duration - newPosition)));
				}
				mediaPlayer.seekTo((int) newPosition);
			}
			// Only the normal mode shows the separator and total duration; every time-shift mode
			// hides them.
			if (currentTimeLabel != null) {
				if ((!mediaPlayer.isUseTimeShiftOfMCB()) && (!mediaPlayer.isUseTimeShiftOfVLB())
						&& (!mediaPlayer.isUseTimeShiftOfDOPA())) {
					separatorLabel.setVisibility(View.VISIBLE);
					durationLabel.setVisibility(View.VISIBLE);
					currentTimeLabel.setText(formatTime((int) newPosition));
				} else {
					separatorLabel.setVisibility(View.GONE);
					durationLabel.setVisibility(View.GONE);
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// A one-hour timeout keeps the controls visible for the whole drag, and the tick is
			// stopped so it cannot overwrite the thumb position.
			show(3600000);
			userSeeking = true;
			messageHandler.removeMessages(2);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			userSeeking = false;

			// MCB performs its single deferred seek from pendingSeekProgress. Other modes refresh
			// the bar and icon, rearm the normal timeout and restart the tick.
			if (mediaPlayer.isUseTimeShiftOfMCB()) {
				long newPosition = ((long) mediaPlayer.getDuration() * pendingSeekProgress / 1000L);
				mediaPlayer.seekTo((int) newPosition);
				// The tick restarts when the new stream is ready; only the hide timer is reset here.
				messageHandler.removeMessages(1);
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1), sDefaultTimeout);
			} else {
				setProgress();
				updatePausePlayIcon();
				show(sDefaultTimeout);
				messageHandler.sendEmptyMessage(2);
			}
		}
	};

	private View.OnClickListener volumeClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.toggleVolumeControl();
		}
	};

	private View.OnClickListener configClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.toggleConfigControl();
		}
	};

	/**
	 * Stores only the context; child views are created later by setAnchorView.
	 */
	public CustomVideoControllerView(Context context, boolean useFastForward) {
		super(context);
		this.context = context;
	}

	/**
	 * Used for inflation from XML; controllerView starts null, so onFinishInflate binds nothing
	 * until setAnchorView inflates the layout.
	 */
	public CustomVideoControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.controllerView = null;
		this.context = context;
	}

	public CustomVideoControllerView(Context context) {
		this(context, true);
	}

	/**
	 * Without a player every key is consumed and nothing else happens.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mediaPlayer == null)
			return true;
		int keyCode = event.getKeyCode();
		boolean uniqueDown = false;
		// Action 0 is ACTION_DOWN; repeat count 0 makes each key act once per press, not on
		// release or auto-repeat.
		if ((event.getRepeatCount() == 0) && (event.getAction() == 0))
			uniqueDown = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_SPACE:
				if (uniqueDown) {
					togglePlayPause();
					show(sDefaultTimeout);
					if (pauseButton != null) {
						pauseButton.requestFocus();
					}
				}
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (uniqueDown && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					updatePausePlayIcon();
					show(sDefaultTimeout);
				}
				return true;
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (uniqueDown && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					updatePausePlayIcon();
					show(sDefaultTimeout);
				}
				return true;
			// Volume keys pass through without showing the controls, so the system volume handling
			// still works.
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				return super.dispatchKeyEvent(event);
			// Back and Menu only hide the controls and are consumed, so they do not reach the rest
			// of the activity while the player owns focus.
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				if (uniqueDown) {
					hide();
				}
				return true;
			// Any other key shows the controls and is still dispatched normally.
			default:
				show(sDefaultTimeout);
				return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Returns the inflated control layout rather than the window root; it is null before
	 * setAnchorView.
	 */
	public View getRootView() {
		return this.controllerView;
	}

	/**
	 * Detaches this view from the anchor and stops the tick. A removal that throws is only logged,
	 * and showing is still cleared so a later show reattaches.
	 */
	public void hide() {
		if (anchorView == null) {
			return;
		}
		try {
			anchorView.removeView(this);
			messageHandler.removeMessages(2);
		} catch (IllegalArgumentException ex) {
			Log.w("CustomVideoController", "already removed");
		}
		showing = false;
	}

	public boolean isShowing() {
		return this.showing;
	}

	/**
	 * Inflates the controller layout without a parent and binds listeners and fields to its
	 * children; it is called from setAnchorView.
	 */
	protected View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bindViews(controllerView = inflater.inflate(
				R.layout.view_custom_media_controller, null));
		return this.controllerView;
	}

	public void onFinishInflate() {
		super.onFinishInflate();
		if (this.controllerView != null)
			bindViews(this.controllerView);
	}

	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event
				.setClassName(CustomVideoControllerView.class.getName());
	}

	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info
				.setClassName(CustomVideoControllerView.class.getName());
	}

	/**
	 * Every touch is consumed and rearms the hide timer.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		show(sDefaultTimeout);
		return true;
	}

	/**
	 * Returns false so the trackball event can still reach other handlers after the controls are
	 * shown.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		show(sDefaultTimeout);
		return false;
	}

	/**
	 * Must run before show: it records the container and replaces this view's children with a
	 * freshly inflated, full-size control layout.
	 */
	public void setAnchorView(ViewGroup view) {
		anchorView = view;
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		removeAllViews();
		addView(makeControllerView(), layoutParams);
	}

	/**
	 * Enables or disables the pause button and seek bar, then reapplies the player limits. A
	 * player that cannot pause keeps its pause button disabled even when enabled is true.
	 */
	public void setEnabled(boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		applyPlayerCapabilities();
		super.setEnabled(enabled);
	}

	/**
	 * Icons are refreshed at once, but mode-dependent layout from bindViews is applied only if
	 * views are bound again.
	 */
	public void setMediaPlayer(CustomMediaPlayerControl controller) {
		mediaPlayer = controller;
		updatePausePlayIcon();
		updateFullScreenIcon();
	}

	/**
	 * Refreshes the bar and labels from the player and returns the current position, which the
	 * tick uses for second alignment. It returns 0 without changes while the user drags or a
	 * player or bar is missing.
	 */
	public int setProgress() {
		if ((this.mediaPlayer == null) || (this.progressBar == null)
				|| (this.userSeeking)) {
			return 0;
		}

		int currentPosition = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		if (duration > 0) {
			// Maps position to the 0..1000 bar: 90000 of 360000 ms gives 250. A long is used so
			// 1000 times the position cannot overflow.
			long pos = 1000L * currentPosition / duration;
			progressBar.setProgress((int) pos);
		}
		int percent = mediaPlayer.getBufferPercentage();
		// Buffer percentage 0..100 is scaled by ten to match the 1000-step bar.
		progressBar.setSecondaryProgress(percent * 10);

		// Live-only streams hide the bar and duration and show only the live label, in a smaller
		// font on phones.
		if (mediaPlayer.isUseLiveOnly()) {
			if((anchorView != null) && (!DeviceUtils.isTablet((Activity)anchorView.getContext())))
			{
				currentTimeLabel.setTextSize(14);
			}
			progressBar.setVisibility(View.GONE);
			separatorLabel.setVisibility(View.GONE);
			durationLabel.setVisibility(View.GONE);
			currentTimeLabel.setText(R.string.title_seekbar_live);
			return currentPosition;
		}

		if ((mediaPlayer.isUseTimeShiftOfMCB()) || (mediaPlayer.isUseTimeShiftOfVLB())
				|| (mediaPlayer.isUseTimeShiftOfDOPA())) {
			if ((anchorView != null) && (!DeviceUtils.isTablet((Activity)anchorView.getContext()))) {
				currentTimeLabel.setTextSize(14);
			}
			// At the live edge the label reads live; otherwise it shows the distance behind it,
			// e.g. duration 600000 and position 540000 give -01:00.
			if (currentPosition == duration) {
				currentTimeLabel.setText(R.string.title_seekbar_live);
			} else {
				currentTimeLabel.setText(String.format(Locale.US, "-%s", formatTime(duration - currentPosition)));
			}
			separatorLabel.setVisibility(View.GONE);
			durationLabel.setVisibility(View.GONE);
			return currentPosition;
		}

		// Treated as live, with the bar locked at zero: a non-API stream with zero duration and an
		// .m3u8 URL, or an API stream whose action is "live".
		EpisodeHolder episodeHolder = this.mediaPlayer.getEpisodeHolder();
		if (episodeHolder != null) {
			if ( ((! episodeHolder.vdoUseApiProtocol) && (mediaPlayer.getDuration() == 0) && (episodeHolder.vdoStreamingUrl.contains(".m3u8")))
					|| ((episodeHolder.vdoUseApiProtocol) && ( episodeHolder.action.equals("live")) ) ) {
				progressBar.setEnabled(false);
				progressBar.setProgress(0);
				separatorLabel.setVisibility(View.GONE);
				durationLabel.setVisibility(View.GONE);
				currentTimeLabel.setText(R.string.title_seekbar_live);
				return currentPosition;
			}
		}

		// For API-protocol episodes not forced onto VLB, the last 6000 ms are removed from the
		// shown duration; 606000 ms shows as 10:00.
		int actionDuration = 0;
		if ((episodeHolder != null) && (mediaPlayer.getEpisodeHolder().vdoUseApiProtocol) && (!FrameworkManager.getForceUseProtocolVLB())) {
			actionDuration = 6000;
		}

		if (duration > actionDuration) {
			duration -= actionDuration;
		}
		durationLabel.setText(formatTime(duration));
		currentTimeLabel.setText(formatTime(currentPosition));

		if ((!mediaPlayer.isUseMinimalMode()) && (!mediaPlayer.isUseAdsVideoMode())) {
			progressBar.setEnabled(true);
		}

		separatorLabel.setVisibility(View.VISIBLE);
		durationLabel.setVisibility(View.VISIBLE);

		// When playback passes that shortened duration, togglePlayPause pauses it, so the trimmed
		// tail is not played.
		if (episodeHolder != null) {
			// vdoUseApiProtocol is true and not force vlb
			if (mediaPlayer.isPlaying()
					&& (mediaPlayer.getEpisodeHolder().vdoUseApiProtocol)
					&& (!FrameworkManager.getForceUseProtocolVLB())
					&& (mediaPlayer.getDuration() > 0)
					&& (currentPosition > duration)) {
				togglePlayPause();
			}
		}

		return currentPosition;
	}

	/**
	 * Shows or hides only the inflated control layout; this frame stays attached to the anchor.
	 */
	public void setRootVisibility(int visibility) {
		if (this.controllerView != null)
			this.controllerView.setVisibility(visibility);
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Does anything only in minimal or ads mode, and only once the button bar is bound.
	 */
	public void updateControllerUiMode() {
		if (mediaPlayer == null) {
			return;
		}
		if (buttonBar == null) {
			return;
		}
		if ((!mediaPlayer.isUseMinimalMode()) && (!mediaPlayer.isUseAdsVideoMode())) {
			return;
		}

		// Live, unknown-length or finished media: ads mode hides the whole controller, while
		// minimal mode keeps only the current-time label.
		if (mediaPlayer.isUseLiveOnly() || (mediaPlayer.getDuration() == 0)
				|| (mediaPlayer.getDuration() == mediaPlayer.getCurrentPosition())) {
			if (mediaPlayer.isUseAdsVideoMode()) {
				setVisibility(View.GONE);
			} else {
				currentTimeLabel.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				separatorLabel.setVisibility(View.GONE);
				durationLabel.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				fullscreenButton.setVisibility(View.GONE);
				configButton.setVisibility(View.GONE);
				volumeButton.setVisibility(View.GONE);
			}
		} else {
			// For seekable media in these modes, the buttons vanish and the bar becomes a thin,
			// read-only progress line with a small thumb.
			buttonBar.setVisibility(View.GONE);
			progressBar.setEnabled(false);
			progressBar.setScaleY(0.5f);
			if (getResources() != null) {
				Drawable thumbDrawable = getResources().getDrawable(R.drawable.evvotec_seekbar_media_thumb_small);
				progressBar.setThumb(thumbDrawable);
			}
		}
	}

	/**
	 * Picks the icon that offers the opposite of the current full-screen state.
	 */
	public void updateFullScreenIcon() {
		if (controllerView == null) {
			return;
		}

		if ((fullscreenButton == null) || (mediaPlayer == null))
			return;
		if (mediaPlayer.isFullScreen()) {
			fullscreenButton.setImageResource(R.drawable.icon_media_unfullscreen);
		} else {
			fullscreenButton.setImageResource(R.drawable.icon_media_fullscreen);
		}
	}

	public void updatePausePlayIcon() {
		if (controllerView == null) {
			return;
		}
		if ((pauseButton == null) || (mediaPlayer == null))
			return;

		if (mediaPlayer.isPlaying()) {
			pauseButton.setImageResource(R.drawable.icon_media_pause);
		} else {
			pauseButton.setImageResource(R.drawable.icon_media_play);
		}
	}

	/**
	 * On pause, the position is stored in the episode holder so playback can resume from it; the
	 * icon is updated either way.
	 */
	private void togglePlayPause() {
		if (mediaPlayer == null) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			if (mediaPlayer.getEpisodeHolder() != null) {
				mediaPlayer.getEpisodeHolder().setTimeSeek(mediaPlayer.getCurrentPosition());
			}
		} else {
			mediaPlayer.start();
		}
		updatePausePlayIcon();
	}

	private void toggleFullScreen2() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.toggleFullScreen();
	}

	/**
	 * If already showing, or if no anchor exists, this only refreshes icons, restarts the tick and
	 * rearms the timer. Otherwise it refreshes progress, clears the anchor's other children and
	 * adds this view along its bottom edge.
	 */
	public void show(int timeout) {
		if (mediaPlayer == null) {
			return;
		}

		if ((this.showing) || (anchorView == null)) {
			if (mediaPlayer == null) {
				return;
			}
			updatePausePlayIcon();
			updateFullScreenIcon();
			messageHandler.sendEmptyMessage(2);
			Message msg = messageHandler.obtainMessage(1);
			// A timeout of 0 queues no hide message and leaves any hide already queued in place.
			if (timeout != 0) {
				messageHandler.removeMessages(1);
				messageHandler.sendMessageDelayed(msg, timeout);
			}
			return;
		}
		setProgress();
		if (pauseButton != null) {
			pauseButton.requestFocus();
		}
		applyPlayerCapabilities();
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		this.anchorView.removeAllViews();
		this.anchorView.addView(this, layoutParams); // this => CustomVideoControllerView
		this.showing = true;
		updatePausePlayIcon();
		updateFullScreenIcon();
		messageHandler.sendEmptyMessage(2);
		Message msg = messageHandler.obtainMessage(1);
		if (timeout != 0) {
			messageHandler.removeMessages(1);
			messageHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Each lookup is optional for the buttons and bar, but the time labels are used unchecked
	 * later. A new formatter is created each time, so formatTime works only after a bind.
	 */
	private void bindViews(View view) {
		pauseButton = (ImageButton) view.findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseClickListener);
		}

		fullscreenButton = (ImageButton) view.findViewById(R.id.fullscreen);
		if (fullscreenButton != null) {
			fullscreenButton.requestFocus();
			fullscreenButton.setOnClickListener(fullscreenClickListener);
		}

		buttonBar = (LinearLayout) view.findViewById(R.id.mediacontroller_button_bar);

		progressBar = (SeekBar) view.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null) {
			progressBar.setOnSeekBarChangeListener(seekBarListener);
			// The fixed 1000-step scale is the basis of every position-to-progress mapping in this
			// class.
			progressBar.setMax(1000);
			// Time-shift modes get an initial thumb position at bind time, since their labels are
			// set by setProgress only after the first tick.
			if ((mediaPlayer != null)
					&& ((mediaPlayer.isUseTimeShiftOfMCB()) || (mediaPlayer.isUseTimeShiftOfVLB()) || (mediaPlayer.isUseTimeShiftOfDOPA()))) {
				int currentPosition = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					long pos = 1000L * currentPosition / duration;
					progressBar.setProgress((int) pos);
				}
			}
		}

		volumeButton = (ImageButton) view.findViewById(R.id.volume);
		if (volumeButton != null)
			volumeButton.setOnClickListener(volumeClickListener);
		configButton = (ImageButton) view.findViewById(R.id.config);
		if (configButton != null)
			configButton.setOnClickListener(configClickListener);

		durationLabel = (TextView) view.findViewById(R.id.time_duration);
		currentTimeLabel = (TextView) view.findViewById(R.id.time_current);
		separatorLabel = (TextView) view.findViewById(R.id.time_sep);

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		// Tablets get larger time labels; in setProgress, phones are set to 14 in live and
		// time-shift modes.
		if ((anchorView != null) && (DeviceUtils.isTablet((Activity)anchorView.getContext()))) {
			durationLabel.setTextSize(20);
			currentTimeLabel.setTextSize(20);
		}

		if ((mediaPlayer != null) && (mediaPlayer.isUseLiveOnly())) {
			progressBar.setVisibility(View.GONE);
			separatorLabel.setVisibility(View.GONE);
			durationLabel.setVisibility(View.GONE);
			currentTimeLabel.setText(R.string.title_seekbar_live);
		}

		if ((mediaPlayer != null) && (mediaPlayer.isStandalonePlayer())) {
			fullscreenButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A standalone player hides the full-screen button but keeps its layout space.
	 */
	private void applyPlayerCapabilities() {
		if (mediaPlayer == null) {
			return;
		}

		if (mediaPlayer.isStandalonePlayer()) {
			fullscreenButton.setVisibility(View.INVISIBLE);
		}

		// An IncompatibleClassChangeError from canPause is ignored, leaving the pause button's
		// enabled state unchanged.
		try {
			if ((pauseButton != null)
					&& (!mediaPlayer.canPause())) {
				pauseButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ignored) {
		}
	}

	/**
	 * Reuses the shared builder, clearing it first so results do not pile up. 3725000 ms gives
	 * 1:02:05, and 65000 ms gives 01:05.
	 */
	private String formatTime(long timeMs) {
		long totalSeconds = timeMs / 1000L;
		long seconds = totalSeconds % 60L;
		long minutes = totalSeconds / 60L % 60L;
		long hours = totalSeconds / 3600L;
		formatBuilder.setLength(0);

		if (hours > 0L) {
			return formatter.format("%d:%02d:%02d", new Object[] {
					Long.valueOf(hours), Long.valueOf(minutes),
					Long.valueOf(seconds) }).toString();
		}
		return formatter.format("%02d:%02d", new Object[] {
				Long.valueOf(minutes), Long.valueOf(seconds) }).toString();
	}
}
