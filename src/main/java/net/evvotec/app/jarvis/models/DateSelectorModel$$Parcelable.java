package net.evvotec.app.jarvis.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.parceler.ParcelWrapper;

/**
 * Stands in for the class Parceler's annotation processor generates for @Parcel DateSelectorModel, as no
 * processor runs in this build. Parcels.wrap finds it by name and wraps each DateSelectorModel in it; in a
 * Parcel the DateSelectorModel travels as Gson JSON (nulls kept), and Parcels.unwrap returns it again.
 */
public class DateSelectorModel$$Parcelable implements Parcelable, ParcelWrapper<DateSelectorModel> {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private DateSelectorModel wrapped;

    public DateSelectorModel$$Parcelable(DateSelectorModel wrapped) {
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
    public DateSelectorModel getParcel() {
        return wrapped;
    }

    public static final Creator<DateSelectorModel$$Parcelable> CREATOR = new Creator<DateSelectorModel$$Parcelable>() {
        @Override
        public DateSelectorModel$$Parcelable createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            return new DateSelectorModel$$Parcelable(json == null ? null : GSON.fromJson(json, DateSelectorModel.class));
        }

        @Override
        public DateSelectorModel$$Parcelable[] newArray(int size) {
            return new DateSelectorModel$$Parcelable[size];
        }
    };
}
