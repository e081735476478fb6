package net.evvotec.app.dltvelearning.sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One sticker set from GetEpgStickerSetResponse: its tab image and its stickers.
 */
public class StickerSetModel {
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("stickers")
    @Expose
    private List<StickerModel> stickers;

    public String getImageUrl() {
        return imageUrl;
    }

    public List<StickerModel> getStickers() {
        return stickers;
    }
}
