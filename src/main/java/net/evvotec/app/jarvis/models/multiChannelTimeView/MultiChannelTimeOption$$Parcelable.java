/*
 * Lets a MultiChannelTimeOption travel in a Parcel. The constructor wraps an existing option for
 * writing, and CREATOR rebuilds a wrapper by reading the option back with the inherited read.
 */
package net.evvotec.app.jarvis.models.multiChannelTimeView;

import android.os.Parcel;

import net.evvotec.app.jarvis.models.GsonParcelWrapper;

/** Parceler's wrapper for MultiChannelTimeOption (see GsonParcelWrapper). */
public class MultiChannelTimeOption$$Parcelable extends GsonParcelWrapper<MultiChannelTimeOption> {

    public MultiChannelTimeOption$$Parcelable(MultiChannelTimeOption wrapped) {
        super(wrapped);
    }

    /**
     * Android looks this field up by the name CREATOR, so it must stay public, static and so
     * named.
     */
    public static final Creator<MultiChannelTimeOption$$Parcelable> CREATOR = new Creator<MultiChannelTimeOption$$Parcelable>() {
        @Override
        public MultiChannelTimeOption$$Parcelable createFromParcel(Parcel parcel) {
            return new MultiChannelTimeOption$$Parcelable(read(parcel, MultiChannelTimeOption.class));
        }

        @Override
        public MultiChannelTimeOption$$Parcelable[] newArray(int size) {
            // The slots start null and are filled by the caller.
            return new MultiChannelTimeOption$$Parcelable[size];
        }
    };
}
