package net.evvotec.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Tells an activity when the soft keyboard opens or closes. The keyboard is not reported by the
 * system, so the root view's visible frame is measured on every layout: when the part of the
 * window hidden at the bottom grows past a share of the window height, the keyboard is shown.
 * A rotation also changes the window height, so the first layout after a change of orientation
 * (or after resetLastOrientation) only takes new measures and reports nothing.
 */
public class SoftKeyboardUtils {

	public interface OnSoftKeyboardVisibility {
		void onKeyboardShown(int currentKeyboardHeight);

		void onKeyboardHidden();
	}

	/**
	 * A hidden bottom strip taller than this share of the window is taken for the keyboard; the
	 * navigation bar and similar insets stay below it.
	 */
	private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

	private static int lastOrientation = -1;
	private static boolean keyboardShown = false;

	private static WeakReference<View> listenedView = null;
	private static WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef = null;

	/**
	 * Starts listening on the activity's root view. Only one activity is listened to at a time: a
	 * new call replaces the listener of the previous one.
	 */
	public static void setupSoftKeyboardListener(final Activity activity, final OnSoftKeyboardVisibility callback) {
		removeListener();
		if (activity == null || callback == null) {
			return;
		}

		final View rootView = activity.findViewById(android.R.id.content);
		if (rootView == null) {
			return;
		}

		resetLastOrientation();
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);
		final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			private final Rect visibleFrame = new Rect();

			@Override
			public void onGlobalLayout() {
				Activity act = activityRef.get();
				if (act == null) {
					return;
				}

				int orientation = act.getResources().getConfiguration().orientation;
				rootView.getWindowVisibleDisplayFrame(visibleFrame);
				int windowHeight = rootView.getRootView().getHeight();
				int hiddenHeight = windowHeight - visibleFrame.bottom;
				boolean shown = windowHeight > 0 && hiddenHeight > windowHeight * KEYBOARD_MIN_HEIGHT_RATIO;

				if (orientation != lastOrientation) {
					lastOrientation = orientation;
					keyboardShown = shown;
					return;
				}

				if (shown != keyboardShown) {
					keyboardShown = shown;
					if (shown) {
						callback.onKeyboardShown(hiddenHeight);
					} else {
						callback.onKeyboardHidden();
					}
				}
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		listenedView = new WeakReference<>(rootView);
		listenerRef = new WeakReference<>(listener);
	}

	/**
	 * Forgets the orientation seen last, so that the next layout (after a rotation or a switch to or
	 * from full screen) is measured afresh instead of being taken for the keyboard.
	 */
	public static void resetLastOrientation() {
		lastOrientation = -1;
	}

	private static void removeListener() {
		View view = listenedView != null ? listenedView.get() : null;
		ViewTreeObserver.OnGlobalLayoutListener listener = listenerRef != null ? listenerRef.get() : null;
		if (view != null && listener != null) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
		listenedView = null;
		listenerRef = null;
		keyboardShown = false;
	}
}
