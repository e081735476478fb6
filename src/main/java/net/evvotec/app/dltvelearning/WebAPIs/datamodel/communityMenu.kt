package net.evvotec.app.dltvelearning.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * One group of the community menu (Firebase community_menu/data), cached as JSON with Gson.
 */
data class communityMenu(@SerializedName("community_group_name")
                         @Expose
                         var community_group_name: String?,
                         @SerializedName("sub_communities")
                         @Expose
                         var sub_communities: ArrayList<subCommunity>?)
