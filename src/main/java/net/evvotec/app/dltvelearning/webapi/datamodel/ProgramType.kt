/*
 * Holds one program type with its community details. Gson can read it from JSON by the snake_case
 * keys in @SerializedName, and fromHashMap can fill it from an untyped map. The constructor
 * defaults let an empty instance be created first and then filled by fromHashMap, which changes
 * the object in place and returns it so the call can be chained.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProgramType(
    @Expose
    @SerializedName("program_type_id")
    var program_type_id: Int? = 0,
    @Expose
    @SerializedName("program_type_name_th")
    var program_type_name_th: String? = "",
    @Expose
    @SerializedName("program_type_name_en")
    var program_type_name_en: String? = "",
    @Expose
    @SerializedName("selected")
    var selected: String? = "",
    @Expose
    @SerializedName("community_name")
    var community_name: String? = "",
    @Expose
    @SerializedName("url_image")
    var url_image: String? = "",
    @Expose
    @SerializedName("cod_color")
    var cod_color: String? = "",
    @Expose
    @SerializedName("member_count")
    var member_count: Int  = 0,
    @Expose
    @SerializedName("joined_flag")
    var joined_flag: Int  = 0,
    @Expose
    @SerializedName("member_avatar_urls")
    var member_avatar_urls:  ArrayList<String> = ArrayList()
) {
    /**
     * Overwrites only the fields whose key is present with a non-null value, so missing keys keep
     * the current values.
     */
    fun fromHashMap(hashMap: HashMap<String,Any?>): ProgramType {
        hashMap["program_type_id"]?.let {
            // The value goes through toString().toInt(), so "7" or 7 both give 7, but text such as
            // "7.0" throws NumberFormatException.
            program_type_id = it.toString().toInt()
        }

        hashMap["program_type_name_th"]?.let {
            program_type_name_th = it.toString()
        }

        hashMap["program_type_name_en"]?.let {
            program_type_name_en = it.toString()
        }

        hashMap["selected"]?.let {
            selected = it.toString()
        }

        hashMap["community_name"]?.let {
            community_name = it.toString()
        }

        hashMap["url_image"]?.let {
            url_image = it.toString()
        }

        hashMap["cod_color"]?.let {
            cod_color = it.toString()
        }

        hashMap["member_count"]?.let {
            member_count = it.toString().toInt()
        }

        hashMap["joined_flag"]?.let {
            joined_flag = it.toString().toInt()
        }

        hashMap["member_avatar_urls"]?.let {
            // The list is cast, not copied, so later changes to the map's list also show in this
            // object.
            member_avatar_urls = it as  ArrayList<String>
        }


        return this
    }
}
