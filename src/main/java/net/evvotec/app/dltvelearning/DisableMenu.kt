/*
 * A lazily created singleton that reads a boolean flag once from a Firebase Realtime Database path
 * and reports it to a DisableMenuListener. The lazy delegate returns the Holder's instance, and
 * the private constructor stops other code from creating more.
 */
package net.evvotec.app.dltvelearning

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class DisableMenu {
     companion object {
         val instance: DisableMenu by lazy { Holder.INSTANCE }
     }

    interface DisableMenuListener {
        fun menuChange(status: Boolean) {}
    }

    /**
     * Reports true only when the node exists and holds exactly true. A missing node, any other
     * value or a cancelled read all report false.
     */
    private fun addListenerForSingleValue(path: String, listener: DisableMenuListener) {
        var db = MyFirebaseDBUtil.database.reference.child(path)

        db.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(e: DatabaseError) {
                listener.menuChange(false)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    listener.menuChange(dataSnapshot.value == true)
                } else {
                    listener.menuChange(false)
                }
            }
        })
    }

    private object  Holder {
        var INSTANCE =  DisableMenu()
    }

    private val TAG = "DisableMenu"
    private constructor()
 }
