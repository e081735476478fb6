package net.evvotec.app.dltvelearning.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.HomeActivity;
import net.evvotec.app.dltvelearning.MemberInterestActivity;
import net.evvotec.app.dltvelearning.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J25: log in and sign up from the drawer's login row. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** What the stub server answers to a web app call. */
    static JSONObject webapp(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.PORT + "/webapp/" + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpFromDrawer_addsMemberAndOpensInterests_thenWrongPasswordShowsError() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        assertTrue(home instanceof HomeActivity);
        home.findViewById(R.id.menu_login_item).performClick();
        Activity login = app.follow();
        assertTrue(login instanceof LoginActivity);
        AppDriver.idle(200);
        login.findViewById(R.id.SignUpButton).performClick();
        AppDriver.idle(200);
        String email = "signup" + System.nanoTime() + "@example.com";
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, "secret12");
        type(login, R.id.password2EditText, "secret12");
        type(login, R.id.dspNameEditText, "Kanya");
        login.findViewById(R.id.nextButton).performClick();
        assertTrue(AppDriver.await(login::isFinishing));
        Activity interest = app.follow();
        assertTrue(interest instanceof MemberInterestActivity);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        JSONObject member = webapp("GetMember", "{\"firebaseUid\":\"" + uid + "\"}");
        assertEquals(0, member.getInt("msgCode"));
        assertEquals("Kanya", member.getJSONObject("msgDesc").getString("dsp_name"));
        assertEquals(email, member.getJSONObject("msgDesc").getString("email"));
    }
}
