/*
 * Parcelable wrapper for DateSelectorModel; writing goes through GsonParcelWrapper as JSON, and
 * CREATOR turns that JSON back into a new model when Android reads the parcel.
 */
package net.evvotec.app.jarvis.models;

import android.os.Parcel;

/** Parceler's wrapper for DateSelectorModel (see GsonParcelWrapper). */
public class DateSelectorModel$$Parcelable extends GsonParcelWrapper<DateSelectorModel> {

    public DateSelectorModel$$Parcelable(DateSelectorModel wrapped) {
        super(wrapped);
    }

    public static final Creator<DateSelectorModel$$Parcelable> CREATOR = new Creator<DateSelectorModel$$Parcelable>() {
        @Override
        public DateSelectorModel$$Parcelable createFromParcel(Parcel parcel) {
            // read returns null for a null string, giving a wrapper around a null model.
            return new DateSelectorModel$$Parcelable(read(parcel, DateSelectorModel.class));
        }

        @Override
        public DateSelectorModel$$Parcelable[] newArray(int size) {
            return new DateSelectorModel$$Parcelable[size];
        }
    };
}
