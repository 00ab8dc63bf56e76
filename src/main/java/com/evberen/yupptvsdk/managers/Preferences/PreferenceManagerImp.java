package com.evberen.yupptvsdk.managers.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.collection.LongSparseArray;

import com.evberen.yupptvsdk.constants.Constants;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.Country;
import com.evberen.yupptvsdk.model.LocationInfo;
import com.evberen.yupptvsdk.model.Session;
import com.evberen.yupptvsdk.model.menu.Menu;
import com.evberen.yupptvsdk.model.user.LinkedUser;
import com.evberen.yupptvsdk.model.user.RemoteChannels;
import com.evberen.yupptvsdk.model.user.User;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the SDK's cache in one SharedPreferences file, so every instance sees the same values.
 */
public class PreferenceManagerImp implements PreferenceManager {

    private static final String PREFS_NAME = "yupptvsdk_preferences";
    private static final String KEY_DEVICE = "device_id";
    private static final String KEY_DEVICE_UNIQUE_ID = "device_unique_id";
    private static final String KEY_CHANNEL_PREVIEW = "channel_preview_";

    private final Context mContext;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public PreferenceManagerImp(Context context) {
        mContext = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public PreferenceManagerImp(Context context, String device) {
        this(context);
        prefs.edit().putString(KEY_DEVICE, device).apply();
    }

    private String get(String key) {
        return prefs.getString(key, null);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The cached JSON under key mapped to type, or null when nothing (or an empty string) is kept.
     */
    private <T> T read(String key, Class<T> type) {
        String json = get(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private <T> List<T> readList(JSONArray array, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) list.add(gson.fromJson(item.toString(), type));
        }
        return list;
    }

    private JSONObject object(String key) {
        String json = get(key);
        try {
            return json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public String getSessionId() {
        String id = object(Constants.SESSION_INFO).optString("sessionId", "");
        return id.isEmpty() ? null : id;
    }

    @Override
    public Session getSessionInfo() {
        return read(Constants.SESSION_INFO, Session.class);
    }

    @Override
    public void setSessionInfo(String sessionInfo) {
        put(Constants.SESSION_INFO, sessionInfo);
    }

    @Override
    public String getSessionCountryCode() {
        return object(Constants.SESSION_INFO).optString("countryCode", "");
    }

    @Override
    public String getDeviceUniqueId() {
        String id = get(KEY_DEVICE_UNIQUE_ID);
        if (id == null) {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.isEmpty()) id = UUID.randomUUID().toString();
            put(KEY_DEVICE_UNIQUE_ID, id);
        }
        return id;
    }

    @Override
    public String getDevice() {
        return get(KEY_DEVICE);
    }

    @Override
    public User getLoggedUser() {
        return read(Constants.USER_INFO, User.class);
    }

    @Override
    public void setLoggedInUser(String user) {
        put(Constants.USER_INFO, user);
    }

    @Override
    public void setIsMobileOperatorUser(boolean isMobileOperatorUser) {
        prefs.edit().putBoolean(Constants.PREF_KEY_IS_MOBILE_OPERATOR_USER, isMobileOperatorUser).apply();
    }

    @Override
    public LinkedUser getLinkedUser() {
        return read(Constants.LINKED_USER_INFO, LinkedUser.class);
    }

    @Override
    public void setLinkedUser(String linkedUser) {
        put(Constants.LINKED_USER_INFO, linkedUser);
    }

    @Override
    public void setUserAccountResponse(String accountResponse) {
        put(Constants.USER_ACCOUNT_INFO, accountResponse);
    }

    @Override
    public ClientInfo getClientInfo() {
        return read(Constants.PREF_KEY_CLIENT_INFO, ClientInfo.class);
    }

    @Override
    public void setClientInfo(String clientInfo) {
        put(Constants.PREF_KEY_CLIENT_INFO, clientInfo);
    }

    @Override
    public LocationInfo getLocationInfo() {
        return read(Constants.PREF_KEY_LOCATION_INFO, LocationInfo.class);
    }

    @Override
    public void setLocationInfo(String locationInfo) {
        put(Constants.PREF_KEY_LOCATION_INFO, locationInfo);
    }

    @Override
    public AppConfig.ClientConfigs getConfigurationData() {
        return read(Constants.CONFIG_INFO, AppConfig.ClientConfigs.class);
    }

    @Override
    public void setConfigurationData(String configurationData) {
        put(Constants.CONFIG_INFO, configurationData);
    }

    @Override
    public List<AppConfig.ContentPartner> getContentPartnerList() {
        return readList(object(Constants.PARTNERS).optJSONArray("contentPartners"), AppConfig.ContentPartner.class);
    }

    @Override
    public void setContentPartners(String appConfig) {
        put(Constants.PARTNERS, appConfig);
    }

    @Override
    public List<Country> getCountries() {
        return readList(object(Constants.COUNTRIES_LIST).optJSONArray("response"), Country.class);
    }

    @Override
    public void setCountriesfromAPI(String countries) {
        put(Constants.COUNTRIES_LIST, countries);
    }

    @Override
    public void setServerLanguageResponse(String languages) {
        put(Constants.SERVER_LANGUAGES, languages);
    }

    /**
     * The logged user's languages, else the ones kept on this device, else the default.
     */
    @Override
    public String getPreferredLanguages() {
        JSONObject preferences = object(Constants.USER_INFO).optJSONObject("preferences");
        String languages = preferences != null ? preferences.optString("lang", "") : "";
        if (languages.isEmpty()) languages = getLocalLanguages();
        return languages == null || languages.isEmpty() ? Constants.LANGUAGES_DEFAULT : languages;
    }

    @Override
    public String getLocalLanguages() {
        return get(Constants.LOCAL_LANGUAGES);
    }

    @Override
    public void setLocalLanguages(String languageCodes) {
        put(Constants.LOCAL_LANGUAGES, languageCodes);
    }

    /**
     * The names of the preferred languages, from the cached language list, comma-separated.
     */
    @Override
    public String getSavedLanguagesNames() {
        List<String> codes = Arrays.asList(getPreferredLanguages().split(","));
        JSONArray languages = object(Constants.SERVER_LANGUAGES).optJSONArray("response");
        StringBuilder names = new StringBuilder();
        for (int i = 0; languages != null && i < languages.length(); i++) {
            JSONObject language = languages.optJSONObject(i);
            if (language != null && codes.contains(language.optString("code"))) {
                if (names.length() > 0) names.append(",");
                names.append(language.optString("name"));
            }
        }
        return names.toString();
    }

    @Override
    public List<Menu> getHomeMenu() {
        return readList(object(Constants.MENUS).optJSONArray("homeMenu"), Menu.class);
    }

    @Override
    public List<Menu> getAppsMenu() {
        return readList(object(Constants.MENUS).optJSONArray("appsMenu"), Menu.class);
    }

    @Override
    public List<Menu> getSearchMenu() {
        return readList(object(Constants.MENUS).optJSONArray("searchMenu"), Menu.class);
    }

    @Override
    public void setBaseMenu(String baseMenu) {
        put(Constants.MENUS, baseMenu);
    }

    @Override
    public void setEPGDates(String epgDates) {
        put(Constants.EPG_DATES, epgDates);
    }

    /**
     * The remote channels keyed by their remote channel number.
     */
    @Override
    public LongSparseArray<?> getRemoteChannelList() {
        LongSparseArray<RemoteChannels.RemoteChannelList> channels = new LongSparseArray<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(Constants.REMOTE_CHANNEL_LIST, "[]"));
            for (RemoteChannels.RemoteChannelList channel : readList(array, RemoteChannels.RemoteChannelList.class)) {
                if (channel.getRemoteChannelId() != null) channels.put(channel.getRemoteChannelId(), channel);
            }
        } catch (Exception e) {
            // nothing cached
        }
        return channels;
    }

    @Override
    public void setRemoteChannelList(ArrayList remoteChannels) {
        put(Constants.REMOTE_CHANNEL_LIST, gson.toJson(remoteChannels));
    }

    @Override
    public String getLocalyticsEventSource() {
        return prefs.getString(Constants.PREF_KEY_LOCALYTICS_EVENT_SOURCE, "");
    }

    @Override
    public void setLocalyticsEventSource(String eventSource) {
        put(Constants.PREF_KEY_LOCALYTICS_EVENT_SOURCE, eventSource);
    }

    /**
     * Counts the previews of a channel: true, and counted, while fewer than limit were had.
     */
    @Override
    public boolean getChannelPreview(int channelId, int limit) {
        int count = prefs.getInt(KEY_CHANNEL_PREVIEW + channelId, 0);
        if (count >= limit) {
            return false;
        }
        prefs.edit().putInt(KEY_CHANNEL_PREVIEW + channelId, count + 1).apply();
        return true;
    }

    @Override
    public void setUserSubscribed(boolean subscribed) {
        prefs.edit().putBoolean(Constants.USER_SUBSCRIBED, subscribed).apply();
    }
}
