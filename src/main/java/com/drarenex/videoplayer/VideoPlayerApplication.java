/*
 * Application subclass that keeps its own instance in a static context so that static helpers can
 * read and write one private SharedPreferences file. Those helpers fall back to defaults, or do
 * nothing, while no context is set. It also builds ExoPlayer data source factories: an HTTP
 * factory (OkHttp or the default stack) wrapped in a DefaultDataSourceFactory, then in a cache
 * factory that reads from a lazily created SimpleCache. The user agent comes from onCreate and can
 * be overridden, with extra request headers, from a Bundle. onCreate must run before the other
 * methods give useful results, because it sets both the context and the default user agent.
 */
package com.drarenex.videoplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.drarenex.videoplayer.utils.UserAgentUtility;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class VideoPlayerApplication extends Application {
    /**
     * Name of the subdirectory, under the download directory, that holds the SimpleCache files.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 2;
    private static final String DOWNLOAD_ACTION_FILE = "actions";
    private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
    /**
     * Name of the single private preferences file behind every static getter and setter below.
     */
    private static final String DEFAULT_PREF_NAME = "DEFAULT_PREF_NAME";

    /**
     * Assigned in onCreate; while it is null every preference helper returns its default or skips
     * the write.
     */
    private static Context smContext;
    /**
     * Default user agent, used when a Bundle supplies none.
     */
    private String userAgent;
    private DownloadManager downloadManager;
    private Cache downloadCache;
    private File downloadDirectory;

    /**
     * Written with apply, so the change is stored asynchronously; nothing is stored if no context
     * is set yet.
     */
    public static void storeInDefaultPref(String key, String value) {
        if(getDefaultPref() != null) {
            getDefaultPref().edit().putString(key, value).apply();
        }
    }

    /**
     * Returns null until onCreate has stored the context, so callers must check the result.
     */
    public static @Nullable
    SharedPreferences getDefaultPref() {
        if(smContext != null) {
            return smContext.getSharedPreferences(DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        }else {
            return null;
        }
    }

    public static String getStringPref(String key) {
        // A missing key and a missing context both give the empty string, so callers cannot tell
        // them apart.
        return getDefaultPref() != null ? getDefaultPref().getString(key, "") : "";
    }

    public static int getIntPref(String key, int def) {
        return getDefaultPref() != null ? getDefaultPref().getInt(key, def) : def;
    }

    public static void setIntPref(String key, int value) {
        if(getDefaultPref() != null) {
            getDefaultPref().edit().putInt(key, value).apply();
        }
    }

    /**
     * Unlike the preference helpers, this does not check for a null context, so a call before
     * onCreate throws NullPointerException.
     */
    public static String getStringRes(int stringId) {
        return getContext().getResources().getString(stringId);
    }
    public static Context getContext() {
        return smContext;
    }

    public static long getLong(String pref_name, long defaultValue) {
        return getDefaultPref() != null ? getDefaultPref().getLong(pref_name, defaultValue) : defaultValue;
    }

    public static void putLong(String key, long value) {
        if(getDefaultPref() != null) {
            getDefaultPref().edit().putLong(key, value).apply();
        }
    }

    /**
     * Same effect as setIntPref, but looks up the preferences only once.
     */
    public static void putInt(String key, int value) {
        SharedPreferences prefs = getDefaultPref();
        if(prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = getDefaultPref();
        return prefs != null ? prefs.getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before anything that uses the static helpers, because they all read this
        // field.
        smContext = this;

        userAgent = UserAgentUtility.getDeviceDefault(this);
    }

    /**
     * Chain: the HTTP factory is wrapped in a DefaultDataSourceFactory, which is then wrapped in
     * the read-only cache factory, so cached data is read from the download cache and everything
     * else goes upstream.
     */
    public DataSource.Factory buildDataSourceFactory(boolean useOkHttp) {
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(this, buildHttpDataSourceFactory(useOkHttp));
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    /**
     * Same chain, but with the user agent and headers taken from the Bundle; the Bundle must be
     * non-null, since its keySet is read.
     */
    public DataSource.Factory buildDataSourceFactory(boolean useOkHttp, Bundle bundle) {
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(this, buildHttpDataSourceFactory(useOkHttp, bundle));
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    private DataSource.Factory buildHttpDataSourceFactory(boolean useOkHttp, Bundle bundle) {
        // A user agent in the Bundle takes precedence; null falls back to the one computed in
        // onCreate.
        String newAgent = UserAgentUtility.getUserAgent(bundle);
        if(newAgent == null) {
            newAgent = userAgent;
        }

        // Typed as BaseFactory because getDefaultRequestProperties, used below, is defined there.
        final HttpDataSource.BaseFactory factory;
        if(useOkHttp) {
            factory = new OkHttpDataSourceFactory(systemTrustSslClient(new OkHttpClient()), newAgent);
        }else {
            // The final true allows redirects that switch between http and https.
            factory = new DefaultHttpDataSourceFactory(newAgent,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        }
        // Every other Bundle entry becomes a default request header. The comparison ignores case,
        // so a key such as "user-agent" is skipped too, leaving the agent set above in force. For
        // example, {User-Agent: X, Referer: Y} yields agent X plus a Referer: Y header.
        Set<String> keys = bundle.keySet();
        for(String key: keys) {
            if(!key.equalsIgnoreCase("User-Agent"))
                factory.getDefaultRequestProperties()
                        .set(key, bundle.getString(key));
        }
        return factory;
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(boolean useOkHttp) {
        if(useOkHttp) {
            return new OkHttpDataSourceFactory(systemTrustSslClient(new OkHttpClient()), userAgent);
        }else {
            return new DefaultHttpDataSourceFactory(userAgent,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        }
    }

    /**
     * Always false, so callers never enable extension renderers.
     */
    public boolean useExtensionRenderers() {
        return false;
    }

    /**
     * Synchronized so that concurrent first calls create a single SimpleCache, since ExoPlayer
     * allows only one SimpleCache instance per folder. NoOpCacheEvictor never removes entries, so
     * the cache grows without limit.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
        }
        return downloadCache;
    }

    /**
     * Memoized. External app storage is preferred; getExternalFilesDir returns null when that
     * storage is unavailable, and then the internal files directory is used.
     */
    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * A null sink factory means data fetched from upstream is never written into the cache. Cached
     * content is read through a FileDataSourceFactory, and FLAG_IGNORE_CACHE_ON_ERROR sends reads
     * upstream after a cache read error.
     */
    private static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSourceFactory(),
/* cacheWriteDataSinkFactory= */ null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
/* eventListener= */ null);
    }

    /**
     * Returns a copy of the given client whose TLS checks go through the platform default trust
     * store and OkHttp's hostname verifier. If any Exception or Error is thrown while setting this
     * up, a fresh default client is returned instead.
     */
    public OkHttpClient systemTrustSslClient(OkHttpClient client) {
        OkHttpClient.Builder builder;
        try {
            TrustManagerFactory lTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore initializes the factory with the system's default trust
            // anchors.
            lTrustManagerFactory.init((KeyStore) null);
            final X509TrustManager lSystemTrustManager = (X509TrustManager) lTrustManagerFactory.getTrustManagers()[0];
            // Wrapper that forwards every check and the accepted-issuer list to the system trust
            // manager.
            final TrustManager[] trustManager = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        lSystemTrustManager.checkClientTrusted(chain, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        lSystemTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return lSystemTrustManager.getAcceptedIssuers();
                    }
                }
            };

            // Stays null if creating or initializing the context fails; the builder then keeps the
            // socket factory of the passed client.
            SSLSocketFactory sslSocketFactory = null;
            try {
                final SSLContext sc;
                sc = SSLContext.getInstance("SSL");
                sc.init(null, trustManager, new SecureRandom());
                sslSocketFactory = sc.getSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException ignored) {

            }

            builder = client.newBuilder();
            // OkHttp needs the trust manager along with the socket factory so that it can build
            // certificate chains.
            if (sslSocketFactory != null)
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManager[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
                }
            });
        } catch (Exception | Error e) {
            // The configuration of the passed client is discarded in this fallback.
            return new OkHttpClient();
        }
        return builder.build();
    }
}
