/*
 * Wraps one InterestModel under "data" with an integer "code", so Gson decodes the nested interest
 * object in the same pass.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MemberInterestResponse(@Expose
                                  @SerializedName("code")var code: Int?,
                                  @Expose
                                  @SerializedName("data")
                                  var data:InterestModel?)
