/*
 * ExoPlayer data source that streams RTMP through an RtmpClient. open refuses to start when the
 * device is offline or its IP address differs from the one seen on the previous open, and
 * otherwise opens the client in play mode. read passes bytes through and reports them to transfer
 * listeners, and close ends the transfer and releases the client. The last IP is kept across
 * opens, so reopening the same instance after the address changes fails.
 */
package com.drarenex.videoplayer.player.datasource;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.drarenex.videoplayer.utils.Utility;

import java.io.IOException;

import net.butterflytv.rtmp_client.RtmpClient;

public final class RtmpDataSource extends BaseDataSource {
    @Nullable
    private RtmpClient rtmpClient;
    @Nullable
    private Uri uri;
    /**
     * IP address recorded at the last check in open; it is null until the first open, so no change
     * can be detected then.
     */
    private String mPrevIp;

    /**
     * Creates an instance.
     */
    public RtmpDataSource() {
        // The online state at construction is passed as BaseDataSource's isNetwork flag, which it
        // gives to transfer listeners.
        super(Utility.isOnline());
    }

    /**
     * @param listener An optional listener.
     * @see #RtmpDataSource()
     * @deprecated Use {@link #RtmpDataSource()} and {@link #addTransferListener(TransferListener)}.
     */
    @Deprecated
    public RtmpDataSource(@Nullable TransferListener listener) {
        this();
        if (listener != null) {
            addTransferListener(listener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws RtmpClient.RtmpIOException {
        /* check current network status if offline then throw an exception */
        if (!Utility.isOnline()) {
            throw new RtmpClient.RtmpIOException(-1);
        }
        /* throw an exception if network ip changed */
        String newIp = Utility.getIPAddress(true);
        // Addresses are compared only when both are known, so a failed lookup does not stop the
        // open; a change throws with a different code from the offline case.
        if (mPrevIp != null && newIp != null && !mPrevIp.equalsIgnoreCase(newIp)) {
            throw new RtmpClient.RtmpIOException(-3);
        }
        /* set new ip address */
        mPrevIp = newIp;

        transferInitializing(dataSpec);
        rtmpClient = new RtmpClient();
        rtmpClient.open(dataSpec.uri.toString(), /*isPublishMode=*/false);
        uri = dataSpec.uri;

        transferStarted(dataSpec);
        // RTMP streams have no known length, so the unset marker tells the player to read until
        // end of input.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRead = rtmpClient.read(buffer, offset, readLength);
        // The client signals end of stream with -1, which is mapped to ExoPlayer's end-of-input
        // constant.
        if (bytesRead == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesTransferred(bytesRead);
        return bytesRead;
    }

    @Override
    @Nullable
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        // uri is set only after a successful open, so transferEnded fires only for a transfer that
        // was started, and a second close skips it.
        if (uri != null) {
            uri = null;
            transferEnded();
        }
        if (rtmpClient != null) {
            rtmpClient.close();
            rtmpClient = null;
        }
    }
}
