package net.evvotec.app.jarvis.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.parceler.ParcelWrapper;

/**
 * Stands in for the class Parceler's annotation processor generates for @Parcel ChannelModel, as no
 * processor runs in this build. Parcels.wrap finds it by name and wraps each ChannelModel in it; in a
 * Parcel the ChannelModel travels as Gson JSON (nulls kept), and Parcels.unwrap returns it again.
 */
public class ChannelModel$$Parcelable implements Parcelable, ParcelWrapper<ChannelModel> {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private ChannelModel wrapped;

    public ChannelModel$$Parcelable(ChannelModel wrapped) {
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
    public ChannelModel getParcel() {
        return wrapped;
    }

    public static final Creator<ChannelModel$$Parcelable> CREATOR = new Creator<ChannelModel$$Parcelable>() {
        @Override
        public ChannelModel$$Parcelable createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            return new ChannelModel$$Parcelable(json == null ? null : GSON.fromJson(json, ChannelModel.class));
        }

        @Override
        public ChannelModel$$Parcelable[] newArray(int size) {
            return new ChannelModel$$Parcelable[size];
        }
    };
}
