/*
 * Records a watch event by tying a firebaseUid and a uuid to a channel, a program and an EPG
 * entry, for Gson to serialize.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

/**
 * The channel id is an Int, while the program and EPG ids are Long.
 */
data class AddTransactionWatchRequest(@SerializedName("id_firebase_uid") var id_firebase_uid: String?,
                                      @SerializedName("uuid") var uuid: String?,
                                      @SerializedName("id_channel") var id_channel: Int?,
                                      @SerializedName("id_program") var id_program: Long?,
                                      @SerializedName("id_epg") var id_epg: Long?
)
