/*
 * Checks the signed-in session by writing a server timestamp under authenticate/<uid> in the
 * Realtime Database. Only when that write reports an error does it re-authenticate the Firebase
 * user with the stored credentials for the sign-in provider. Missing credentials, or a failure
 * other than a network or rate-limit error, lead to doLogout, which clears the token, user data
 * and topics and then prompts the user to log in again.
 */
package net.evvotec.app.dltvelearning

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import net.evvotec.util.ReminderUtils
import net.evvotec.util.Utils

class TCReAuthen {

    companion object {
        private val TAG = "TCReAuthen"

        private var instance: TCReAuthen? = null

        fun getInstant(): TCReAuthen {
            if (instance == null) {
                instance = TCReAuthen()
            }
            return instance!!
        }
    }

    /**
     * Confirming the dialog opens the login screen; this is the last step of doLogout.
     */
    private fun showReLoginDialog(act: Activity) {
        val resources = act.resources
        Utils.showConfirmDialog(act, R.drawable.icon_menu_profile2, R.string.dialog_title_login, resources?.getString(R.string.msg_please_relogin)
                , DialogInterface.OnClickListener { dialog, which ->
                Globals.startLoginActivity(act)
        })
    }

    /**
     * Blanks every stored identity field, signs out of Firebase and Facebook, then calls
     * Globals.googleLogout and removes local reminders.
     */
    private fun clearUserData(act: Activity){
        Globals.setFirebaseUID("")
        Globals.setUserDSPName("")
        Globals.setUserProfileImg("")
        Globals.setSignInProviderID("")
        Globals.setEmail("")
        Globals.setPassword("")
        Globals.setGoogleIdToken("")
        Globals.setTwtAuthToken("")
        Globals.setTwtAuthTokenSecret("")
        FirebaseAuth.getInstance().signOut()
        LoginManager.getInstance().logOut()
        Globals.googleLogout(act)
        ReminderUtils.removeAllLocalReminderNotify(act)
    }

    /**
     * An empty token means none is known, so the removal call is skipped.
     */
    private fun removeFcmToken(fcmToken:String){
        if(fcmToken.isEmpty()) return
        AppDataModel.instance.removeFcmToken(fcmToken)
    }

    /**
     * The device token is read and removed before the user data is cleared. Topics are cleared
     * next, and the re-login prompt comes last.
     */
    private fun doLogout(act: Activity){
        val fcmToken = MyFirebaseMessagingService.getFcmDeviceToken()
        removeFcmToken(fcmToken)
        clearUserData(act)
        AppDataModel.instance.clearTopicToFCM()
        showReLoginDialog(act)
    }

    /**
     * With no current Firebase user, nothing happens. Rethrowing the task's exception lets the
     * catch blocks sort it by type. Network and too-many-requests errors are only logged and keep
     * the session, and any other error logs out. A missing exception makes the !! throw a
     * NullPointerException, which also ends in logout.
     */
    private fun reAuthenticateWith(credential: AuthCredential?, act: Activity){
        if (credential != null) {
            FirebaseAuth.getInstance().currentUser?.apply {
                reauthenticate(credential)?.addOnCompleteListener {
                    if(it.isSuccessful){
                        Log.d(TAG, "reAuthenticate: Successfully!")
                    }else{
                        try {
                            throw it.exception!!
                        } catch (e: FirebaseNetworkException) {
                            Log.d(TAG, "reauthenticate: Failed! ${e?.message}")
                        } catch (e: FirebaseTooManyRequestsException) {
                            Log.d(TAG, "reauthenticate: Failed! ${e?.message}")
                        } catch (e: Exception) {
                            Log.d(TAG, "reauthenticate: Failed! ${e?.message}")
                            doLogout(act)
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "reAuthenticate: Failed no credential found !")
            doLogout(act)
        }
    }

    /**
     * The stored provider ID picks the credential source. An unknown ID matches no branch and
     * leaves the session untouched.
     */
    private fun startReAuthenticate(act: Activity){
        when (Globals.getSignInProviderID()) {
            "google.com" -> {
                val googleIdToken = Globals.getGoogleIdToken()
                if (googleIdToken.isNotEmpty()) {
                    // Only the stored ID token is used, and the access token argument is null.
                    val credential: AuthCredential = GoogleAuthProvider.getCredential(googleIdToken, null)
                    reAuthenticateWith(credential, act)
                } else {
                    doLogout(act)
                }

                return
            }
            "facebook.com" -> {

                val credential:AuthCredential?
                var accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken != null) {
                    credential = FacebookAuthProvider.getCredential(accessToken.token)
                    reAuthenticateWith(credential, act)
                } else {
                    doLogout(act)
                }
                return
            }

            "firebase",
            "password" -> {
                val email = Globals.getEmail()
                val password = Globals.getPassword()
                if (email.isNotEmpty()
                        && password.isNotEmpty()) {
                    val credential = EmailAuthProvider.getCredential(email, password)
                    reAuthenticateWith(credential, act)
                } else {
                    doLogout(act)
                }
                return
            }
        }
    }

    /**
     * Without a stored UID nothing is checked. A successful write ends here, and only a
     * DatabaseError starts re-authentication.
     */
    fun reAuthenticate(act: Activity){
        val firebaseUid = Globals.getFirebaseUID()
        if(firebaseUid.isEmpty()) return

        var dbRef = MyFirebaseDBUtil.database.reference.child("authenticate/$firebaseUid")
        dbRef?.setValue(ServerValue.TIMESTAMP , DatabaseReference.CompletionListener{ de: DatabaseError?, dr: DatabaseReference ->
            if(de != null){
                startReAuthenticate(act)
            }
        })
    }
}
