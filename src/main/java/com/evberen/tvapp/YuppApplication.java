package com.evberen.tvapp;

import android.app.Application;

import com.evberen.tvapp.epg.util.PreferencesHelper;
import com.evberen.tvapp.util.CTAnalyticsUtils;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.FirebaseApp;

/**
 * The application. It holds the player's user agent and builds the data-source factories the
 * player fragments ask for; a null bandwidth meter builds factories that report no transfers.
 */
public class YuppApplication extends Application {

    protected String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The provider starts Firebase on a device; a host that starts no providers gets it here.
        FirebaseApp.initializeApp(this);
        userAgent = Util.getUserAgent(this, "YuppTV");
        PreferencesHelper.init(this);
        CTAnalyticsUtils.getInstance().init(this);
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * No extension decoders are packaged with this app, so the default renderers are used.
     */
    public boolean useExtensionRenderers() {
        return false;
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter);
    }
}
