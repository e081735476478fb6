package net.evvotec.app.jarvis.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.parceler.ParcelWrapper;

/**
 * Base of the X$$Parcelable classes that Parceler's annotation processor would generate for the models
 * the TV guide saves with Parcels.wrap (no processor runs in this build). Parcels.wrap finds each by
 * name; in a Parcel the model travels as Gson JSON (nulls kept), and Parcels.unwrap returns it again.
 */
public abstract class GsonParcelWrapper<T> implements Parcelable, ParcelWrapper<T> {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final T wrapped;

    protected GsonParcelWrapper(T wrapped) {
        this.wrapped = wrapped;
    }

    protected static <T> T read(Parcel parcel, Class<T> type) {
        String json = parcel.readString();
        return json == null ? null : GSON.fromJson(json, type);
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
    public T getParcel() {
        return wrapped;
    }
}
