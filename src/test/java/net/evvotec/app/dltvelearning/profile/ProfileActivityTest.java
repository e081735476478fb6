/*
 * Robolectric tests of the profile editor, reached from the drawer header through the profile
 * screen's display-name row. The province, city and district spinners form a cascade: each choice
 * loads the next list, and the screen reselects the member's saved address after each list
 * arrives. The tests therefore idle past that reselection before reading or picking. The first
 * test changes the address, takes a new photo through the chooser, camera result and cropper, and
 * sees a too-short name refused before a valid save. The second test shows that a province change
 * saves city and district as empty.
 */
package net.evvotec.app.dltvelearning.profile;

import static net.evvotec.app.dltvelearning.AccountSteps.member;
import static net.evvotec.app.dltvelearning.AccountSteps.signedInMember;
import static net.evvotec.app.dltvelearning.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Edit the profile from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static String shown(Activity a, int spinnerId) {
        Spinner s = a.findViewById(spinnerId);
        // Returns the selected entry as text, or null while nothing is selected, so waits can poll
        // it before the lists have loaded.
        return s.getSelectedItem() == null ? null : s.getSelectedItem().toString();
    }

    private static int count(Activity a, int spinnerId) {
        Spinner s = a.findViewById(spinnerId);
        // Gives the number of entries, or 0 before an adapter is set.
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    /**
     * Picks the entry of that name as a user does in the dropdown (setSelection with the layout
     * done at once: the sandbox runs no layout pass for a plain requestLayout).
     */
    private static void pick(Activity a, int spinnerId, String name) {
        AppDriver.idle(700); // the user reads the list (the screen's own 500 ms reselection has run)
        Spinner s = a.findViewById(spinnerId);
        // Each adapter item is compared with equals, so the name must match exactly. The first
        // match is chosen, and a missing name fails the test.
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (name.equals(s.getAdapter().getItem(i))) {
                s.setSelection(i, true);
                // The idle lets the selection listener start loading the next list before the
                // caller waits on it.
                AppDriver.idle(200);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private static Activity openProfileEditor(AppDriver app) {
        Activity home = app.launch();
        home.findViewById(R.id.menu_header_profile).performClick();
        Activity about = app.follow();
        about.findViewById(R.id.dspNameGroup).performClick();
        Activity profile = app.follow();
        assertTrue(profile instanceof ProfileActivity);
        return profile;
    }

    @Test
    public void editProfile_addressCascade_newPhoto_andSave() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        String uid = signedInMember("Kan", "first_name", "Kanya", "last_name", "Srisuk", "flg_gender", "F",
                "dte_birth", "2008-03-15", "province", "กรุงเทพมหานคร", "city", "เขตดุสิต", "district", "วชิรพยาบาล");
        Activity profile = openProfileEditor(app);
        // The district is set last in the cascade, so waiting on it covers province and city too.
        // The failure message shows the three choices and then the three list sizes written
        // without separators; for example, sizes 4, 3 and 3 read "433".
        boolean loaded = net.evvotec.app.dltvelearning.AccountSteps.await(() -> "วชิรพยาบาล".equals(shown(profile, R.id.districtSpinner)));
        assertTrue(shown(profile, R.id.provinceSpinner) + "/" + shown(profile, R.id.citySpinner) + "/" + shown(profile, R.id.districtSpinner)
                + " " + count(profile, R.id.provinceSpinner) + count(profile, R.id.citySpinner) + count(profile, R.id.districtSpinner), loaded);
        AppDriver.idle(1500); // the screen reapplies the member's address 500 ms after each list
        assertEquals("วชิรพยาบาล", shown(profile, R.id.districtSpinner));
        assertEquals("กรุงเทพมหานคร", shown(profile, R.id.provinceSpinner));
        assertEquals("เขตดุสิต", shown(profile, R.id.citySpinner));
        assertEquals(4, count(profile, R.id.provinceSpinner));
        assertEquals("Kanya", AppDriver.texts(profile.findViewById(R.id.firstNameEditText)).get(0));

        // the user moves to Chiang Mai: its cities, then the chosen city's districts
        pick(profile, R.id.provinceSpinner, "เชียงใหม่");
        // Picking a province replaces the city list with three entries, and the placeholder stays
        // selected until a city is chosen.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> count(profile, R.id.citySpinner) == 3 && "-- select --".equals(shown(profile, R.id.citySpinner))));
        pick(profile, R.id.citySpinner, "สันทราย");
        // The district list loads only after the city is picked.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> count(profile, R.id.districtSpinner) == 3));
        pick(profile, R.id.districtSpinner, "หนองหาร");

        // a new photo: the camera through the picker, then the cropper
        profile.findViewById(R.id.profileImage).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // The photo tap starts a chooser for a result, and its first initial intent is the camera
        // capture, which is checked by its action.
        Intent camera = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app answers with its picture
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The chooser's intent is answered with a 16×16 blue bitmap in the data extra, as a camera
        // would, and the screen then starts the cropper for a result.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The cropper is really run with the intent the screen sent, and its own result code and
        // intent are handed back, so the saved photo is the file the cropper produced.
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());

        type(profile, R.id.nameEditText, "Ka");
        profile.findViewById(R.id.saveButton).performClick();
        AppDriver.idle(500);
        // A two-letter nickname is refused with a toast and nothing is saved, so the stored name
        // is still the original one.
        assertEquals("ขออภัยค่ะ กรุณาใช้ชื่อเล่นยาวอย่างน้อย 3 ตัวอักษร", ShadowToast.getTextOfLatestToast());
        assertEquals("Kan", member(uid).getString("dsp_name"));

        type(profile, R.id.nameEditText, "Kanyarat");
        profile.findViewById(R.id.saveButton).performClick();
        // The success toast is the signal that the update has reached the server, so the record is
        // read only after it appears.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> "อัพเดตโปรไฟล์สำเร็จ".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject m = member(uid);
        assertEquals("Kanyarat", m.getString("dsp_name"));
        assertEquals("เชียงใหม่", m.getString("province"));
        assertEquals("สันทราย", m.getString("city"));
        assertEquals("หนองหาร", m.getString("district"));
        // The birth date is saved unchanged, in date-time form at midnight.
        assertEquals("2008-03-15 00:00:00", m.getString("dte_birth"));
        String photo = m.getString("photo_uri");
        // The photo address contains the member's uid, and the file it points to is not empty.
        assertTrue(photo, photo.contains("users/" + uid + "/img_profiles_"));
        assertTrue(new File(Uri.parse(photo).getPath()).length() > 0);
    }

    /** A province change leaves city and district at "-- select --", which is saved as empty. */
    @Test
    public void provinceChange_resetsCityAndDistrict_savedEmpty() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        // Only the display name and an address that forms a valid cascade are given, so all three
        // spinners can fill.
        String uid = signedInMember("Pim", "province", "เชียงใหม่", "city", "สันทราย", "district", "หนองหาร");
        Activity profile = openProfileEditor(app);
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> "หนองหาร".equals(shown(profile, R.id.districtSpinner))));
        AppDriver.idle(1500); // the screen reapplies the member's address 500 ms after each list
        assertEquals("สันทราย", shown(profile, R.id.citySpinner));
        pick(profile, R.id.provinceSpinner, "ขอนแก่น");
        // The wait is on the third city entry of the new province, which proves the new list has
        // replaced the old one.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> "บ้านไผ่".equals(((Spinner) profile.findViewById(R.id.citySpinner)).getAdapter().getItem(2))));
        assertEquals("-- select --", shown(profile, R.id.citySpinner));
        // With no city chosen, the district list falls back to a single entry.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> count(profile, R.id.districtSpinner) == 1));
        // Saving with city and district still on the placeholder stores both as empty strings and
        // keeps the display name.
        profile.findViewById(R.id.saveButton).performClick();
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> "อัพเดตโปรไฟล์สำเร็จ".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject m = member(uid);
        assertEquals("ขอนแก่น", m.getString("province"));
        assertEquals("", m.getString("city"));
        assertEquals("", m.getString("district"));
        assertEquals("Pim", m.getString("dsp_name"));
    }
}
