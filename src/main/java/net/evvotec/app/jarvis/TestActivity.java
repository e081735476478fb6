/*
 * Test screen that shows a MultiChannelTimeFragment with fifteen channel rows and no images, then
 * asks it to reload its menu three seconds after creation.
 */
package net.evvotec.app.jarvis;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import net.evvotec.app.jarvis.fragments.MultiChannelTimeFragment;

public class TestActivity extends AppCompatActivity implements MultiChannelTimeFragment.MultiChannelTimeDataSource {

    MultiChannelTimeFragment fragment;
    /**
     * Created on the main thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setUpUI();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fragment.reloadMenuItem();
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending reload so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setUpUI() {
        // After recreation the fragment manager restores the old fragment; it is reused and
        // connected to this new activity as its data source.
        fragment = (MultiChannelTimeFragment) getSupportFragmentManager().findFragmentById(R.id.contentView);
        if (fragment != null) {
            fragment.setDataSource(this);
            return;
        }
        fragment = new MultiChannelTimeFragment();
        fragment.setDataSource(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.contentView, fragment);
        ft.commit();
    }

    @Override
    public int numberOfChannel() {
        return 15;
    }

    @Override
    public void menuImageViewForChannelIndex(int channelIndex, ImageView imageView) {
    }
}
