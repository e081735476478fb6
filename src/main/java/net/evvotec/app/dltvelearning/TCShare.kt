package net.evvotec.app.dltvelearning

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import net.evvotec.app.dltvelearning.model.FeedItem
import java.util.ArrayList

/**
 * Shares a program card: the card's picture with the app banner below it, the title, the
 * description and a link that DynamicLinksReceiverActivity opens on the program's topic page.
 */
class TCShare {
    companion object {
        private const val SHARE_LINK_PREFIX = "https://shortlink.example/?id_epg="

        private var instance: TCShare? = null

        val instant: TCShare
            get() {
                return instance ?: TCShare().apply { instance = this }
            }
    }

    /**
     * Lesson videos (card type "vod") get "&type=vod", so the receiver looks the episode up in the
     * DLTV API instead of the web API. Without a picture only the text is shared.
     */
    fun shareFeed(act: Activity, title: String, desc: String, idEpg: Long, bitmap: Bitmap?, cardType: String) {
        var link = SHARE_LINK_PREFIX + idEpg
        if (cardType == FeedItem.CARD_TYPE_VOD) {
            link += "&type=vod"
        }
        val text = title + "\n" + desc + "\n" + link

        val imageUris = ArrayList<Uri>()
        if (bitmap != null) {
            val bannerBitmap = Globals.addBannerToBitmap(act, bitmap)
            imageUris.add(Globals.getUriFromBitmap(act, bannerBitmap, "topic", "jpg"))
        }

        Globals.shareContent(act, title, text, imageUris)
    }
}
