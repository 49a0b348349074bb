/*
 * Stand-in for the native RTMP client library (librtmp through JNI), which no registry here
 * serves. It opens a plain TCP connection to the rtmp:// URL's host and port (1935 by default) and
 * reads the stream's bytes from it; there is no RTMP handshake, so only a server that sends the
 * media bytes directly, such as a local test server, can feed it.
 */
package net.butterflytv.rtmp_client;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class RtmpClient {

    private static final int DEFAULT_PORT = 1935;
    private static final int TIMEOUT_MS = 10000;

    private Socket mSocket;
    private InputStream mInputStream;

    public static class RtmpIOException extends IOException {
        public final int errorCode;

        public RtmpIOException(int errorCode) {
            super("RTMP error " + errorCode);
            this.errorCode = errorCode;
        }
    }

    public void open(String url, boolean isPublishMode) throws RtmpIOException {
        try {
            URI uri = URI.create(url);
            int port = uri.getPort() != -1 ? uri.getPort() : DEFAULT_PORT;
            mSocket = new Socket();
            mSocket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            mSocket.setSoTimeout(TIMEOUT_MS);
            mInputStream = mSocket.getInputStream();
        } catch (Exception e) {
            close();
            throw new RtmpIOException(-2);
        }
    }

    /**
     * Returns -1 at the end of the stream.
     */
    public int read(byte[] buffer, int offset, int length) throws RtmpIOException {
        try {
            return mInputStream.read(buffer, offset, length);
        } catch (IOException e) {
            throw new RtmpIOException(-4);
        }
    }

    public void close() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException ignored) {
        }
        mSocket = null;
        mInputStream = null;
    }
}
