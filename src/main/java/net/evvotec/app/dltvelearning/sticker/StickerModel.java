package net.evvotec.app.dltvelearning.sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sticker of a sticker set; the image URL is also what a sticker comment carries.
 */
public class StickerModel {
    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
