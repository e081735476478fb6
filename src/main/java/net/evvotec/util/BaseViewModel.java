package net.evvotec.util;

import android.app.Activity;
import android.content.Context;

import androidx.databinding.BaseObservable;

/**
 * Base of the screens' view models. It is observable, so a BaseActivity and the data-binding
 * layouts hear its notifyPropertyChanged calls.
 */
public class BaseViewModel extends BaseObservable {
	protected Context context;

	public BaseViewModel(Activity activity) {
		this.context = activity;
	}

	/**
	 * Called by BaseActivity once the view model is made, in the activity's onCreate.
	 */
	public void onCreate() {
	}
}
