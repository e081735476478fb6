package net.evvotec.app.jarvis.models.multiChannelTimeView;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.parceler.ParcelWrapper;

/**
 * Stands in for the class Parceler's annotation processor generates for @Parcel MultiChannelTimeOption, as no
 * processor runs in this build. Parcels.wrap finds it by name and wraps each MultiChannelTimeOption in it; in a
 * Parcel the MultiChannelTimeOption travels as Gson JSON (nulls kept), and Parcels.unwrap returns it again.
 */
public class MultiChannelTimeOption$$Parcelable implements Parcelable, ParcelWrapper<MultiChannelTimeOption> {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private MultiChannelTimeOption wrapped;

    public MultiChannelTimeOption$$Parcelable(MultiChannelTimeOption wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(wrapped == null ? null : GSON.toJson(wrapped));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MultiChannelTimeOption getParcel() {
        return wrapped;
    }

    public static final Creator<MultiChannelTimeOption$$Parcelable> CREATOR = new Creator<MultiChannelTimeOption$$Parcelable>() {
        @Override
        public MultiChannelTimeOption$$Parcelable createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            return new MultiChannelTimeOption$$Parcelable(json == null ? null : GSON.fromJson(json, MultiChannelTimeOption.class));
        }

        @Override
        public MultiChannelTimeOption$$Parcelable[] newArray(int size) {
            return new MultiChannelTimeOption$$Parcelable[size];
        }
    };
}
