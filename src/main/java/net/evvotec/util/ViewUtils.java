package net.evvotec.util;

import android.view.View;

public class ViewUtils {

	/**
	 * A view id that is free in the whole app, for views that are created or recycled at run time.
	 */
	public static int generateViewId() {
		return View.generateViewId();
	}
}
