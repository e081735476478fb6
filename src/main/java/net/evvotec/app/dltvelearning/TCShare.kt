package net.evvotec.app.dltvelearning

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import net.evvotec.app.dltvelearning.model.FeedItem

/**
 * Shares a program card: the card's picture with the app banner below it, the title, the
 * description and a link that DynamicLinksReceiverActivity opens on the program's topic page.
 */
class TCShare {
    companion object {
        private const val SHARE_LINK_PREFIX = "https://shortlink.example/?"

        private var instance: TCShare? = null

        val instant: TCShare
            get() {
                return instance ?: TCShare().apply { instance = this }
            }
    }

    /**
     * Lesson videos (card type "vod") get "type=vod", so the receiver looks the episode up in the
     * DLTV API instead of the web API. Without a picture only the text is shared.
     */
    fun shareFeed(act: Activity, title: String, desc: String, idEpg: Long, bitmap: Bitmap?, cardType: String) {
        // The receiver takes everything after "id_epg=" as the id, so the id comes last.
        val link = SHARE_LINK_PREFIX + (if (cardType == FeedItem.CARD_TYPE_VOD) "type=vod&" else "") + "id_epg=" + idEpg
        val text = title + "\n" + desc + "\n" + link

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        if (bitmap != null) {
            val bannerBitmap = Globals.addBannerToBitmap(act, bitmap)
            intent.type = "image/jpeg"
            intent.putExtra(Intent.EXTRA_STREAM, Globals.getUriFromBitmap(act, bannerBitmap, "topic", "jpg"))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        act.startActivity(Intent.createChooser(intent, "Share via."))
    }
}
