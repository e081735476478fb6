/*
 * Holds the member's interest choices for a screen. On creation it fetches the member's saved
 * class and knowledge types, then fetches each catalogue and posts it as items marked selected or
 * not. The two selected lists are the shared working state: updateInterestItem edits them as the
 * user toggles items, and saveMemberInterest checks them against the catalogues, copies them into
 * Globals and sends them. Results reach observers only through the four LiveData values, all of
 * which Retrofit callbacks set with postValue. Type code 0 marks class types and 1 marks knowledge
 * types throughout.
 */
package net.evvotec.app.dltvelearning

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import net.evvotec.app.dltvelearning.model.MemberInterestItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.request.MemberInterestRequest
import net.evvotec.app.dltvelearning.webapi.response.InterestModel
import net.evvotec.app.dltvelearning.webapi.response.InterestResponse
import net.evvotec.app.dltvelearning.webapi.response.MemberInterestResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberInterestViewModel : ViewModel() {
    val TAG = "MemberInterestViewModel"

    /**
     * These hold the last catalogues received from the server. They stay null until a request
     * returns data, and a later reply with null data keeps the previous array.
     */
    var allClassType: Array<String>? = null
    var allKnowledgeType: Array<String>? = null

    /**
     * The backing LiveData is written only inside this class, and the getters below expose it
     * read-only.
     */
    private val mArrayClassType = MutableLiveData<Array<MemberInterestItem>>()
    private val mArrayKnowledgeType = MutableLiveData<Array<MemberInterestItem>>()
    private val mSaveChange = MutableLiveData<Boolean>()
    private val mLoadFailed = MutableLiveData<Boolean>()

    /**
     * These are the titles the member has picked, filled from the saved interests and changed by
     * updateInterestItem. Until a save checks them, they may hold titles missing from the
     * catalogue or repeated titles.
     */
    var selectedClassType: ArrayList<String> = ArrayList()
    var selectedKnowledgeType: ArrayList<String> = ArrayList()

    val arrayClassType: LiveData<Array<MemberInterestItem>>
        get() = mArrayClassType

    val arrayKnowledgeType: LiveData<Array<MemberInterestItem>>
        get() = mArrayKnowledgeType

    val saveChange: LiveData<Boolean>
        get() = mSaveChange

    val loadFailed: LiveData<Boolean>
        get() = mLoadFailed

    /**
     * The member's saved picks load first, and the catalogue requests start only from its success.
     * If that first request fails, neither list is posted and loadFailed gets true.
     */
    init {
        loadMemberInterest()
    }

    /**
     * Pairs each catalogue title with whether it is picked. For example, catalogue [A, B] with
     * picks [B] gives item A unselected and item B selected, both tagged with interestType. A null
     * or empty catalogue posts nothing, so observers keep their earlier value or have none.
     */
    private fun postInterestType(allInterestType: Array<String>?, selectedInterestType: ArrayList<String>, liveData: MutableLiveData<Array<MemberInterestItem>>, interestType: Int) {
        val data = arrayListOf<MemberInterestItem>()
        allInterestType?.let{ allItem ->
            for (item in allItem) {
                data.add(MemberInterestItem(item, selectedInterestType.contains(item), interestType))
            }
        }
        if(!data.isEmpty()) {
            liveData.postValue(data.toTypedArray())
        }
    }

    /**
     * This is requested only after the saved picks are in, so the selected flags it posts reflect
     * them. A reply with no data reposts the previous catalogue, if there is one.
     */
    private fun loadClassType() {
        WebAppServer.createService().classType.enqueue(object : Callback<InterestResponse> {
            override fun onResponse(call: Call<InterestResponse>, response: Response<InterestResponse>?) {
                if (response != null && response.isSuccessful && response.body() != null) {

                    val responData = response.body()
                    if (responData != null) {
                        val data = responData.data
                        if (data != null) {
                            allClassType = data
                        }
                    }

                    postInterestType(allClassType, selectedClassType, mArrayClassType, 0)
                }
            }

            override fun onFailure(call: Call<InterestResponse>?, t: Throwable?) {
            }
        })
    }

    /**
     * Follows the same flow as loadClassType for the knowledge catalogue, with items tagged 1.
     */
    private fun loadKnowledgeType() {
        WebAppServer.createService().knowledgeType.enqueue(object : Callback<InterestResponse> {
            override fun onResponse(call: Call<InterestResponse>, response: Response<InterestResponse>?) {
                if (response != null && response.isSuccessful && response.body() != null) {

                    val responData = response.body()
                    if (responData != null) {
                        val data = responData.data
                        if (data != null) {
                            allKnowledgeType = data
                        }
                    }

                    postInterestType(allKnowledgeType, selectedKnowledgeType, mArrayKnowledgeType, 1)
                }
            }

            override fun onFailure(call: Call<InterestResponse>?, t: Throwable?) {
            }
        })
    }

    /**
     * Posts loadFailed on an unsuccessful reply, a missing body or a network error. Each list's
     * picks are replaced only when the server sends that list. A reply whose data is null neither
     * loads the catalogues nor posts loadFailed.
     */
    private fun loadMemberInterest() {
        val memberInterestRequest = MemberInterestRequest(Globals.getFirebaseUID())
        WebAppServer.createService().getMemberInterest(memberInterestRequest).enqueue(object : Callback<MemberInterestResponse> {
            override fun onResponse(call: Call<MemberInterestResponse>, response: Response<MemberInterestResponse>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    val responData = response.body()
                    if (responData != null) {
                        val data = responData.data
                        if (data != null) {

                            val classType = data.class_type
                            if(classType != null) {
                                selectedClassType.clear()
                                selectedClassType.addAll(classType)
                            }
                            loadClassType()

                            val knowledgeType = data.knowledge_type
                            if(knowledgeType != null) {
                                selectedKnowledgeType.clear()
                                selectedKnowledgeType.addAll(knowledgeType)
                            }
                            loadKnowledgeType()

                            Log.i(TAG, "loadMemberInterest ${selectedClassType.size} ${selectedKnowledgeType.size}")
                        }
                    }
                } else {
                    mLoadFailed.postValue(true)
                }
            }
            override fun onFailure(call: Call<MemberInterestResponse>?, t: Throwable?) {
                mLoadFailed.postValue(true)
            }
        })
    }

    /**
     * Keeps only the picks that appear in the catalogue, in catalogue order. For example,
     * catalogue [A, B, C] with picks [C, X, A] gives [A, C]. Repeated picks collapse to one entry,
     * and a null catalogue yields an empty list.
     */
    private fun sortSelectedInterestType(allInterestType: Array<String>?, selectedInterestType: ArrayList<String>): ArrayList<String> {
        val newSelectedInterestType = ArrayList<String>()
        allInterestType?.let { interestType ->
            for(item in interestType) {
                if(selectedInterestType.contains(item)) {
                    newSelectedInterestType.add(item)
                }
            }
        }
        return newSelectedInterestType
    }

    /**
     * The lists sent are the working state as checked here. Globals is updated before the server
     * replies, whether or not the upload then succeeds.
     */
    fun saveMemberInterest() {
        // Without the saved picks the lists are empty, and sending them would erase what is stored.
        if (mLoadFailed.value == true) {
            mSaveChange.postValue(false)
            return
        }

        // The cleaned lists replace the working ones before they are stored in Globals and sent,
        // so all three agree. A list whose catalogue has not loaded is kept as it is.
        selectedClassType = if (allClassType != null) sortSelectedInterestType(allClassType, selectedClassType) else selectedClassType
        selectedKnowledgeType = if (allKnowledgeType != null) sortSelectedInterestType(allKnowledgeType, selectedKnowledgeType) else selectedKnowledgeType

        Globals.setClassType(selectedClassType)
        Globals.setKnowledgeType(selectedKnowledgeType)

        // Uses the same Globals UID as loadMemberInterest, so the record written is the one that
        // was read.
        val interestModel = InterestModel(Globals.getFirebaseUID(), selectedClassType.toTypedArray(), selectedKnowledgeType.toTypedArray())

        WebAppServer.createService().setMemberInterest(interestModel).enqueue(object : Callback<MemberInterestResponse> {
            override fun onResponse(call: Call<MemberInterestResponse>, response: Response<MemberInterestResponse>?) {
                // saveChange reports the HTTP outcome. A network failure posts false.
                if (response != null ) {
                    mSaveChange.postValue(response.isSuccessful)
                }
            }

            override fun onFailure(call: Call<MemberInterestResponse>?, t: Throwable?) {
                mSaveChange.postValue(false)
            }
        })
    }

    /**
     * Applies one toggle from the list UI. Adding does not check for an existing entry, and remove
     * drops only the first match. interestType values other than 0 and 1 are ignored.
     */
    fun updateInterestItem(item: MemberInterestItem) {
        when(item.interestType) {
            0 -> {
                if(item.selected) {
                    selectedClassType.add(item.title)
                } else {
                    selectedClassType.remove(item.title)
                }
            }
            1 -> {
                if(item.selected) {
                    selectedKnowledgeType.add(item.title)
                } else {
                    selectedKnowledgeType.remove(item.title)
                }
            }
        }
    }

}
