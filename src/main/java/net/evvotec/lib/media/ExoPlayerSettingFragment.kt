/*
 * Shows player settings built from three preference XML resources. Four list preferences, looked
 * up by key, are bound to one shared listener that keeps each summary in step with its value. The
 * listener is run once at bind time with the stored value, so summaries are right as soon as the
 * screen opens.
 */
package net.evvotec.lib.media

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import net.evvotec.lib.media.util.DeviceUtils

class ExoPlayerSettingFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        initPreferences()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DeviceUtils.lockDeviceOrientation(activity)
    }

    /**
     * A key missing from the loaded XML yields null and that preference is simply skipped.
     */
    private fun initPreferences() {
        addPreferencesFromResource(R.xml.pref_general)
        addPreferencesFromResource(R.xml.pref_mobile_data)
        addPreferencesFromResource(R.xml.pref_debug)

        val DecoderPref = findPreference("pref_key_decoder_type") as ListPreference?
        DecoderPref?.let {
            bindPreference (it)
        }

        val AspectRatioPref = findPreference("pref_key_video_aspect_ratio") as ListPreference?
        AspectRatioPref?.let {
            bindPreference(it)
        }

        val VideoSizeLimitPref = findPreference("pref_key_video_size_limit") as ListPreference?
        VideoSizeLimitPref?.let {
            bindPreference(it)
        }

        val DeinterlacePref = findPreference("pref_key_deinterlace_filter") as ListPreference?
        DeinterlacePref?.let {
            bindPreference(it)
        }
    }

    /**
     * Returning true lets every change be saved. A list shows the label of the entry whose value
     * matches, for example the label at index 2 when the new value equals the third entry value. A
     * switch reads its current checked state rather than the new value, and any other type shows
     * the raw string.
     */
    private object SummaryUpdater : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            val strValue = newValue.toString()
            if (preference is ListPreference) {
                val idx = preference.findIndexOfValue(strValue)
                // An unmatched value gives index -1 and clears the summary.
                preference.setSummary(if (idx >= 0) preference.entries[idx] else null)
            } else if (preference is SwitchPreference) {
                preference.setSummary(if (preference.isChecked) preference.summaryOn else preference.summaryOff)
            } else {
                preference.setSummary(strValue)
            }
            return true
        }

    }

    companion object {
        private val summaryListener : Preference.OnPreferenceChangeListener = SummaryUpdater as Preference.OnPreferenceChangeListener
        private fun bindPreference(preference: Preference) {
            preference.onPreferenceChangeListener = summaryListener
            // Reads the stored string, passing an empty string when none is stored, which for a
            // list with no matching entry value leaves the summary empty.
            summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.context).getString(preference.key, ""))
        }
    }
}
