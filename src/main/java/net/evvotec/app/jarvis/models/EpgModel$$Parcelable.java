package net.evvotec.app.jarvis.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.parceler.ParcelWrapper;

/**
 * Stands in for the class Parceler's annotation processor generates for @Parcel EpgModel, as no
 * processor runs in this build. Parcels.wrap finds it by name and wraps each EpgModel in it; in a
 * Parcel the EpgModel travels as Gson JSON (nulls kept), and Parcels.unwrap returns it again.
 */
public class EpgModel$$Parcelable implements Parcelable, ParcelWrapper<EpgModel> {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private EpgModel wrapped;

    public EpgModel$$Parcelable(EpgModel wrapped) {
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
    public EpgModel getParcel() {
        return wrapped;
    }

    public static final Creator<EpgModel$$Parcelable> CREATOR = new Creator<EpgModel$$Parcelable>() {
        @Override
        public EpgModel$$Parcelable createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            return new EpgModel$$Parcelable(json == null ? null : GSON.fromJson(json, EpgModel.class));
        }

        @Override
        public EpgModel$$Parcelable[] newArray(int size) {
            return new EpgModel$$Parcelable[size];
        }
    };
}
