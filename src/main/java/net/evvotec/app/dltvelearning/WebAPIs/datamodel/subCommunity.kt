package net.evvotec.app.dltvelearning.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One community of a communityMenu group; program_type_id comes as a string.
 */
data class subCommunity(@SerializedName("community_name")
                        @Expose
                        var community_name: String?,
                        @SerializedName("program_type_id")
                        @Expose
                        var program_type_id: String?,
                        @SerializedName("program_type_name_en")
                        @Expose
                        var program_type_name_en: String?,
                        @SerializedName("program_type_name_th")
                        @Expose
                        var program_type_name_th: String?,
                        @SerializedName("url_image")
                        @Expose
                        var url_image: String?)
