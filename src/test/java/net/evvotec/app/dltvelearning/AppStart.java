package net.evvotec.app.dltvelearning;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the stub servers, then what a phone's launcher does. It prints the
 * activity stack and the texts on the screen and writes target/screen.png. It checks nothing.
 * Run: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        Activity shown = app.launch();
        AppDriver.idle(3000);
        System.out.println("== activity stack (bottom first)");
        for (int i = 0; i < app.stack.size(); i++) {
            Activity a = app.stack.get(i).get();
            System.out.println("  " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
        }
        System.out.println("== texts on the screen of " + shown.getClass().getSimpleName());
        for (String t : AppDriver.texts(shown.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
        File png = new File("target/screen.png");
        AppDriver.screenshot(shown, png, 720, 1280);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
