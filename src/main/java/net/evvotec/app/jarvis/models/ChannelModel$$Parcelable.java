/*
 * Parcelable wrapper for ChannelModel: it stores the model as Gson JSON in a Parcel and rebuilds
 * it through CREATOR, which Android uses when reading the parcel.
 */
package net.evvotec.app.jarvis.models;

import android.os.Parcel;

/** Parceler's wrapper for ChannelModel (see GsonParcelWrapper). */
public class ChannelModel$$Parcelable extends GsonParcelWrapper<ChannelModel> {

    public ChannelModel$$Parcelable(ChannelModel wrapped) {
        super(wrapped);
    }

    public static final Creator<ChannelModel$$Parcelable> CREATOR = new Creator<ChannelModel$$Parcelable>() {
        @Override
        public ChannelModel$$Parcelable createFromParcel(Parcel parcel) {
            // A null model was written as a null string, and read turns that back into null.
            return new ChannelModel$$Parcelable(read(parcel, ChannelModel.class));
        }

        @Override
        public ChannelModel$$Parcelable[] newArray(int size) {
            return new ChannelModel$$Parcelable[size];
        }
    };
}
