/*
 * Gives the app one shared, lazily created handle to each Firebase service it uses, and wraps
 * topic subscription and sign-in checks. Each getter creates its instance on first use and returns
 * the cached one after that.
 */
package net.evvotec.app.dltvelearning

import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging

object MyFirebaseDBUtil {
    private val TAG: String = "MyFirebaseDBUtil"

    private var mDatabase: FirebaseDatabase? = null
    private var mFirestore: FirebaseFirestore? = null
    private var mMessaging: FirebaseMessaging? = null

    val database: FirebaseDatabase
        get() {
            if (mDatabase == null) {
                mDatabase = FirebaseDatabase.getInstance()
            }
            return mDatabase!!
        }

    val firestore: FirebaseFirestore
        get() {
            if (mFirestore == null) {
                mFirestore = FirebaseFirestore.getInstance()
            }
            return mFirestore!!
        }

    val messaging: FirebaseMessaging
        get() {
            if (mMessaging == null) {
                mMessaging = FirebaseMessaging.getInstance()
            }
            return mMessaging!!
        }

    /**
     * An exception thrown by the subscribe call is logged and not rethrown, so the caller carries
     * on.
     */
    fun subscribeToTopic(topic: String) {
        try {
            MyFirebaseDBUtil.messaging.subscribeToTopic(topic)
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        }
    }

    /**
     * Uses the same error handling as subscribeToTopic.
     */
    fun unsubscribeFromTopic(topic: String) {
        try {
            MyFirebaseDBUtil.messaging.unsubscribeFromTopic(topic)
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        }
    }

    /**
     * Signs out of Firebase Auth only; topic subscriptions are left as they are.
     */
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * True only for a signed-in user who is not anonymous; an anonymous session counts as signed
     * out.
     */
    val isLogin: Boolean
        get() {
            val instance = FirebaseAuth.getInstance()
            val user = instance.currentUser
            if (user != null) {
                return !user.isAnonymous
            }
            return false
        }
}
