package net.evvotec.app.dltvelearning;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import net.evvotec.app.dltvelearning.adapter.MenuItemModel;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps the account tests share: the web app's store as the server keeps it, fresh members, the drawer. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /**
     * new AppDriver(), and the auth-state listeners of earlier tests' screens dropped: the sandbox
     * keeps FirebaseAuth, and those screens were never stopped (on a phone onStop removes them), so
     * they would answer this test's sign-ins too.
     */
    public static AppDriver driver() throws Exception {
        AppDriver app = new AppDriver();
        java.lang.reflect.Field listeners = FirebaseAuth.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(FirebaseAuth.getInstance())).clear();
        return app;
    }

    /** What the system does after finish(): the finished screens are paused, stopped and destroyed. */
    public static void endFinished(AppDriver app) {
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : app.stack) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Waits up to 30 s until the condition holds. Unlike AppDriver.await, the app's clock runs on
     * meanwhile at about the pace of real time (so its postDelayed work comes due as on a phone,
     * and network answers arrive in app time as they would).
     */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Calls the stub server's web app API as the app does (POST, JSON body) and returns its answer. */
    public static JSONObject webapp(String method, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.PORT + "/webapp/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The member record the server keeps for the uid (msgDesc of GetMember), or null. */
    public static JSONObject member(String uid) throws Exception {
        return webapp("GetMember", new JSONObject().put("firebaseUid", uid)).optJSONObject("msgDesc");
    }

    public static String freshEmail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    /**
     * A signed-in user of a fresh e-mail who is already a member on the server, with the given
     * member fields (key, value, key, value...). Returns the uid.
     */
    public static String signedInMember(String dspName, String... fields) throws Exception {
        String uid = AppDriver.signIn(freshEmail("m"), dspName).getUid();
        JSONObject add = new JSONObject().put("firebaseUid", uid).put("dsp_name", dspName)
                .put("email", FirebaseAuth.getInstance().getCurrentUser().getEmail()).put("photo_uri", "");
        if (webapp("AddMember", add).getInt("msgCode") != 0) {
            throw new IllegalStateException("AddMember refused");
        }
        JSONObject set = new JSONObject().put("firebaseUid", uid);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            set.put(fields[i], fields[i + 1]);
        }
        webapp("SetMember", set);
        return uid;
    }

    /** Taps the drawer's menu row of that action (profile, reminder, interest, ...). */
    public static void tapDrawerItem(Activity home, String action) {
        ListView list = home.findViewById(R.id.menu_listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (action.equals(((MenuItemModel) list.getItemAtPosition(i)).action)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new IllegalStateException("no drawer row " + action);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
