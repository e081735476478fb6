package net.evvotec.app.dltvelearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.provider.FirebaseInitProvider;

import stubserver.StubServer;

/**
 * Drives the app the way the phone does: the stub server on the port the build's settings name
 * (pom.xml, stub.port), the LAUNCHER activity from the manifest, then each activity the running one starts.
 */
public final class AppDriver {
    public static final int PORT = Integer.getInteger("stub.port", 18080);
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppDriver() {
        try {
            StubServer.start(PORT);
        } catch (IOException alreadyRunning) {
            // another sandbox of this JVM started it
        }
        // what the device does before the app runs: the manifest's Firebase init provider
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.evvotec.app.dltvelearning.firebaseinitprovider");
        // a sandbox keeps static state between tests: each test starts signed out
        FirebaseAuth.getInstance().signOut();
    }

    /** Signs in through the Firebase Auth stand-in as a user of that e-mail (made on first use). */
    public static FirebaseUser signIn(String email, String name) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.signInWithEmailAndPassword(email, "secret12").getException() != null) {
            auth.createUserWithEmailAndPassword(email, "secret12");
            auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        }
        idle(100);
        return auth.getCurrentUser();
    }

    /** The launcher's tap: MainActivity from the manifest, its splash, then the activity it starts. */
    public Activity launch() {
        start(getLaunchIntent());
        idle(1600);
        return follow();
    }

    /** The MAIN/LAUNCHER intent, resolved through the manifest as the home screen does. */
    public Intent getLaunchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            idle(200);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the top one asked for, as the system would. */
    public Activity follow() {
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("no activity started by " + top());
        }
        return start(next);
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return stack.get(stack.size() - 1).get();
    }

    /** A new default EventBus, as a fresh process has: earlier tests' screens no longer hear this test's events. */
    public static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and the network threads run for about ms milliseconds of app time. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits (in real time, up to 10 s) until the condition holds, running the main looper meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + Duration.ofSeconds(10).toMillis();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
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

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) on the caller). */
    public static void screenshot(Activity a, File file, int width, int height) throws IOException {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
