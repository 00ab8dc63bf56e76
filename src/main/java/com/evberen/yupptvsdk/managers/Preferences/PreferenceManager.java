package com.evberen.yupptvsdk.managers.Preferences;

import androidx.collection.LongSparseArray;

import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.Country;
import com.evberen.yupptvsdk.model.LocationInfo;
import com.evberen.yupptvsdk.model.Session;
import com.evberen.yupptvsdk.model.menu.Menu;
import com.evberen.yupptvsdk.model.user.LinkedUser;
import com.evberen.yupptvsdk.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's local store: replies cached as raw JSON, read back as models. It makes no request.
 */
public interface PreferenceManager {

    String getSessionId();

    Session getSessionInfo();

    void setSessionInfo(String sessionInfo);

    String getSessionCountryCode();

    String getDeviceUniqueId();

    /**
     * The device id given to the SDK at init (see Device).
     */
    String getDevice();

    User getLoggedUser();

    void setLoggedInUser(String user);

    void setIsMobileOperatorUser(boolean isMobileOperatorUser);

    LinkedUser getLinkedUser();

    void setLinkedUser(String linkedUser);

    void setUserAccountResponse(String accountResponse);

    ClientInfo getClientInfo();

    void setClientInfo(String clientInfo);

    LocationInfo getLocationInfo();

    void setLocationInfo(String locationInfo);

    AppConfig.ClientConfigs getConfigurationData();

    void setConfigurationData(String configurationData);

    List<AppConfig.ContentPartner> getContentPartnerList();

    void setContentPartners(String appConfig);

    List<Country> getCountries();

    void setCountriesfromAPI(String countries);

    void setServerLanguageResponse(String languages);

    String getPreferredLanguages();

    String getLocalLanguages();

    void setLocalLanguages(String languageCodes);

    String getSavedLanguagesNames();

    List<Menu> getHomeMenu();

    List<Menu> getAppsMenu();

    List<Menu> getSearchMenu();

    void setBaseMenu(String baseMenu);

    void setEPGDates(String epgDates);

    LongSparseArray<?> getRemoteChannelList();

    void setRemoteChannelList(ArrayList remoteChannels);

    String getLocalyticsEventSource();

    void setLocalyticsEventSource(String eventSource);

    boolean getChannelPreview(int channelId, int limit);

    void setUserSubscribed(boolean subscribed);
}
