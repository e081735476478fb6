package net.evvotec.app.jarvis.models;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

/**
 * One channel of the TV guide: its id, Thai name and logo URL.
 */
@Parcel
public class ChannelModel {
    int id;
    String name;
    String imageUrl;

    @ParcelConstructor
    public ChannelModel(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
