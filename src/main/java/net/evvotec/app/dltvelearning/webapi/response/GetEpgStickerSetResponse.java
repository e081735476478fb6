/*
 * Wraps a sticker-set reply. Gson reads the status number under "code" and the list of
 * StickerSetModel entries under "data", decoding each entry with that class's own mapping.
 */
package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.dltvelearning.sticker.StickerSetModel;

public class GetEpgStickerSetResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * This stays null, not empty, when the reply carries no "data" key.
     */
    @SerializedName("data")
    @Expose
    private List<StickerSetModel> stickerSetModels;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<StickerSetModel> getStickerSetModels() {
        return stickerSetModels;
    }

    public void setStickerSetModels(List<StickerSetModel> stickerSetModels) {
        this.stickerSetModels = stickerSetModels;
    }
}
