package net.evvotec.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.evvotec.app.dltvelearning.cfsreminder.CFSReminderManager;
import net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem;
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.lib.media.util.EpisodeHolder;

/**
 * The reminders kept on the device. Each reminded episode is an EpisodeHolder in a list saved in
 * the shared preferences (as JSON, so it outlives the process), and each one whose start lies ahead
 * has an AlarmManager alarm at its start time. The alarm broadcasts to ReminderAlarmReceiver with
 * the holder as JSON in the EPISODE_HOLDER extra, and the receiver shows the notification.
 *
 * The list follows the server's reminder list (getReminderWithManager); updateReminderOfProgram
 * changes it at once when the user adds or removes a program, before the next refresh.
 */
public class ReminderUtils {
	private static final String TAG = "ReminderUtils";

	private static final int MODE_ADD = 0;
	private static final int MODE_DELETE = 1;

	private static final String PREF_NAME = "net.evvotec.util.ReminderUtils";
	private static final String PREF_KEY_REMINDER_PROGRAMS = "reminder_programs";

	private static final String RECEIVER_CLASS = "net.evvotec.app.dltvelearning.ReminderAlarmReceiver";
	private static final String ACTION_REMINDER_ALARM = "net.evvotec.app.dltvelearning.REMINDER_ALARM";
	private static final String EXTRA_EPISODE_HOLDER = "net.evvotec.app.dltvelearning.EPISODE_HOLDER";

	/**
	 * The receiver reads the holder with this date pattern, so it is written with it too.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static Gson gson() {
		return new GsonBuilder().setDateFormat(DATE_FORMAT).create();
	}

	/**
	 * Adds (mode 0) or removes (mode 1) the local reminder of the holder's program.
	 * Adding stores the holder and sets its alarm when its start time lies ahead; a holder without
	 * a start (only channel, program and name, as the add events give) is stored only when its
	 * program has no entry yet, and the user's reminder list is fetched at once
	 * (getReminderWithManager) for its times, names and alarm.
	 * Removing drops every stored episode of the program (same channel and program id) and cancels
	 * their alarms.
	 * reminderView, when given, is the reminder toggle of the caller's screen: it is marked
	 * selected after an add and unselected after a removal.
	 */
	public static void updateReminderOfProgram(Activity activity, int mode, View reminderView, EpisodeHolder holder) {
		if (activity == null || holder == null) {
			return;
		}
		Context context = activity.getApplicationContext();

		synchronized (ReminderUtils.class) {
			ArrayList<EpisodeHolder> list = getListReminderPrograms(context);
			if (mode == MODE_ADD) {
				boolean programListed = false;
				for (Iterator<EpisodeHolder> it = list.iterator(); it.hasNext(); ) {
					EpisodeHolder e = it.next();
					if (isSameEpisode(e, holder)) {
						cancelAlarm(context, e);
						it.remove();
					} else if (isSameProgram(e, holder)) {
						programListed = true;
					}
				}
				if (holder.dtStart != null || !programListed) {
					list.add(holder);
					setAlarm(context, holder);
				}
			} else if (mode == MODE_DELETE) {
				for (Iterator<EpisodeHolder> it = list.iterator(); it.hasNext(); ) {
					EpisodeHolder e = it.next();
					if (isSameProgram(e, holder)) {
						cancelAlarm(context, e);
						it.remove();
					}
				}
				// the holder itself may carry an episode that never made it into the list
				cancelAlarm(context, holder);
			} else {
				Log.w(TAG, "updateReminderOfProgram: unknown mode " + mode);
				return;
			}
			saveList(context, list);
		}

		if (mode == MODE_ADD && holder.dtStart == null) {
			getReminderWithManager(context);
		}
		if (reminderView != null) {
			reminderView.setSelected(mode == MODE_ADD);
		}
	}

	/**
	 * The stored reminders, in the order they were added; empty when there are none.
	 */
	public static ArrayList<EpisodeHolder> getListReminderPrograms(Context context) {
		ArrayList<EpisodeHolder> list = null;
		if (context != null) {
			String json = prefs(context).getString(PREF_KEY_REMINDER_PROGRAMS, null);
			if (json != null) {
				try {
					list = gson().fromJson(json, new TypeToken<ArrayList<EpisodeHolder>>() {}.getType());
				} catch (Exception e) {
					Log.w(TAG, "getListReminderPrograms: unreadable list dropped: " + e.getMessage());
				}
			}
		}
		return list != null ? list : new ArrayList<EpisodeHolder>();
	}

	/**
	 * Cancels every local reminder alarm and forgets the stored reminders (on logout).
	 */
	public static void removeAllLocalReminderNotify(Activity activity) {
		if (activity == null) {
			return;
		}
		Context context = activity.getApplicationContext();
		synchronized (ReminderUtils.class) {
			for (EpisodeHolder e : getListReminderPrograms(context)) {
				cancelAlarm(context, e);
			}
			prefs(context).edit().remove(PREF_KEY_REMINDER_PROGRAMS).apply();
		}
	}

