/*
 * Receives Firebase Cloud Messaging data messages, turns each one into an in-app broadcast and a
 * system notification, and keeps the device token for the Firebase Realtime Database.
 * onMessageReceived reads the "notification" JSON and an optional "feed_epg" JSON, which
 * parseFeedEpgString turns into a FeedItem. It then sends an FCM_ALERT_DIALOG local broadcast and
 * calls sendNotification, with or without that item. sendNotification picks what a tap opens:
 * MainActivity alone, or a back stack of MainActivity then TopicPageActivity carrying the item.
 * The token lives in one static field shared by onNewToken, the getter and setter, and
 * updateFCMToken, which rewrites the msg_token/<uid>/<token> node.
 */
package net.evvotec.app.dltvelearning;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.util.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FcmMessagingService";
    /**
     * Process-wide last known token. It is empty until onNewToken or setFcmDeviceToken runs, and
     * updateFCMToken does nothing while it is empty.
     */
    private static String mFcmDeviceToken= "";

    @Override
    public void onNewToken(String s) {
        // Firebase calls this when a token is issued or rotated. The value is kept so
        // updateFCMToken can later find the old database node to remove.
        Log.d(TAG, "onNewToken: refreshed token = " + s);

        mFcmDeviceToken = s;
        sendRegistrationToServer(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // RemoteMessage  getData : payload  (notification & feed_epg)
        String notificationMsg = remoteMessage.getData().get("notification");
        // A message without a "notification" data entry is dropped: no broadcast and no
        // notification.
        if (notificationMsg == null) {
            return;
        }

        String messageBody=null;
        String messageTitle=null;

        // The "notification" value must be a JSON object with string "title" and "body" members;
        // malformed JSON or a missing member throws out of this method.
        JsonObject oNotify = new JsonParser().parse(notificationMsg).getAsJsonObject();
        messageTitle = oNotify.get("title").getAsString();
        messageBody = oNotify.get("body").getAsString();

        String feedEpgString = remoteMessage.getData().get("feed_epg");
        FeedItem feedItem = parseFeedEpgString(feedEpgString);
        // Example: feed_epg "{}" gives an empty, non-null FeedItem, but the equals("{}") test
        // still routes it here: a plain alert with no feed extras and a MainActivity tap target.
        // Invalid JSON gives null and takes the same branch.
        if (feedItem == null || feedEpgString==null || feedEpgString.equals("{}") || feedEpgString.isEmpty()) {
            // Both branches send the same action with title and body, so a receiver registered for
            // FCM_ALERT_DIALOG can show an in-app dialog; only the feed branch adds epgName and
            // feedItemString.
            Intent intent = new Intent("FCM_ALERT_DIALOG");
            intent.putExtra("messageTitle", messageTitle);
            intent.putExtra("messageBody",  messageBody  );
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            sendNotification(getApplicationContext(), messageBody, messageTitle, null);
        } else {

            // Same date pattern as in parseFeedEpgString, so Date fields in the forwarded JSON
            // keep the form they arrived in.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            Intent intent = new Intent("FCM_ALERT_DIALOG");
            intent.putExtra("messageTitle", messageTitle);
            intent.putExtra("messageBody",  messageBody);
            intent.putExtra("epgName",  feedItem.getNam_epg_th());
            // The item goes out as a JSON string, with its live flag already cleared if the
            // broadcast has ended.
            intent.putExtra("feedItemString",  gson.toJson(feedItem, FeedItem.class));

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            sendNotification(getApplicationContext(), messageBody, messageTitle, feedItem);
        }
    }

    /**
     * Static, so other code can post the same notification with its own Context. A null feedItem
     * gives a plain notification that opens MainActivity.
     */
    public static void sendNotification(Context context, final String messageBody, final String messageTitle, FeedItem feedItem) {
        PendingIntent pendingIntent;

        if (feedItem == null) {

            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT: all plain notifications share one
            // PendingIntent, whose extras are replaced by the latest.
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            String epgTitle; int epgPostId;

            //-----------------------------------
            // get created feed item base on which notification was sent
            FeedItem _feedItem = feedItem;

            //-----------------------------------
            // create new PendingIntent ---
            // ---- "Intent backstack" ----
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your application to the Home screen.

            // Adds the back stack for the Intent (but not the Intent itself)
            Intent intentHome = new Intent(context, MainActivity.class);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            stackBuilder.addNextIntent(intentHome);

            // Adds the Intent that starts the Activity to the top of the stack
            Intent intentTopic = new Intent(context, TopicPageActivity.class);

            // Title and post id travel as separate extras next to the full JSON copy added below.
            epgTitle  = _feedItem.getNam_epg_th();
            epgPostId = _feedItem.getId_post();

            intentTopic.putExtra("EXTRA_TOPIC_TITLE", epgTitle);
            intentTopic.putExtra("EXTRA_TOPIC_POST_ID", epgPostId);

            // mark feed item status is offline [only information & post actions only ] if live broadcast time is already passed
            if (_feedItem.getLive_ep_flag()==1) {
                // Repeats the end-time check at the moment the notification is built. _feedItem is
                // the same object as feedItem, so a downgrade to 0 also changes the caller's
                // instance.
                Date nowDate = new Date();
                Date endOnairDate = Utils.parseStdDateTime(_feedItem.getEpg_stop());
                if (endOnairDate.before(nowDate))
                    _feedItem.setLive_ep_flag(0);
            }


            intentTopic.putExtra("EXTRA_TOPIC_OBJECT", gson.toJson(_feedItem, FeedItem.class));
            intentTopic.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false); // default no need keyboard

            intentTopic.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
            intentTopic.putExtra("EXTRA_TOPIC_FROM_FCM_NOTIFY", true);

            // The PendingIntent request code is the item's epg id cast to int. Notifications for
            // different programmes therefore keep separate PendingIntents, while a repeat for the
            // same epg id has its extras overwritten.
            stackBuilder.addNextIntent(intentTopic);

            // Gets a PendingIntent containing the entire back stack
            pendingIntent = stackBuilder.getPendingIntent((int)_feedItem.getId_epg(), PendingIntent.FLAG_UPDATE_CURRENT);

            //-----------------------------------
        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Vibration timings in milliseconds, alternating off and on: wait 100, buzz 400, wait 100,
        // buzz 400. The same array is used by the channel and by the builder.
        long[]  pattern = {100, 400, 100, 400};
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 on, sound, vibration and lights come from the channel rather than the
        // builder, so the channel must exist before notify. It is built on every call with the
        // same id the builder uses below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // The id of the channel.
            String channelId = "dltvelearning_notify_channel";

            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.title_notify_default_title);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(pattern);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setSound(defaultSoundUri, audioAttributes);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // The setSound, setVibrate and setLights values take effect only below API 26; the light
        // is on for 800 ms and off for 2400 ms.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "dltvelearning_notify_channel")
                .setAutoCancel(true)
                .setTicker(context.getString(R.string.app_name))
                .setSound(defaultSoundUri)
                .setVibrate(pattern)
                .setLights(Color.GREEN,800,2400)
                .setContentIntent(pendingIntent)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setSmallIcon(R.drawable.icon_notify_message)
                .setLargeIcon(icon)
                .setColor(Color.DKGRAY) // accent color of notification
                .setCategory(Notification.CATEGORY_ALARM)
                ;

        if (notificationManager != null) {
            // The fixed id 0 means each new notification replaces the one already shown instead of
            // stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    // check isLive and convert feed item from json string
    private FeedItem parseFeedEpgString(String feedEpgString) {
        // Empty or "{}" input returns this blank FeedItem, not null; only a thrown exception gives
        // null.
        FeedItem feedItem = new FeedItem();

        if (TextUtils.isEmpty(feedEpgString) || feedEpgString.equals("{}"))
            return feedItem;

        try {
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // On a parse exception null is returned instead.
            feedItem = gson.fromJson(feedEpgString, FeedItem.class);

            // mark feed item status is offline [only information & post actions only ] if live broadcast time is already passed
            if (feedItem.getLive_ep_flag()==1) {
                // Any exception in this block, including one from reading epg_stop, is caught
                // below and makes the result null.
                Date nowDate = new Date();
                Date endOnairDate = Utils.parseStdDateTime(feedItem.getEpg_stop());
                if (endOnairDate.before(nowDate))
                    feedItem.setLive_ep_flag(0);
            }
        } catch (Exception ignored) {
            feedItem = null;
        }

        return feedItem;
    }

    public static String getFcmDeviceToken() {
        return mFcmDeviceToken;
    }

    public static void setFcmDeviceToken(String fcmDeviceToken) {
        mFcmDeviceToken = fcmDeviceToken;
    }

    /**
     * Moves this device's token entry under msg_token/<Firebase uid>/ in the Realtime Database,
     * and returns early without a stored token or a uid. Example: stored "A", newToken "B" removes
     * msg_token/uid/A and sets msg_token/uid/B to "0". With null, the stored token is written
     * again. The static field itself is not changed here; setFcmDeviceToken does that.
     */
    public static void updateFCMToken(String newToken) {

        if (mFcmDeviceToken.isEmpty())
            return;

        String FirebaseUID = Globals.getFirebaseUID();

        if (FirebaseUID.isEmpty())
            return;

        if (newToken != null) {
            // remove old FCM Token
            MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + FirebaseUID + "/" + mFcmDeviceToken).removeValue();

            // add new FCM Token on server
            MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + FirebaseUID + "/" + newToken).setValue("0");
        } else {
            MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("msg_token/" + FirebaseUID + "/" + mFcmDeviceToken).setValue("0");
        }
    }


    private void sendRegistrationToServer(String token) {

    }
}
