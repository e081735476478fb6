// Stand-in for ExoPlayer r2.7 upstream.DefaultDataSource (not served here): file, asset and content
// URIs are read locally; other schemes go to the base data source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class DefaultDataSource implements DataSource {
    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource baseDataSource;

    private DataSource openedBase;
    private InputStream localStream;
    private Uri localUri;

    DefaultDataSource(Context context, TransferListener<? super DataSource> listener, DataSource baseDataSource) {
        this.context = context;
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (scheme == null || "file".equals(scheme) || "asset".equals(scheme) || "content".equals(scheme)) {
            if ("content".equals(scheme)) {
                localStream = context.getContentResolver().openInputStream(dataSpec.uri);
            } else if ("asset".equals(scheme) || dataSpec.uri.getPath().startsWith("/android_asset/")) {
                String path = dataSpec.uri.getPath();
                path = path.startsWith("/android_asset/") ? path.substring(15) : path.substring(1);
                localStream = context.getAssets().open(path);
            } else {
                localStream = new FileInputStream(dataSpec.uri.getPath());
            }
            if (localStream == null) {
                throw new IOException("Cannot open " + dataSpec.uri);
            }
            long skip = dataSpec.position;
            while (skip > 0) {
                long skipped = localStream.skip(skip);
                if (skipped <= 0) {
                    throw new EOFException();
                }
                skip -= skipped;
            }
            localUri = dataSpec.uri;
            if (listener != null) {
                listener.onTransferStart(this, dataSpec);
            }
            // When the spec's length is unset, this returns that unset value. The library's file,
            // asset and content sources instead return the bytes left after the position when they
            // can tell.
            return dataSpec.length;
        }
        openedBase = baseDataSource;
        return baseDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (openedBase != null) {
            return openedBase.read(buffer, offset, readLength);
        }
        // Reads from a local stream are not capped at the spec's length here, whereas the
        // library's local sources stop there.
        int read = localStream.read(buffer, offset, readLength);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return openedBase != null ? openedBase.getUri() : localUri;
    }

    @Override
    public void close() throws IOException {
        if (openedBase != null) {
            DataSource base = openedBase;
            openedBase = null;
            base.close();
        } else if (localStream != null) {
            try {
                localStream.close();
            } finally {
                localStream = null;
                localUri = null;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
