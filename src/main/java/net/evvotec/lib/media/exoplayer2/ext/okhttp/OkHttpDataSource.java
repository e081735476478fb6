package net.evvotec.lib.media.exoplayer2.ext.okhttp;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Predicate;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.evvotec.lib.media.FrameworkManager;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An {@link HttpDataSource} that delegates to Square's {@link Call.Factory}.
 */
public class OkHttpDataSource implements HttpDataSource {

  static {
    ExoPlayerLibraryInfo.registerModule("goog.exo.okhttp");
  }

  /**
   * Shared by all instances. skipFully takes it with getAndSet(null), so two concurrent skips
   * never write into the same array. It is put back only after a skip completes, so a skip that
   * throws leaves the next caller to allocate a new 4096-byte buffer.
   */
  private static final AtomicReference<byte[]> recycledBuffer = new AtomicReference<>();

  private final Call.Factory callFactory;
  private final TransferListener<? super OkHttpDataSource> transferListener;
  private final CacheControl cacheControl;
  private final HttpDataSource.RequestProperties defaultRequestProperties;
  private final HttpDataSource.RequestProperties requestProperties;

  private final String userAgent;
  private final Predicate<String> contentTypePredicate;

  private DataSpec dataSpec;
  private Response response;
  private InputStream inputStream;
  private boolean opened;

  private long bytesToSkip;
  private long bytesRead;
  private long bytesSkipped;
  private long dataLength;

