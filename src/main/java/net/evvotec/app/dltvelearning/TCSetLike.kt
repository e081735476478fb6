/*
 * Toggles the current user's like on an episode feed item, either through a Firestore transaction
 * or through a web API call, chosen by the USE_FIREBASE_LIKE constant. With the constant false,
 * toggleLikeEpisode sends the opposite of the item's like_flag to the server. When the reply
 * confirms, it updates the FeedItem and the view holder's icon and counter in place. The Firestore
 * path instead keeps a per-user like document under each episode and adjusts a shared count in the
 * same transaction. Users who are not logged in are ignored.
 */
package net.evvotec.app.dltvelearning

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.request.SetLikeRequest
import net.evvotec.app.dltvelearning.webapi.response.SetLikeResponse
import net.evvotec.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TCSetLike {
    companion object {
        private const val TAG = "TCSetLike"
        /**
         * Compile-time switch; while it is false, the Firestore path is never reached.
         */
        const val USE_FIREBASE_LIKE = false

        private var instance: TCSetLike? = null

        val instant: TCSetLike
            get() {
                return instance ?: TCSetLike().apply { instance = this }
            }
    }

    fun toggleLikeEpisode(topicItem: FeedItem, topicVH: FeedMultiTypeAdapter.TopicViewHolder?) {
        // Without a login there is no user id to send, so the toggle is silently skipped.
        if (!Globals.isLogin()) {
            return
        }

        if (USE_FIREBASE_LIKE) {
            toggleLikeUseFirestore(topicItem.id_epg)
        }
        else {
            toggleLikeUseWebApi(topicItem, topicVH)
        }
    }

    private fun toggleLikeUseFirestore(epgId: Long) {
        val firestore = MyFirebaseDBUtil.firestore
        val userDocKey: String = Globals.getFirebaseUID()

        val docLikeEpg = firestore.collection("likes").document(epgId.toString())
        val docLikeUser = docLikeEpg.collection("users").document(userDocKey)

        firestore.runTransaction(object: Transaction.Function<Transaction?> {
            override fun apply(transaction: Transaction): Transaction? {
                val snapshot: DocumentSnapshot = transaction[docLikeUser]
                // A missing document, or a like value other than true, counts as not liked, so the
                // first toggle sets true.
                val newValue = !(snapshot.exists() && snapshot.getBoolean("like") == true)
                val likeValue = hashMapOf("like" to newValue)

                transaction.set(docLikeUser, likeValue, SetOptions.merge())

                // The counter change matches the new state: liking adds 1 and unliking subtracts
                // 1, so 5 becomes 6 and then back to 5. Merge keeps the episode document's other
                // fields.
                val newCount: Double = if (newValue) 1.0 else -1.0
                val countValue = hashMapOf("number_of_like" to FieldValue.increment(newCount))

                return transaction.set(docLikeEpg, countValue, SetOptions.merge())
            }
        })
            .addOnSuccessListener(object: OnSuccessListener<Transaction?> {
                override fun onSuccess(p0: Transaction?) {
                    Log.d(TAG, "like $epgId success!")
                }
            })
            .addOnFailureListener(object: OnFailureListener {
                override fun onFailure(p0: Exception) {
                    Log.w(TAG, "like $epgId failure.", p0)
                }
            })
    }

    private fun toggleLikeUseWebApi(topicItem: FeedItem, topicVH: FeedMultiTypeAdapter.TopicViewHolder?) {
        val idChannel = topicItem.id_channel
        val idProgram = topicItem.id_program
        val idEpg = topicItem.id_epg
        // The current state is captured before the request, so the reply is read against the state
        // the user saw when tapping.
        val oldSetLike = topicItem.like_flag == 1
        val flag = if (oldSetLike) 0 else 1

        // The holder may be null, so every view update below is null-safe, while the item itself
        // is still updated.
        val iconLikeStatus: ImageView? = topicVH?.imgLike
        val imageLikeCount: ImageView? = topicVH?.imgLikeCount
        val textLikeCount: TextView? = topicVH?.textLikeCount

        WebAppServer.createService()
            .setEpgLikeFlag(SetLikeRequest(
                Globals.getFirebaseUID(), idChannel, idProgram, idEpg, flag))
            .enqueue(object : Callback<SetLikeResponse> {
                override fun onResponse(call: Call<SetLikeResponse>, response: Response<SetLikeResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        var likes = topicItem.likes

                        // Local state changes only when the server confirms with flag true;
                        // otherwise the item and views stay as they were.
                        if (response.body()?.flag == true) {
                            // For example, 4 likes while not yet liked gives 5 with the on icon; 4
                            // likes while liked gives 3 with the off icon.
                            if (!oldSetLike) {
                                likes++
                                iconLikeStatus?.setImageResource(R.drawable.icon_like_on)
                            }
                            else {
                                likes--
                                iconLikeStatus?.setImageResource(R.drawable.icon_like_off)
                            }

                            // update like info
                            if (likes == 0) {
                                // A zero count hides the count icon and text instead of showing 0.
                                imageLikeCount?.visibility = View.GONE
                                textLikeCount?.visibility = View.GONE
                            }
                            else {
                                imageLikeCount?.visibility = View.VISIBLE
                                textLikeCount?.visibility = View.VISIBLE
                            }

                            topicItem.like_flag = if (oldSetLike) 0 else 1
                            topicItem.likes = likes
                            // The tag holds the raw number, while the text shows the count
                            // formatted by Utils.formatCount.
                            textLikeCount?.tag = likes
                            textLikeCount?.text = Utils.formatCount(likes.toLong())
                        }
                    }
                }

                // Failures are only logged; the item and views keep their previous state.
                override fun onFailure(call: Call<SetLikeResponse>, t: Throwable) {
                    Log.w(TAG, "Failed - while request Like Episode")
                }
            })
    }
}
