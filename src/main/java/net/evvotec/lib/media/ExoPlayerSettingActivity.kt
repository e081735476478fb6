/*
 * Hosts the ExoPlayer settings screen: a toolbar with an up button above ExoPlayerSettingFragment.
 */
package net.evvotec.lib.media

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ExoPlayerSettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exoplayer_setting)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        // replace swaps out any fragment already placed in the container.
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_exo_settings,
            ExoPlayerSettingFragment()
        ).commit()
    }
}
