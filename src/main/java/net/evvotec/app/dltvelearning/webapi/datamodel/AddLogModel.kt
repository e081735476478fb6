/*
 * Holds one analytics log event as a flat set of nullable string fields and builds it from a
 * loosely typed map. The companion's getAddLogModel copies each recognised key from the map into a
 * fresh model, converting the value to text with toString(). Any key it does not recognise is
 * ignored, and any field whose key is absent stays null. Gson can then serialise the model using
 * the JSON names given by @SerializedName.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import android.util.Log

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class AddLogModel(
        @Expose
        @SerializedName("app_name")
        var app_name: String? = null,

        @Expose
        @SerializedName("app_version")
        var app_version: String? = null,

        @Expose
        @SerializedName("device_brand_model")
        var device_brand_model: String? = null,
        @Expose
        @SerializedName("google_cid")
        var google_cid: String? = null,

        @Expose
        @SerializedName("event_action")
        var event_action: String? = null,

        @Expose
        @SerializedName("event_data")
        var event_data: String? = null,
        @Expose
        @SerializedName("event_screen")
        var event_screen: String? = null,

        @Expose
        @SerializedName("event_time")
        var event_time: String? = null,

        @Expose
        @SerializedName("id_firebase_uid")
        var id_firebase_uid: String? = null,
        @Expose
        @SerializedName("latitude")
        var latitude: String? = null,

        @Expose
        @SerializedName("longitude")
        var longitude: String? = null,

        @Expose
        @SerializedName("nam_channel_th")
        var nam_channel_th: String? = null,
        @Expose
        @SerializedName("nam_epg_th")
        var nam_epg_th: String? = null,
        @Expose
        @SerializedName("nam_program_th")
        var nam_program_th: String? = null,

        @Expose
        @SerializedName("os_platform")
        var os_platform: String? = null,
        @Expose
        @SerializedName("program_type_name_th")
        var program_type_name_th: String? = null,
        @Expose
        @SerializedName("uuid")
        var uuid: String? = null,
        @Expose
        @SerializedName("item_index")
        var item_index: String? = null,
        @Expose
        @SerializedName("ip_address")
        var ip_address: String? = null
         ) {

    companion object {


        /**
         * Builds a new AddLogModel on every call and fills it in place through apply. It accepts
         * values of any type and keeps only their string form.
         */
        fun getAddLogModel(data: HashMap<String, Any>): AddLogModel {
            val addLogModel = AddLogModel()
            addLogModel.apply {
                // The null check covers both a missing key and a null value. In either case the
                // field keeps its default null, so the serialiser can tell it apart from an empty
                // string.
                if (data["app_name"] != null) {
                    app_name = data["app_name"].toString()
                }
                if (data["app_version"] != null) {
                    app_version = data["app_version"].toString()
                }
                if (data["device_brand_model"] != null) {
                    device_brand_model = data["device_brand_model"].toString()
                }
                if (data["google_cid"] != null) {
                    google_cid = data["google_cid"].toString()
                }
                if (data["event_action"] != null) {
                    event_action = data["event_action"].toString()
                }
                if (data["event_data"] != null) {
                    event_data = data["event_data"].toString()
                }
                if (data["event_screen"] != null) {
                    event_screen = data["event_screen"].toString()
                }
                if (data["event_time"] != null) {
                    event_time = data["event_time"].toString()
                }
                if (data["id_firebase_uid"] != null) {
                    id_firebase_uid = data["id_firebase_uid"].toString()
                }
                // Numeric coordinates become text here. For example, a Double value of 13.75
                // stored under "latitude" ends up as "13.75".
                if (data["latitude"] != null) {
                    latitude= data["latitude"].toString()
                }
                if (data["longitude"] != null) {
                    longitude = data["longitude"].toString()
                }

                if (data["nam_channel_th"] != null) {
                    nam_channel_th = data["nam_channel_th"].toString()
                }
                if (data["nam_epg_th"] != null) {
                    nam_epg_th = data["nam_epg_th"].toString()
                }
                if (data["nam_program_th"] != null) {
                    nam_program_th = data["nam_program_th"].toString()
                }
                if (data["os_platform"] != null) {
                    os_platform = data["os_platform"].toString()
                }
                if (data["program_type_name_th"] != null) {
                    program_type_name_th = data["program_type_name_th"].toString()
                }
                if (data["uuid"] != null) {
                    uuid = data["uuid"].toString()
                }
                // A numeric index such as the Int 3 is stored as "3". Downstream code therefore
                // receives a string, not a number.
                if (data["item_index"] != null) {
                    item_index = data["item_index"].toString()
                }
                if (data["ip_address"] != null) {
                    ip_address = data["ip_address"].toString()
                }
                // String concatenation turns a missing coordinate into the literal text "null" in
                // the log line, for example "latitude null". No exception is thrown.
                Log.i("setWSLog ", "latitude "+latitude)
                Log.i("setWSLog ", "longitude "+longitude)
            }
            return addLogModel
        }
    }
}
