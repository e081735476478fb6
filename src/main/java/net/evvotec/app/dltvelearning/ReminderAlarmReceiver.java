/*
 * Rebuilds an EpisodeHolder from the JSON string extra of a fired reminder alarm and shows it as a
 * notification. If the extra is missing or does not parse, nothing is shown.
 * sendReminderNotification builds the title and texts from the episode, or uses default strings
 * when it has no episode info. It also builds a FeedItem copy of the episode, serialized into the
 * intent that opens TopicPageActivity above MainActivity. The notification channel is created on
 * API 26+ before the notification is posted under an ID taken from the holder.
 */
package net.evvotec.app.dltvelearning;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.Utils;

/**
 * Receives the reminder alarm and shows the reminder notification.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "ReminderAlarmReceiver";

	public ReminderAlarmReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Dates in the extra must follow this pattern for Gson to read them; text in another
		// pattern throws inside fromJson and is swallowed below.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		String json = intent.getStringExtra("net.evvotec.app.dltvelearning.EPISODE_HOLDER");
		EpisodeHolder holder = null;
		try {
			// A missing extra gives a null string, which Gson turns into null, and malformed text
			// throws; either way holder stays null and no notification is shown.
			holder = gson.fromJson(json, EpisodeHolder.class);
		} catch (Exception ignored) {
		}

		if (holder == null) {
			return;
		}

		sendReminderNotification(context, holder);
	}

	/**
	 * Display the notification
	 */
	public static void sendReminderNotification(Context context, EpisodeHolder holder) {
		// The method is public and static, so it can be reached without a fired alarm; null
		// arguments simply show nothing.
		if (context == null || holder == null) {
			return;
		}

		// These defaults stay when the holder has no episode info. The ID then stays 0 and the big
		// text stays empty, so every such reminder shares ID 0 and each one replaces the last.
		String notificationTitle = context.getString(R.string.title_reminder_notify_default_title);
		String notificationSubText = context.getString(R.string.title_reminder_notify_default_text);
		String notificationBigText = "";
		int notificationId = 0;
		if (holder.hasEpisodeInfo()) {
			// idCh 3 appends 3 to the fixed prefix; zero or a negative id leaves the prefix alone.
			String channelName = holder.idCh > 0 ? "DLTV" + holder.idCh : "DLTV";
			// favID wins when non-zero. Otherwise the id is the hash of the channel and program
			// pair, e.g. channel 3, program 7 hashes the text "3:7".
			notificationId = holder.favID != 0 ? holder.favID : (holder.idCh + ":" + holder.idPg).hashCode();

			// The program name wins when it is non-empty; an empty or null pgName falls back to
			// the episode name.
			String program = !TextUtils.isEmpty(holder.pgName) ? holder.pgName : holder.epName;
			notificationTitle = context.getString(R.string.title_reminder_notify_for_program) + " " + program;
			notificationSubText = program + " " + context.getString(R.string.title_reminder_notify_will_onair);
			notificationBigText = context.getString(R.string.title_reminder_notify_channel) + " " + channelName
					+ " " + context.getString(R.string.title_reminder_notify_time) + " " + Utils.formatTime(holder.dtStart);
		}

		/////////////////////
		// click notify goto TopicPageActivity
		FeedItem feedItem = new FeedItem();
		// The FeedItem copies the holder's episode and channel data for the topic page, and sets
		// counts, owner and text fields to zero or empty.
		feedItem.setId_post(0);
		try {
			// A null or non-numeric uuidEp makes parseLong throw, so the EPG id becomes 0.
			feedItem.setId_epg(Long.parseLong(holder.uuidEp));
		} catch (Exception e) {
			feedItem.setId_epg(0L);
		}
		feedItem.setCard_type("topic");
		feedItem.setJson_data("");
		feedItem.setEpg_image(holder.pathThumbnail);
		feedItem.setNam_epg_th(holder.epName);
		feedItem.setDesc_epg_th(holder.epDesc);
		// This is the same pattern Gson reads at the top, so start and stop times keep one text
		// form on both sides.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		if (holder.dtStart != null) {
			feedItem.setEpg_start(sdf.format(holder.dtStart));
		}
		if (holder.dtStop != null) {
			feedItem.setEpg_stop(sdf.format(holder.dtStop));
		}
		feedItem.setEpg_video_type("");
		feedItem.setEpg_video_url("");
		feedItem.setUrl_live(holder.vdoStreamingUrl);
		// The item starts as live and is cleared further down once its stop time has passed.
		feedItem.setLive_ep_flag(1);
		feedItem.setOndemand(0);
		feedItem.setTimeshift(0);
		feedItem.setComment_off(0);
		feedItem.setChannel_pin(0);
		feedItem.setLike_flag(0);
		feedItem.setId_program(holder.idPg);
		feedItem.setId_channel(holder.idCh);
		feedItem.setChannel_image(holder.pathImage);
		feedItem.setNam_channel_th(holder.chName);
		feedItem.setLikes(0);
		feedItem.setComments(0);
		feedItem.setViews(0);
		feedItem.setOwner_id(0);
		feedItem.setOwner_name("");
		feedItem.setOwner_img("");
		feedItem.setMessage("");
		feedItem.setCommunity("");
		feedItem.setOnair_desc("");

		Intent resultIntent = new Intent(context, TopicPageActivity.class);

		/////////////////////
		Date now = new Date();
		// For example, if the alarm fires after the episode's stop time, the flag drops to 0 and
		// the item is no longer sent as live.
		if (holder.dtStop != null && holder.dtStop.before(now)) {
			feedItem.setLive_ep_flag(0);
		}

		/////////////////////
		String json =  new Gson().toJson(feedItem, FeedItem.class);
		resultIntent.putExtra("EXTRA_TOPIC_OBJECT", json);
		resultIntent.putExtra("EXTRA_TOPIC_SOURCE",
				FeedTopicFragment.SOURCE.LIVE.name());
		resultIntent.putExtra("EXTRA_TOPIC_FROM_REMINDER_NOTIFY", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MainActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// The request code is the notification ID. With FLAG_UPDATE_CURRENT, a later reminder with
		// the same ID reuses this PendingIntent with fresh extras, while different IDs keep
		// separate intents.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

		// Vibrate the mobile phone
		long[] pattern = {100, 400, 100, 400};

		// Default Notification Sound
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Get Application Icon
		Bitmap largeIconBMP = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// in api-26 need channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				String channelName = context.getString(R.string.title_reminder_notify_default_title);

				// This channel ID must equal the one given to the builder below. A failure here is
				// only logged, and the notification is still posted.
				NotificationChannel notificationChannel = new NotificationChannel("dltvelearning_reminder_channel", channelName,NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.GREEN);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(pattern);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

				if (notificationManager != null) {
					notificationManager.createNotificationChannel(notificationChannel);
				}
			} catch (Exception ex) {
				Log.e(TAG, "sendReminderNotification " + ex.getMessage());
			}
		}

		// 12 × 60 × 60 × 1000 = 43,200,000 ms, which fits in an int before widening. The
		// notification is dismissed after that if it is still showing.
		long timeOutMS = (12 * 60 * 60 * 1000); // (12 hour)
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dltvelearning_reminder_channel")
				.setAutoCancel(true)
				.setTicker(notificationTitle)
				.setSound(soundUri)
				.setVibrate(pattern)
				.setLights(Color.GREEN, 800, 2400)
				.setContentIntent(resultPendingIntent)
				.setContentTitle(notificationTitle)
				.setTimeoutAfter(timeOutMS)
				.setSubText(notificationSubText)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBigText))
				.setSmallIcon(R.drawable.icon_notify_reminder)
				.setLargeIcon(largeIconBMP)
				.setColor(Color.DKGRAY)
				.setCategory(NotificationCompat.CATEGORY_REMINDER);

		// Build the notification and show it
		Notification notification = builder.build();

		if (notificationManager != null) {
			// Posting under an ID that is already showing replaces that notification rather than
			// adding a second one.
			notificationManager.notify(notificationId, notification);
		}
	}

}
