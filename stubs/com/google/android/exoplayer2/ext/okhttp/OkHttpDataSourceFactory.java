/*
 * Stand-in for ExoPlayer's OkHttp extension (extension-okhttp), which no registry here serves.
 * A working HttpDataSource factory: every request goes through the given OkHttp client with the
 * user agent and the default request properties.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds data sources that make a blocking OkHttp call in open() and stream the response body
 * through read(). Every request goes out as a GET with no body, ignoring the DataSpec's HTTP
 * method, body and flags. ExoPlayer's class honours these and sends Accept-Encoding: identity
 * unless gzip is allowed.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final OkHttpClient mClient;
    private final String mUserAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        mClient = client;
        mUserAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(defaultRequestProperties);
    }

    private final class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

        private final HttpDataSource.RequestProperties mDefaultProperties;
        private final Map<String, String> mRequestProperties = new HashMap<>();
        private DataSpec mDataSpec;
        private Response mResponse;
        private InputStream mInputStream;
        private long mBytesLeft;

        OkHttpDataSource(HttpDataSource.RequestProperties defaultProperties) {
            super(true);
            mDefaultProperties = defaultProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            mDataSpec = dataSpec;
            transferInitializing(dataSpec);
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            Map<String, String> headers = new HashMap<>(mDefaultProperties.getSnapshot());
            headers.putAll(mRequestProperties);
            headers.putAll(dataSpec.httpRequestHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (mUserAgent != null) {
                builder.header("User-Agent", mUserAgent);
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += dataSpec.position + dataSpec.length - 1;
                }
                builder.header("Range", range);
            }
            try {
                mResponse = mClient.newCall(builder.build()).execute();
                mInputStream = mResponse.body().byteStream();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            int code = mResponse.code();
            if (!mResponse.isSuccessful()) {
                Map<String, List<String>> responseHeaders = mResponse.headers().toMultimap();
                closeResponse();
                throw new InvalidResponseCodeException(code, responseHeaders, dataSpec);
            }
            long contentLength = mResponse.body().contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                mBytesLeft = dataSpec.length;
            } else {
                mBytesLeft = contentLength != -1 ? contentLength : C.LENGTH_UNSET;
            }
            // A 200 reply to a request with an offset is advanced by one InputStream.skip call,
            // and the count it returns is taken as it is. ExoPlayer instead keeps skipping until
            // the whole offset is consumed and fails if input ends early.
            if (code == 200 && dataSpec.position != 0) {
                try {
                    long skipped = mInputStream.skip(dataSpec.position);
                    if (contentLength != -1 && dataSpec.length == C.LENGTH_UNSET) {
                        mBytesLeft = contentLength - skipped;
                    }
                } catch (IOException e) {
                    throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
                }
            }
            transferStarted(dataSpec);
            return mBytesLeft;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            if (readLength == 0) {
                return 0;
            }
            if (mBytesLeft == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            if (mBytesLeft != C.LENGTH_UNSET) {
                readLength = (int) Math.min(readLength, mBytesLeft);
            }
            try {
                int read = mInputStream.read(buffer, offset, readLength);
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                if (mBytesLeft != C.LENGTH_UNSET) {
                    mBytesLeft -= read;
                }
                bytesTransferred(read);
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, mDataSpec, HttpDataSourceException.TYPE_READ);
            }
        }

        @Override
        public Uri getUri() {
            return mResponse == null ? null : Uri.parse(mResponse.request().url().toString());
        }

        @Override
        public void close() {
            if (mResponse != null) {
                closeResponse();
                transferEnded();
            }
        }

        private void closeResponse() {
            mResponse.close();
            mResponse = null;
            mInputStream = null;
        }

        @Override
        public void setRequestProperty(String name, String value) {
            mRequestProperties.put(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            mRequestProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            mRequestProperties.clear();
        }

        @Override
        public int getResponseCode() {
            return mResponse == null ? -1 : mResponse.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return mResponse == null ? Collections.<String, List<String>>emptyMap() : mResponse.headers().toMultimap();
        }
    }
}