    /**
     * @param callFactory   A {@link Call.Factory} for use by the source.
     * @param userAgent     The user agent that will be used, or null to send no User-Agent header.
     * @param contentTypePredicate    An optional {@link Predicate}. If a content type is rejected by the
     *                                predicate then an {@link InvalidContentTypeException} is thrown
     *                                from {@link #open(DataSpec)}.
     */
  public OkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate) {
    this(callFactory, userAgent, contentTypePredicate, null);
  }

  /**
   * @param callFactory A {@link Call.Factory} for use by the source.
   * @param userAgent   The user agent that will be used, or null to send no User-Agent header.
   * @param contentTypePredicate An optional {@link Predicate} used to reject content types.
   * @param transferListener An optional listener notified of transfer events.
   */
  public OkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate,
                          TransferListener<? super OkHttpDataSource> transferListener) {
    this(callFactory, userAgent, contentTypePredicate, transferListener, null, null);
  }

  /**
   *
   * @param callFactory The call factory used to make requests.
   * @param userAgent User agent of HTTP requests.
   * @param contentTypePredicate If not null, used to reject unrecognized Content-Types with an
   *                             {@link InvalidContentTypeException}.
   * @param transferListener An optional listener notified of transfer events.
   * @param cacheControl An optional {@link CacheControl} for setting the Cache-Control header.
   * @param defaultRequestProperties The default request properties to be sent to the server as HTTP headers or
   *                                 null if not required.
   */
  public OkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate,
                          TransferListener<? super OkHttpDataSource> transferListener, CacheControl cacheControl,
                          HttpDataSource.RequestProperties defaultRequestProperties) {
    this.callFactory = Assertions.checkNotNull(callFactory);
    this.userAgent = userAgent;
    this.contentTypePredicate = contentTypePredicate;
    this.transferListener = transferListener;
    this.cacheControl = cacheControl;
    this.defaultRequestProperties = defaultRequestProperties;
    this.requestProperties = new HttpDataSource.RequestProperties();
  }

  @Override
  public Uri getUri() {
    // response.request() is the last request OkHttp sent, so this is the URI after any redirects.
    return response == null ? null : Uri.parse(response.request().url().toString());
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return response == null ? null : response.headers().toMultimap();
  }

  @Override
  public void setRequestProperty(String name, String value) {
    Assertions.checkNotNull(name);
    Assertions.checkNotNull(value);
    requestProperties.set(name, value);
  }

  @Override
  public void clearRequestProperty(String name) {
    Assertions.checkNotNull(name);
    requestProperties.remove(name);
  }

  @Override
  public void clearAllRequestProperties() {
    requestProperties.clear();
  }

  @Override
  public long open(DataSpec dataSpec) throws HttpDataSourceException {
    this.dataSpec = dataSpec;
    this.bytesRead = 0;
    this.bytesSkipped = 0;

    Request request = buildRequest(dataSpec);
    try {
      response = callFactory.newCall(request).execute();
      inputStream = response.body().byteStream();
    } catch (IOException e) {
      // On an IOException the request is rebuilt, which gives an action= URI a fresh timestamp,
      // and sent once more. If that also fails, opened stays false, so close() does not report
      // onTransferEnd.
      request = buildRequest(dataSpec);
      try {
        response = callFactory.newCall(request).execute();
        inputStream = response.body().byteStream();
      } catch (IOException e2) {
        Log.w("OkHttpDataSource", "Unable to connect to " + request.url().toString());
        throw new HttpDataSourceException(e2, dataSpec, HttpDataSourceException.TYPE_OPEN);
      }
    }

    // Check for a valid response code.
    int responseCode = response.code();
    if (!response.isSuccessful()) {
      Map<String, List<String>> headers = response.headers().toMultimap();
      // The response is released before throwing. response becomes null, so getUri and
      // getResponseHeaders return null afterwards.
      closeResponse();
      InvalidResponseCodeException exception = new InvalidResponseCodeException(responseCode, headers, dataSpec);
      if (responseCode == 416) {
        // 416 means the requested range lies outside the resource; the cause marks the failure as
        // position out of range.
        exception.initCause(new DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE));
      }
      throw exception;
    }

    // Check for a valid content type.
    MediaType mediaType = response.body().contentType();
    String contentType = mediaType != null ? mediaType.toString() : null;
    if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
      closeResponse();
      throw new InvalidContentTypeException(contentType, dataSpec);
    }

    // If we requested a range starting from a non-zero position and received a 200 rather than a
    // 206, then the server does not support partial requests. We'll need to manually skip to the
    // requested position.
    bytesToSkip = responseCode == 200 && dataSpec.position != 0 ? dataSpec.position : 0;

    // Determine the length of the data to be read, after skipping.
    if (dataSpec.length != -1) {
      this.dataLength = dataSpec.length;
    } else {
      long contentLength = response.body().contentLength();
      // The length is reported after skipping. For example, a Content-Length of 5000 with 1000
      // bytes to skip gives 4000. An explicit dataSpec.length is used as is.
      this.dataLength = contentLength != -1 ? (contentLength - bytesToSkip) : -1;
    }

    // Set only after every check has passed, so a failed open never triggers onTransferEnd in
    // close().
    opened = true;
    if (transferListener != null) {
      transferListener.onTransferStart(this, dataSpec);
    }

    return dataLength;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
    try {
      // Skipping happens on the reading thread at the start of each read; once bytesSkipped
      // reaches bytesToSkip it returns at once.
      skipFully();
      return readInternal(buffer, offset, readLength);
    } catch (IOException e) {
      throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
    }
  }

  @Override
  public void close() throws HttpDataSourceException {
    if (opened) {
      opened = false;
      if (transferListener != null) {
        transferListener.onTransferEnd(this);
      }
      closeResponse();
    }
  }

  /**
   * Returns the number of bytes that have been read since the most recent call to {@link
   * #open(com.google.android.exoplayer2.upstream.DataSpec)}.
   *
   * @return The number of bytes read.
   */
  protected final long bytesRead() {
    return bytesRead;
  }

  /**
   * Returns the number of bytes that should be read to fulfill the current {@link DataSpec}.
   *
   * @return The number of bytes to be read, or -1 if unknown.
   */
  protected final long bytesRemaining() {
    return dataLength == -1 ? -1 : dataLength - bytesRead;
  }

  /**
   * Returns the number of bytes that have been skipped since the most recent call to {@link
   * #open(com.google.android.exoplayer2.upstream.DataSpec)}.
   *
   * @return The number of bytes skipped.
   */
  protected final long bytesSkipped() {
    return bytesSkipped;
  }

  /** Builds the request for the given {@link DataSpec}. */
  private Request buildRequest(DataSpec dataSpec) {
    long position = dataSpec.position;
    long length = dataSpec.length;
    boolean allowGzip = dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP);

    String uri = dataSpec.uri.toString();

    // For action= URIs a trailing timestamp parameter is replaced with the current time, e.g.
    // "?action=a&timestamp=5" becomes "?action=a&timestamp=<now ms>". It is stripped only when it
    // is the last parameter; otherwise another timestamp is appended after it.
    if (uri.contains("action=")) {
      int idxTimestamp = uri.lastIndexOf("&");
      if (idxTimestamp > 0) {
        int idxChecked = uri.lastIndexOf("&" + "timestamp=");
        if (idxTimestamp == idxChecked) {
          uri = uri.substring(0, uri.lastIndexOf("&"));
        }
      }
      Date timestamp = new Date();
      uri = uri + (uri.contains("?") ? "&" : "?") + "timestamp=" + timestamp.getTime();
    }

    // Append the framework's data source token query, if one is set.
    final String dsToken = FrameworkManager.getDataSourceTokenQuery();
    if (!dsToken.isEmpty() && dsToken.contains("=")) {
      uri = uri + (uri.contains("?") ? "&" : "?") + dsToken;
    }

    HttpUrl url = HttpUrl.parse(uri);
    Request.Builder builder = new Request.Builder();
    if (url != null) {
      builder.url(url);
    }
    if (cacheControl != null) {
      builder.cacheControl(cacheControl);
    }
    if (defaultRequestProperties != null) {
      for (Map.Entry<String, String> property : defaultRequestProperties.getSnapshot().entrySet()) {
        builder.header(property.getKey(), property.getValue());
      }
    }
    // header() replaces any earlier value, so per-instance properties override default properties
    // with the same name.
    for (Map.Entry<String, String> property : requestProperties.getSnapshot().entrySet()) {
      builder.header(property.getKey(), property.getValue());
    }
    // No Range header is sent only for a whole-resource request. For example, position 100 and
    // length 50 give "bytes=100-149"; position 100 and length -1 give "bytes=100-".
    if (!(position == 0 && length == -1)) {
      String rangeRequest = "bytes=" + position + "-";
      if (length != -1) {
        rangeRequest += (position + length - 1);
      }
      builder.addHeader("Range", rangeRequest);
    }
    if (userAgent != null) {
      // addHeader appends, so a User-Agent also set as a request property is sent twice.
      builder.addHeader("User-Agent", userAgent);
    }
    if (!allowGzip) {
      // Without this, OkHttp asks for gzip transparently and decodes it, so the bytes read would
      // not line up with Content-Length or the Range offsets.
      builder.addHeader("Accept-Encoding", "identity");
    }
    byte[] postBody = dataSpec.postBody;
    if (postBody != null) {
      // Passing a body makes this a POST; the null media type sends no Content-Type.
      builder.post(RequestBody.create(null, postBody));
    }

    return builder.build();
  }

  /** Skips any bytes that need skipping. Else does nothing. */
  private void skipFully() throws IOException {
    if (bytesSkipped == bytesToSkip) {
      // Already skipped everything.
      return;
    }

    byte[] skipBuffer = recycledBuffer.getAndSet(null);
    if (skipBuffer == null) {
      skipBuffer = new byte[4096];
    }

    while (bytesSkipped != bytesToSkip) {
      int readLength = (int) Math.min(bytesToSkip - bytesSkipped, skipBuffer.length);
      int read = inputStream.read(skipBuffer, 0, readLength);
      // Checked after each chunk so a long skip can be abandoned by interrupting the thread.
      if (Thread.interrupted()) {
        throw new InterruptedIOException();
      }
      if (read == -1) {
        throw new EOFException();
      }
      bytesSkipped += read;
      if (transferListener != null) {
        // Skipped bytes are reported as transferred but are not counted in bytesRead.
        transferListener.onBytesTransferred(this, read);
      }
    }

    recycledBuffer.set(skipBuffer);
  }

  /**
   * Reads up to {@code length} bytes of data and stores them into {@code buffer}, starting at index
   * {@code offset}.
   * <p>
   * This method blocks until at least one byte of data can be read, the end of the opened range is
   * detected, or an exception is thrown.
   *
   * @param buffer The buffer into which the read data should be stored.
   * @param offset The start offset into {@code buffer} at which data should be written.
   * @param readLength The maximum number of bytes to read.
   * @return The number of bytes read, or -1 if the end of the opened range is reached.
   * @throws IOException If an error occurs reading from the input.
   */
  private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
    if (readLength == 0) {
      return 0;
    }
    if (dataLength != -1) {
      long bytesRemaining = dataLength - bytesRead;
      if (bytesRemaining == 0) {
        return -1;
      }
      // Clamp to the rest of the range. For example, dataLength 4000, bytesRead 3990 and
      // readLength 100 give 10. The int cast holds because the result is at most readLength.
      readLength = (int) Math.min(readLength, bytesRemaining);
    }

    int read = inputStream.read(buffer, offset, readLength);
    if (read == -1) {
      // With a known length, an early end of stream is an error; with an unknown length it is a
      // normal end.
      if (dataLength != -1) {
        // dataLength > bytesRead is always true here
        throw new EOFException();
      }
      return -1;
    }

    bytesRead += read;
    if (transferListener != null) {
      transferListener.onBytesTransferred(this, read);
    }

    return read;
  }

  /** Closes the current response quietly, if there is one. */
  private void closeResponse() {
    try {
      // With no response the call throws inside the try and is swallowed, so this can be called
      // when nothing is open.
      response.body().close();
    } catch (Exception e) {
      // Ignore exception from close
    }
    response = null;
    inputStream = null;
  }

}
