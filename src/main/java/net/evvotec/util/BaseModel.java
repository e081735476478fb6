package net.evvotec.util;

import androidx.databinding.BaseObservable;

/**
 * Base of the data models bound to layouts: subclasses call notifyPropertyChanged(BR.x) from their
 * setters.
 */
public class BaseModel extends BaseObservable {
	public BaseModel() {
	}
}
