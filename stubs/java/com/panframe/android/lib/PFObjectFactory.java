// Stand-in for the PanFrame 360 SDK's PFObjectFactory (vendor jar not on any Maven registry). The
// asset downloads its URI to the app's cache on a background thread (DOWNLOADING with progress,
// then DOWNLOADED and LOADED, or ERROR), reads the movie's duration, and then plays on the clock
// (PLAYING, PAUSED, COMPLETE at the end, STOPPED). The view shows no picture: nothing is decoded.
// Motion navigation is offered when the device has a gyroscope.
package com.panframe.android.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PFObjectFactory {
    private PFObjectFactory() {
    }

    public static PFView view(Activity activity) {
        return new StandInView(activity);
    }

    public static PFAsset assetFromUri(Context context, Uri uri, PFAssetObserver observer) {
        StandInAsset asset = new StandInAsset(context.getApplicationContext(), uri, observer);
        asset.startDownload();
        return asset;
    }

    private static final class StandInView implements PFView {
        private final Context context;
        private final FrameLayout view;
        private PFNavigationMode navigationMode = PFNavigationMode.TOUCH;
        private PFAsset asset;

        StandInView(Activity activity) {
            context = activity;
            view = new FrameLayout(activity);
            view.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void displayAsset(PFAsset asset) {
            this.asset = asset;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void handleOrientationChange() {
            view.requestLayout();
        }

        @Override
        public void release() {
            asset = null;
        }

        @Override
        public void setNavigationMode(PFNavigationMode mode) {
            if (supportsNavigationMode(mode)) {
                navigationMode = mode;
            }
        }

        @Override
        public boolean supportsNavigationMode(PFNavigationMode mode) {
            if (mode == PFNavigationMode.TOUCH) {
                return true;
            }
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
        }
    }

    private static final class StandInAsset implements PFAsset {
        private final Context context;
        private final Uri uri;
        private final PFAssetObserver observer;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable completion = new Runnable() {
            @Override
            public void run() {
                if (status == PFAssetStatus.PLAYING && duration > 0 && getPlaybackTime() >= duration) {
                    positionSeconds = duration;
                    setStatus(PFAssetStatus.COMPLETE);
                } else {
                    scheduleCompletion();
                }
            }
        };

        private volatile PFAssetStatus status = PFAssetStatus.STOPPED;
        private volatile int downloadProgress;
        private volatile boolean released;
        private File file;
        private float duration;
        private float positionSeconds;
        private long positionRealtimeMs;

        StandInAsset(Context context, Uri uri, PFAssetObserver observer) {
            this.context = context;
            this.uri = uri;
            this.observer = observer;
        }

        void startDownload() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }, "PFAsset:Download").start();
        }

        private void download() {
            postStatus(PFAssetStatus.DOWNLOADING);
            File target = new File(context.getCacheDir(), "pf360_" + Integer.toHexString(uri.toString().hashCode()));
            try {
                InputStream in;
                long length;
                if ("file".equals(uri.getScheme())) {
                    File source = new File(uri.getPath());
                    in = new java.io.FileInputStream(source);
                    length = source.length();
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        throw new IOException("Response code: " + code);
                    }
                    in = connection.getInputStream();
                    length = connection.getContentLengthLong();
                }
                try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    long total = 0;
                    int lastProgress = -1;
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        if (released) {
                            postStatus(PFAssetStatus.DOWNLOADCANCELLED);
                            return;
                        }
                        out.write(buffer, 0, read);
                        total += read;
                        if (length > 0) {
                            downloadProgress = (int) (total * 100 / length);
                            if (downloadProgress / 10 != lastProgress / 10) {
                                lastProgress = downloadProgress;
                                postStatus(PFAssetStatus.DOWNLOADING);
                            }
                        }
                    }
                }
                downloadProgress = 100;
                file = target;
                duration = readDurationSeconds(target);
                postStatus(PFAssetStatus.DOWNLOADED);
                postStatus(PFAssetStatus.LOADED);
            } catch (IOException | RuntimeException e) {
                target.delete();
                postStatus(PFAssetStatus.ERROR);
            }
        }

        private static float readDurationSeconds(File file) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return value == null ? 0 : Long.parseLong(value) / 1000f;
            } catch (RuntimeException e) {
                return 0;
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException e) {
                    // Nothing held.
                }
            }
        }

        private void postStatus(final PFAssetStatus newStatus) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        setStatus(newStatus);
                    }
                }
            });
        }

        private void setStatus(PFAssetStatus newStatus) {
            status = newStatus;
            observer.onStatusMessage(this, newStatus);
        }

        private boolean isReady() {
            return file != null && status != PFAssetStatus.DOWNLOADING && status != PFAssetStatus.ERROR;
        }

        @Override
        public void play() {
            if (!isReady() || status == PFAssetStatus.PLAYING) {
                return;
            }
            if (status == PFAssetStatus.COMPLETE) {
                positionSeconds = 0;
            }
            positionRealtimeMs = SystemClock.elapsedRealtime();
            setStatus(PFAssetStatus.PLAYING);
            scheduleCompletion();
        }

        @Override
        public void pause() {
            if (status != PFAssetStatus.PLAYING) {
                return;
            }
            positionSeconds = getPlaybackTime();
            handler.removeCallbacks(completion);
            setStatus(PFAssetStatus.PAUSED);
        }

        @Override
        public void release() {
            released = true;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public PFAssetStatus getStatus() {
            return status;
        }

        @Override
        public float getDuration() {
            return duration;
        }

        @Override
        public float getPlaybackTime() {
            float position = positionSeconds;
            if (status == PFAssetStatus.PLAYING) {
                position += (SystemClock.elapsedRealtime() - positionRealtimeMs) / 1000f;
            }
            return duration > 0 ? Math.min(position, duration) : position;
        }

        @Override
        public void setPLaybackTime(float seconds) {
            positionSeconds = Math.max(0, duration > 0 ? Math.min(seconds, duration) : seconds);
            positionRealtimeMs = SystemClock.elapsedRealtime();
            scheduleCompletion();
        }

        @Override
        public int getDownloadProgress() {
            return downloadProgress;
        }

        @Override
        public String getUrl() {
            return file != null ? Uri.fromFile(file).toString() : uri.toString();
        }

        private void scheduleCompletion() {
            handler.removeCallbacks(completion);
            if (status == PFAssetStatus.PLAYING && duration > 0) {
                long remainingMs = (long) ((duration - getPlaybackTime()) * 1000);
                handler.postDelayed(completion, Math.max(0, remainingMs));
            }
        }
    }
}
