/*
 * Splash screen: it shows a fullscreen layout without a title and, on every resume, touches the
 * Firebase database and Firestore helpers and stores the current FCM token if one exists. After a
 * 1500 ms delay it initializes the reminder job and opens HomeActivity, finishing itself so that
 * back navigation skips the splash.
 */
package net.evvotec.app.dltvelearning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import net.evvotec.util.Utils;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Splash delay in milliseconds before the home screen opens.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.requestFullscreenNoTitle(this);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyFirebaseDBUtil.INSTANCE.getDatabase();
        MyFirebaseDBUtil.INSTANCE.getFirestore();
        // Any failure while reading the token is swallowed, so the splash continues even without a
        // messaging token.
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                MyFirebaseMessagingService.setFcmDeviceToken(token);
            }
        }catch (Exception ignore){}
        // Wait for the splash delay before moving on to the home screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLoadChannelList();

                ReminderJobService job = new ReminderJobService();
                job.initializeJob();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void startHomeActivity() {
        startHomeActivity(false);
    }
    /**
     * The extra tells HomeActivity whether to report a network failure; the only path shown passes
     * false. finish() takes the splash off the back stack.
     */
    private void startHomeActivity(boolean connFailedFlag) {
        if (findViewById(R.id.progress_bar) != null) {
            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
        }
        Intent i = new Intent(MainActivity.this, HomeActivity.class);
        i.putExtra("EXTRA_NOTIFY_NETWORK_FAILED", connFailedFlag);
        startActivity(i);
        finish();
    }

    private void checkLoadChannelList() {
        // do nothing if the activity is no longer valid
        if (!Globals.isActivityValid(MainActivity.this)) {
            return;
        }
        startHomeActivity();
    }
}
