/*
 * Stand-in for the Android TV companion library's model.InternalProviderData (no registry serves
 * the library): the input's own data for a channel or program (stream URL and type, ad slots),
 * stored as JSON in the TV provider's internal_provider_data column.
 */
package com.google.android.media.tv.companionlibrary.model;

import com.google.android.exoplayer2.C;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class InternalProviderData {
    private static final String KEY_VIDEO_TYPE = "videoType";
    private static final String KEY_VIDEO_URL = "videoUrl";
    private static final String KEY_ADS = "ads";
    private static final String KEY_AD_START = "start";
    private static final String KEY_AD_STOP = "stop";
    private static final String KEY_AD_URL = "url";

    private final JSONObject mJson;

    public InternalProviderData() {
        mJson = new JSONObject();
    }

    public InternalProviderData(byte[] bytes) throws JSONException {
        mJson = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    /** One of ExoPlayer's C.TYPE_DASH, TYPE_SS, TYPE_HLS or TYPE_OTHER. */
    public int getVideoType() {
        return mJson.optInt(KEY_VIDEO_TYPE, C.TYPE_OTHER);
    }

    public void setVideoType(int videoType) {
        put(KEY_VIDEO_TYPE, videoType);
    }

    public String getVideoUrl() {
        return mJson.optString(KEY_VIDEO_URL, null);
    }

    public void setVideoUrl(String videoUrl) {
        put(KEY_VIDEO_URL, videoUrl);
    }

    public List<Advertisement> getAds() {
        List<Advertisement> ads = new ArrayList<>();
        JSONArray array = mJson.optJSONArray(KEY_ADS);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject ad = array.optJSONObject(i);
            ads.add(new Advertisement(ad.optLong(KEY_AD_START), ad.optLong(KEY_AD_STOP),
                    ad.optString(KEY_AD_URL, null)));
        }
        return ads;
    }

    public void addAd(Advertisement ad) {
        try {
            JSONArray array = mJson.optJSONArray(KEY_ADS);
            if (array == null) {
                mJson.put(KEY_ADS, array = new JSONArray());
            }
            array.put(new JSONObject().put(KEY_AD_START, ad.getStartTimeUtcMillis())
                    .put(KEY_AD_STOP, ad.getStopTimeUtcMillis()).put(KEY_AD_URL, ad.getRequestUrl()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] toBytes() {
        return mJson.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
