/*
 * Drives the player preferences screen in Robolectric the way a user would. It first resolves the
 * screen through the package manager, then starts it. It checks that both list preferences
 * summarize their first entry, then clicks the decoder row and picks the third choice in its
 * dialog. Finally it checks the stored value through FrameworkManager. The decoder preference is
 * set to 0 first and last, so the result neither depends on nor leaks into other tests.
 */
package net.evvotec.lib.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The player preferences screen, started by its manifest entry; a choice is what FrameworkManager reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExoPlayerSettingActivityTest {

    @Test
    public void settings_startedByManifestEntry_showChoices_saveDecoderThatFrameworkManagerReads() {
        AppDriver app = new AppDriver();
        FrameworkManager.setPrefDecoderType(0);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "net.evvotec.lib.media.ExoPlayerSettingActivity");
        // resolveActivity gives null when no manifest entry matches, so this proves the screen is
        // declared, not just that its class exists.
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest declares the screen", entry);
        Activity screen = app.start(intent);
        AppDriver.idle(300);

        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_exo_settings);
        ListPreference decoder = prefs.findPreference(screen.getString(R.string.pref_key_decoder_type));
        ListPreference aspect = prefs.findPreference(screen.getString(R.string.pref_key_video_aspect_ratio));
        assertEquals(decoder.getEntries()[0], decoder.getSummary());
        assertEquals(aspect.getEntries()[0], aspect.getSummary());

        // the user taps the decoder row and picks the software decoder in its dialog
        RecyclerView list = prefs.getListView();
        // There is no real layout pass here, so the list is measured and laid out by hand. This
        // creates the view holders that findViewHolderForAdapterPosition needs. The 720 px width
        // is 360dp at xhdpi, which is twice 360.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(decoder.getOrder() + 1).itemView.performClick();
        AppDriver.idle(200);
        // This is the tag PreferenceFragmentCompat gives the dialog fragment it opens for a list
        // preference.
        DialogFragment dialog = (DialogFragment) prefs.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNotNull("the decoder choices", dialog);
        AlertDialog choices = (AlertDialog) dialog.getDialog();
        // Position 2 is the third entry. The test expects it to store "SW", which FrameworkManager
        // reads as PREF_EXO_DECODER_SW, equal to 2.
        choices.getListView().performItemClick(null, 2, 2);
        AppDriver.idle(200);

        assertEquals("SW", decoder.getValue());
        assertEquals(decoder.getEntries()[2], decoder.getSummary());
        assertEquals(FrameworkManager.PREF_EXO_DECODER_SW, FrameworkManager.getPrefDecoderType());
        assertTrue(FrameworkManager.getPrefDecoderType() == 2);
        FrameworkManager.setPrefDecoderType(0);
    }
}
