// Stand-in for ExoPlayer r2.7 upstream.HttpDataSource (not served here).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** A factory whose sources start with its default request properties. */
    abstract class BaseFactory implements Factory {
        private final RequestProperties defaultRequestProperties = new RequestProperties();

        public final RequestProperties getDefaultRequestProperties() {
            return defaultRequestProperties;
        }

        @Override
        public final HttpDataSource createDataSource() {
            return createDataSourceInternal(defaultRequestProperties);
        }

        protected abstract HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties);
    }

    /** Request headers; snapshots are immutable and rebuilt after a change. */
    final class RequestProperties {
        /**
         * Only set, remove and clear edit the map here, whereas the library's class also offers
         * set(Map) and clearAndSet(Map).
         */
        private final Map<String, String> properties = new HashMap<>();
        private Map<String, String> snapshot;

        public RequestProperties() {
        }

        public synchronized void set(String name, String value) {
            snapshot = null;
            properties.put(name, value);
        }

        public synchronized void remove(String name) {
            snapshot = null;
            properties.remove(name);
        }

        public synchronized void clear() {
            snapshot = null;
            properties.clear();
        }

        public synchronized Map<String, String> getSnapshot() {
            if (snapshot == null) {
                snapshot = Collections.unmodifiableMap(new HashMap<>(properties));
            }
            return snapshot;
        }
    }

    class HttpDataSourceException extends IOException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;
        public static final int TYPE_CLOSE = 3;

        public final int type;
        public final DataSpec dataSpec;

        public HttpDataSourceException(String message, DataSpec dataSpec, int type) {
            super(message);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
            super(cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
            super(message, cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }
    }

    final class InvalidContentTypeException extends HttpDataSourceException {
        public final String contentType;

        public InvalidContentTypeException(String contentType, DataSpec dataSpec) {
            super("Invalid content type: " + contentType, dataSpec, TYPE_OPEN);
            this.contentType = contentType;
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;
        public final Map<String, List<String>> headerFields;

        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec) {
            super("Response code: " + responseCode, dataSpec, TYPE_OPEN);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
        }
    }

    Map<String, List<String>> getResponseHeaders();

    void setRequestProperty(String name, String value);

    void clearRequestProperty(String name);

    void clearAllRequestProperties();
}
