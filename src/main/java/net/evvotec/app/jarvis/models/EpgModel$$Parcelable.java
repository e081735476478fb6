/*
 * Parcelable wrapper for EpgModel, saved as Gson JSON in a Parcel and rebuilt by CREATOR on
 * reading.
 */
package net.evvotec.app.jarvis.models;

import android.os.Parcel;

/** Parceler's wrapper for EpgModel (see GsonParcelWrapper). */
public class EpgModel$$Parcelable extends GsonParcelWrapper<EpgModel> {

    public EpgModel$$Parcelable(EpgModel wrapped) {
        super(wrapped);
    }

    public static final Creator<EpgModel$$Parcelable> CREATOR = new Creator<EpgModel$$Parcelable>() {
        @Override
        public EpgModel$$Parcelable createFromParcel(Parcel parcel) {
            // Rebuilds a fresh EpgModel from the JSON, so the result is a new object, not the one
            // that was wrapped.
            return new EpgModel$$Parcelable(read(parcel, EpgModel.class));
        }

        @Override
        public EpgModel$$Parcelable[] newArray(int size) {
            return new EpgModel$$Parcelable[size];
        }
    };
}
