/*
 * A Gson-mapped response holding a status code and a list of channel entries read from "data".
 * getMsgDesc does not hand back the stored list. On every call it rebuilds a fresh list ordered by
 * channel id.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class EpgChannelPojo {

    @SerializedName("code")
    @Expose
    private Integer msgCode;
    @SerializedName("data")
    @Expose
    private List<MsgDesc> msgDesc = new ArrayList<MsgDesc>();

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public List<MsgDesc> getMsgDesc() {
        // Entries are keyed by idChannel in a TreeMap, so the result is sorted by ascending id. An
        // entry with a repeated id replaces the earlier one. Example: ids 5, 2, 5 give [2, 5], and
        // that 5 is the second entry. The returned list is new, so changes to it leave msgDesc
        // untouched, and setMsgDesc(null) makes this loop throw NullPointerException.
        SortedMap<Integer, MsgDesc> map  = new TreeMap<Integer, MsgDesc>();
        for(MsgDesc item : msgDesc){
            map.put(item.idChannel, item);
        }
        List<MsgDesc> res = new ArrayList<>();
        Set<Integer> tmpKeys = map.keySet();
        for(Integer key : tmpKeys){
            res.add(map.get(key));
        }
        return res;
    }

    public void setMsgDesc(List<MsgDesc> msgDesc) {
        this.msgDesc = msgDesc;
    }

    /**
     * One channel entry. It is a non-static inner class, so each instance is tied to an enclosing
     * EpgChannelPojo.
     */
    public class MsgDesc {

        @SerializedName("nam_channel_th")
        @Expose
        private String namChannelTh;

        @SerializedName("id_channel")
        @Expose
        private int idChannel;

        @SerializedName("url_image")
        @Expose
        private String urlImage;

        public int getIdChannel() {
            return idChannel;
        }

        public void setIdChannel(int idChannel) {
            this.idChannel = idChannel;
        }

        public String getNamChannelTh() {
            return namChannelTh;
        }

        public void setNamChannelTh(String namChannelTh) {
            this.namChannelTh = namChannelTh;
        }

        public String getUrlImage() {
            return urlImage;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }
    }
}