	/**
	 * Fetches the user's reminder list from the server through CFSReminderManager and makes the
	 * stored reminders and their alarms match it. Without a signed-in user the list is empty, so
	 * every alarm goes. When the fetch fails the stored reminders stay as they are.
	 */
	public static void getReminderWithManager(Context context) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		CFSReminderManager.Companion.getInstant().getReminder(GetReminderResponseTo.ReminderUtils, new CFSReminderManager.CFSReminderCallback() {
			@Override
			public void onGetReminder(boolean result, ArrayList<TCReminderItem> reminderList) {
				if (!result) {
					Log.w(TAG, "getReminderWithManager: failed to get the reminder list");
					return;
				}
				ArrayList<EpisodeHolder> holders = new ArrayList<>();
				if (reminderList != null) {
					for (TCReminderItem item : reminderList) {
						holders.add(toEpisodeHolder(item));
					}
				}
				replaceAll(appContext, holders);
			}

			@Override
			public void onAddReminder(boolean result) {
			}

			@Override
			public void onDeleteReminder(boolean result) {
			}
		});
	}

	private static void replaceAll(Context context, ArrayList<EpisodeHolder> holders) {
		synchronized (ReminderUtils.class) {
			for (EpisodeHolder e : getListReminderPrograms(context)) {
				cancelAlarm(context, e);
			}
			for (EpisodeHolder e : holders) {
				setAlarm(context, e);
			}
			saveList(context, holders);
		}
	}

	private static EpisodeHolder toEpisodeHolder(TCReminderItem item) {
		EpisodeHolder holder = new EpisodeHolder();
		holder.idCh = item.getId_channel() != null ? item.getId_channel() : 0;
		holder.idPg = item.getId_program() != null ? item.getId_program().intValue() : 0;
		holder.uuidEp = item.getId_epg() != null ? String.valueOf(item.getId_epg()) : "0";
		holder.favID = item.getId_reminder() != null ? item.getId_reminder() : 0;
		holder.pgName = nonNull(item.getNam_program_th());
		holder.pgDesc = nonNull(item.getDesc_program_th());
		holder.epName = nonNull(item.getNam_epg_th());
		holder.epDesc = nonNull(item.getDesc_epg_th());
		holder.chName = nonNull(item.getNam_channel_th());
		holder.pathImage = nonNull(item.getChannel_image());
		holder.pathThumbnail = nonNull(item.getEpg_image());
		holder.vdoStreamingUrl = nonNull(item.getUrl_live());
		if (item.getEpg_start() != null && item.getEpg_stop() != null) {
			// server times are GMT+07:00 (Utils.parseStdDateTime), whatever the device's zone
			holder.dtStart = Utils.parseStdDateTime(item.getEpg_start());
			holder.dtStop = Utils.parseStdDateTime(item.getEpg_stop());
			holder.dtSeek = holder.dtStart;
		}
		return holder;
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}

	private static boolean isSameProgram(EpisodeHolder a, EpisodeHolder b) {
		return a.idCh == b.idCh && a.idPg == b.idPg;
	}

	private static boolean isSameEpisode(EpisodeHolder a, EpisodeHolder b) {
		return isSameProgram(a, b) && String.valueOf(a.uuidEp).equals(String.valueOf(b.uuidEp));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static void saveList(Context context, ArrayList<EpisodeHolder> list) {
		prefs(context).edit().putString(PREF_KEY_REMINDER_PROGRAMS, gson().toJson(list)).apply();
	}

	/**
	 * The alarm's intent. Its data names the episode, so every episode has its own PendingIntent,
	 * and the same episode always gets the same one (to replace or cancel it).
	 */
	private static Intent alarmIntent(Context context, EpisodeHolder holder) {
		Intent intent = new Intent(ACTION_REMINDER_ALARM);
		intent.setClassName(context, RECEIVER_CLASS);
		intent.setData(Uri.parse("reminder://episode/" + holder.idCh + "/" + holder.idPg + "/" + Uri.encode(String.valueOf(holder.uuidEp))));
		return intent;
	}

	private static int pendingIntentFlags() {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return flags;
	}

	private static void setAlarm(Context context, EpisodeHolder holder) {
		if (holder.dtStart == null || !holder.dtStart.after(new Date())) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		Intent intent = alarmIntent(context, holder);
		intent.putExtra(EXTRA_EPISODE_HOLDER, gson().toJson(holder, EpisodeHolder.class));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlags());

		long triggerAt = holder.dtStart.getTime();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
			} else {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
			}
		} catch (SecurityException e) {
			// exact alarms not allowed: an inexact one still reminds close to the start
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
		}
	}

	private static void cancelAlarm(Context context, EpisodeHolder holder) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent(context, holder), pendingIntentFlags());
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
