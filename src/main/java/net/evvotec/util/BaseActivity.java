package net.evvotec.util;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;

/**
 * Activity with an optional view model. The view model is created in onCreate, before the
 * subclass's own onCreate code runs, and each of its property changes is passed to
 * onViewModelPropertyChanged with the property's BR id.
 */
public abstract class BaseActivity extends AppCompatActivity {
	private BaseViewModel baseViewModel;

	private final Observable.OnPropertyChangedCallback propertyChangedCallback = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable sender, int propertyId) {
			onViewModelPropertyChanged(propertyId);
		}
	};

	/**
	 * Returns the screen's view model, or null when the screen has none.
	 */
	@Nullable
	public abstract BaseViewModel initViewModel();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseViewModel = initViewModel();
		if (baseViewModel != null) {
			baseViewModel.addOnPropertyChangedCallback(propertyChangedCallback);
			baseViewModel.onCreate();
		}
	}

	@Override
	protected void onDestroy() {
		if (baseViewModel != null) {
			baseViewModel.removeOnPropertyChangedCallback(propertyChangedCallback);
		}
		super.onDestroy();
	}

	/**
	 * Called for every property change of the view model; propertyId is the BR id, 0 for all.
	 */
	protected void onViewModelPropertyChanged(int propertyId) {
	}
}
