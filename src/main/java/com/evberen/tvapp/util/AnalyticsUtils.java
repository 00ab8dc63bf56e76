/*
 * Turns navigation, player, sign-in and purchase actions into analytics event names with attribute
 * maps, and passes each pair to the private trackEvent overloads. One shared instance comes from
 * getInstance, and init gives it the Context that getAttributes needs for settings events. Names
 * join fixed screen labels, header or item titles and action labels, either with SEPARATOR or
 * after a trailing '>'. A path string written with setLocalyticsEventSource and read back with
 * getLocalyticsEventSource links steps together. A dock exit, a view-all screen or a purchase
 * extends what an earlier call stored, so call order matters.
 */
package com.evberen.tvapp.util;

import android.content.Context;

import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.TargetPage;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Genre;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.SectionMetaData;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.menu.Menu;
import com.evberen.yupptvsdk.model.user.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Apart from the string constants, the only state is the context and two remembered strings. Every
 * caller shares one instance through getInstance. Values left in trackPreference and
 * catchUpHeaderName by one call therefore shape the attribute maps built by later calls from
 * anywhere in the app.
 */
public class AnalyticsUtils {
    /**
     * Created lazily by getInstance on first use and never reset, so the instance and its
     * remembered fields last for the whole process.
     */
    private static AnalyticsUtils mAnalyticsUtils;
    /**
     * Tag passed to YuppLog.analyticsLog for the diagnostic lines written at the start of
     * trackLocalyticsEvent and inside some of its player branches.
     */
    private String TAG = AnalyticsUtils.class.getCanonicalName();
    /**
     * Set by init and read only by getAttributes, which hands it to PreferenceUtils when a dock or
     * live TV card setting is reported without an item. It stays null until init runs.
     */
    private Context mContext;
    /**
     * Labels ending in '>' are prefixes joined straight onto a header, menu or action name with no
     * separator. For example, EVENT_HOME plus header 'Trending' gives 'Home>Trending'. Labels
     * without '>' are usually joined to an action through SEPARATOR.
     */
    private String EVENT_HOME = "Home>";
    private String EVENT_YUPPFLIX_HOME = "YuppFlix Home>";
    private String EVENT_YUPPFLIX_MOVIES = "YuppFlix Movies>";
    private String EVENT_YUPPFLIX_TV_SHOWS = "YuppFlix TVShows>";
    /**
     * Appended after a section prefix when the tapped item is a Banner. For example, EVENT_LIVE_TV
     * + EVENT_BANNER gives 'LiveTv>Banner' and EVENT_HOME + EVENT_BANNER gives 'Home>Banner'.
     */
    private String EVENT_BANNER = "Banner";
    private String EVENT_LIVE_TV = "LiveTv>";
    /**
     * Player labels begin every event name produced while a player is showing. For example,
     * EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + EVENT_DOCK gives 'LiveTv Player - Dock'.
     */
    private String EVENT_LIVE_TV_PLAYER_PAGE = "LiveTv Player";
    private String EVENT_CATCHUP = "Catchup>";
    private String EVENT_CATCH_UP_PLAYER = "CatchUp Player";
    private String EVENT_CATCHUP_DETAILS = "Catchup Details>";
    /**
     * The catch-up detail event name is EVENT_CATCHUP_DETAILS followed by one of these two.
     * SECTION_CATCHUP_DETAIL picks 'Catchup' and BESTOFCATCHUP picks 'Best of Catchup', giving
     * e.g. 'Catchup Details>Best of Catchup'.
     */
    private String EVENT_CATCHUP_DETAILS_CATCH_UP = "Catchup";
    private String EVENT_CATCHUP_DETAILS_BEST_OF_CHANNEL = "Best of Catchup";
    private String EVENT_TV_SHOW_HOME = "Tv show Home>";
    private String EVENT_TV_SHOW_DETAILS = "Tv show Details>";
    private String EVENT_TV_SHOW_PLAYER = "TVShow Player";
    private String EVENT_MINI_THEATER_HOME = "Mini Theater Home";
    private String EVENT_MINI_THEATER_DETAILS = "Mini Theater Home>Movie Details>";
    private String EVENT_YUPPFLIX_MOVIE_DETAILS = "Yuppflix Movie Details>";
    private String EVENT_MINI_THEATER_PLAYER = "Theater Player";
    /**
     * Starts with a space because it is appended directly to a header, section or genre name when
     * a 'view all' row is opened. Header 'Trending' with screen source 'Home Page' stores 'Home
     * Page - Trending View All'.
     */
    private String EVENT_MORE = " View All";
    private String EVENT_ALTBALAJI_HOME = "ALTBalaji Home>";
    private String EVENT_ALTBALAJI_MOVIES = "ALTBalaji Movies>";
    private String EVENT_ALTBALAJI_TV_SHOWS = "ALTBalaji TVShows>";
    private String EVENT_ALTBALAJI_KIDS = "ALTBalaji Kids>";
    private String EVENT_ALTBALAJI_COMEDY = "ALTBalaji Comedy>";

    /**
     * Joined after SOURCE_INTRO_PAGE in the LANGUAGES branch, giving 'Intro Screen - Explore'.
     */
    public static String EVENT_EXPLORE = "Explore";
    public static String EVENT_MOBILE_OPERATOR_BILLING = "Mobile Operator Billing";
    public static String EVENT_PACKAGES = "Packages";
    public static String EVENT_ADDON = "ADDON's";
    public static String EVENT_TV_EVERYWHERE = "TV Everywhere";
    public static String EVENT_CONTINUE_BROWSING = "Continue browsing";

    /**
     * Screen source labels that callers pass in as screenSource or targetPage. Several also appear
     * inside event names built here, such as SCREEN_SOURCE_ROADBLOCK and
     * SCREEN_SOURCE_RETAIL_PACKAGE_DETAILS.
     */
    public static String SCREEN_SOURCE_TV_SHOW_DETAILS = "TVShow Details";
    public static String SCREEN_SOURCE_MOVIE_DETAILS = "Movie Details";
    public static String SCREEN_SOURCE_CATCHUP_DETAILS = "CatchUp Details";
    public static String SCREEN_SOURCE_CATCH_UP_PLAYER = "CatchUpTV Player";
    public static String SCREEN_SOURCE_MINI_THEATER_PLAYER = "Theater Player";
    public static String SCREEN_SOURCE_MINI_THEATER_TRAILER_PLAYER = "Movie Trailer";
    public static String SCREEN_SOURCE_BEST_OF_CATCH_UP = "BestOfCatchUp";

    public static String SCREEN_SOURCE_LIVE_TV_PLAYER = "LiveTV Player";
    public static String SCREEN_SOURCE_TV_SHOW_PLAYER = "TVShow Player";
    /**
     * Matched as a case-sensitive substring of the stored path when a package is bought. Any path
     * containing 'Banner' is therefore kept as the prefix of the purchase event.
     */
    static String SCREEN_SOURCE_BANNER = "Banner";
    public static String SCREEN_SOURCE_RETAIL = "Retail";
    public static String SCREEN_SOURCE_MY_ACCOUNT = "My Account";
    public static String SCREEN_SOURCE_PACKAGES = "Packages";
    public static String SCREEN_SOURCE_RETAIL_PACKAGE_DETAILS = "Retail Package Details";
    public static String SCREEN_SOURCE_INTRO_PAGE = "Intro Page";
    public static String SCREEN_SOURCE_ROADBLOCK = "Roadblock";
    public static String SCREEN_SOURCE_APP_RECOMMENDATION = "App Recommendation";
    public static String SCREEN_SOURCE_MOVIE_PLAYER = "Movie Player";
    public static String SCREEN_SOURCE_APP_PREFERENCE = "App Preference";
    public static String SCREEN_SOURCE_APP_IN_APP = "AppInApp";

    /**
     * Attribute keys for the maps built by getAttributes and by the sign-in and sign-up player
     * branches. Country is always read from the SDK session info, never from the item.
     */
    private static  String ATTRIBUTE_COUNTRY = "Country";
    public static String ATTRIBUTE_LANGUAGE = "Language";
    /**
     * Dock Status and Layout Type are added only by getAttributes, on an item-less call, while
     * trackPreference names one of the two settings events.
     */
    private static String ATTRIBUTE_DOCK_STATUS = "Dock Status";
    private static String ATTRIBUTE_LAYOUT_TYPE = "Layout Type";
    public static String ATTRIBUTE_PACKAGE_NAME = "Package Name";

    /*Event Name*/
    public static String EVENT_SIGNUP = "Signup";
    /**
     * Action labels. Several are compared with the incoming targetPage or title using
     * equalsIgnoreCase, for instance EVENT_BUY_NOW on the roadblock path and EVENT_OTP_SUCCESS on
     * mobile verification. A caller must pass the same text, ignoring case, for the branch to
     * fire.
     */
    public static String EVENT_SIGN_OUT = "Signout";
    public static String EVENT_SIGN_IN = "Sign in";
    public static String EVENT_SIGN_IN_INVALID = "Sign in invalid";
    public static String EVENT_SIGNIN_SUCCESS = "Signin Success";
    public static String EVENT_SIGNUP_SUCCESS = "Signup Success";
    public static String EVENT_FORGOT_PWD = "Forgot password";
    public static String EVENT_SHOW_PWD = "show password";
    public static String EVENT_SEARCH = "Search";
    public static String EVENT_SEARCH_SUGGESTION = "Search Suggestion";
    public static String EVENT_SEARCH_RESULT_MENU = "Search result menu";
    public static String EVENT_VOICE_CALL = "Voice Call";
    public static String EVENT_NO_THANKS = "No Thanks";
    public static String EVENT_BUY_NOW = "Buy Now";
    public static String EVENT_BUY = "Buy";
    public static String EVENT_SUBSCRIBE = "Subscribe";
    public static String EVENT_WATCH_NOW = "Watch Now";
    public static String EVENT_CONFIRM = "Confirm";
    public static String EVENT_START_WATCHING = "Start Watching";
    public static String EVENT_PAYMENT = "Payment";
    public static String EVENT_PAYMENT_SUCCESS = "Payment success";
    public static String EVENT_DOCK = "Dock";
    public static String EVENT_PLAY = "Play";
    public static String EVENT_PAUSE = "Pause";
    public static String EVENT_SEEK = "Seek";
    public static String EVENT_GO_LIVE = "Go Live";
    public static String EVENT_PLAYER = "Player";
    public static String EVENT_PLAYER_ERROR = "PlayerError";
    public static String EVENT_MINI_THEATER_BANNER = "Mini Theater Banner>";
    public static String EVENT_BEGINNING_FROM_START = "Beginning From Start";
    public static String EVENT_CATCHUP_PLAYER_CATCHUP = "Catchup Player Catchup>";
    public static String EVENT_CATCHUP_PLAYER_BEST_OF_CHANNEL = "Catchup Player - Best of Catchup>";
    public static String EVENT_DOCK_EXIT = "Dock Exit";
    /**
     * Used as the event name exactly as written by trackLocalyticsBehindLiveWindowEvent, with no
     * screen prefix and no path.
     */
    public static String EVENT_BEHIND_LIVE_WINDOW = "BehindLiveWindowException";

    public static String EVENT_SELECT_LANGUAGE = "Select Language";
    public static String EVENT_PROCEED = "Proceed";
    public static String EVENT_DEVICES = "Devices";
    public static String EVENT_CHANGE_PWD = "Change Password";
    public static String EVENT_CHANGE_MOB_NO = "Change Mobile No";
    public static String EVENT_DELINK_DEVICE = "Delink your account from this device";
    public static String EVENT_FORGOT_DEVICE = "Forget me on this device";
    public static String EVENT_MYACCOUNT = "My Account";
    public static String EVENT_OTP_VERIFICATION = "OTP verification";
    public static String EVENT_OTP_SUCCESS = "OTP Success";
    public static String EVENT_SUBSCRIBE_NOW = "Subscribe Now";
    public static String EVENT_CONTINUE_PACKAGE_SELECTION = "ContinuePackageSelection";
    public static String EVENT_ACTIVATE_DEVICE_WITH_TOKEN = "Activate My Device";
    public static String EVENT_RESEND_OTP = "Resend OTP";
    public static String EVENT_CONTINUE_PAYMENT = "Continue Payment";
    public static String EVENT_ACTIVATE_PACKAGE = "ActivatePackage";
    public static String EVENT_WATCH_TRAILER = "Watch Trailer";
    public static String EVENT_LIVETV_CARD_SETTINGS = "LiveTV Card Settings";
    /**
     * Compared with trackPreference inside getAttributes to choose whether the dock status
     * attribute or the layout type attribute is added.
     */
    public static String EVENT_DOCK_SETTINGS_STATUS = "Dock Settings Status";
    public static String EVENT_SUCCESS = "Success";

    /**
     * Added only for ProgramEPG items, with its value taken from catchUpHeaderName.
     */
    private String ATTRIBUTE_DAY = "Day";
    private String ATTRIBUTE_USER_ID = "User ID";
    private String ATTRIBUTE_TIMESTAMP = "TimeStamp";
    private String ATTRIBUTE_CHANNEL_NAME = "Channel Name";
    private String ATTRIBUTE_CHANNEL_ID = "Channel ID";
    private String ATTRIBUTE_MOVIE_NAME = "Movie Name";
    private String ATTRIBUTE_MOVIE_ID = "Movie ID";
    private String ATTRIBUTE_SHOW_NAME = "Show Name";
    private String ATTRIBUTE_SHOW_ID = "Show ID";
    private String ATTRIBUTE_TV_SHOW_NAME = "TV Show Name";
    private String ATTRIBUTE_TV_SHOW_ID = "TV Show ID";
    private String ATTRIBUTE_SEASON_ID = "Season ID";
    private String ATTRIBUTE_EPISODE_ID = "Episode ID";
    private String ATTRIBUTE_EPISODE_NAME = "Episode Name";
    private String ATTRIBUTE_BANNER_NAME = "Banner Name";
    private String ATTRIBUTE_BANNER_ID = "Banner ID";
    /**
     * Filled from the title argument on the search path that has no targetPage.
     */
    private String ATTRIBUTE_SEARCH_KEYWORD = "Search Keyword";
    private String ATTRIBUTE_SOURCE = "Source";
    private String ATTRIBUTE_PLAYER_ERROR_DATA_SPEC = "Data Spec";
    private String ATTRIBUTE_PLAYER_STREAM_URL = "Stream URL";
    private String ATTRIBUTE_PLAYER_ERROR_MESSAGE = "Error Message";
    private String ATTRIBUTE_PLAYER_NAME = "Player Name";
    /**
     * Added by the catch-up detail branch, holding the header row's name, because that branch
     * leaves the header out of the event name.
     */
    private String ATTRIBUTE_SECTION_NAME = "Section Name";
    /**
     * The last targetPage seen by the LIVE_TV_CARD_SETTINGS or DOCK_SETTINGS branch. It is never
     * cleared here, so every later item-less getAttributes call still adds the matching dock or
     * layout attribute.
     */
    private String trackPreference = null;
    /**
     * The last segment of the screen source seen by a catch-up player event. It is kept across
     * calls and added as the Day attribute to every later ProgramEPG map until another catch-up
     * player event replaces it.
     */
    private String catchUpHeaderName = null;
    /**
     * Joins the segments of every multi-part event name and stored path, e.g. 'Roadblock' +
     * SEPARATOR + 'Buy Now' gives 'Roadblock - Buy Now'.
     */
    public static final String SEPARATOR = " - ";
    private boolean mEnableLocalytics = false;

    /**
     * Source labels passed in by callers. SOURCE_INTRO_PAGE is also compared with targetPage in
     * the LANGUAGES branch to produce the explore event.
     */
    public static String SOURCE_INTRO_PAGE = "Intro Screen";
    public static String SOURCE_HOME_PAGE = "Home Page";
    public static String SOURCE_SPLASH_SCREEN = "Splash Screen";
    public static String SOURCE_ALTBALAJI = "ALTBALAJI";
    static String SCREEN_SOURCE_DEEP_LINK = "Deep Link";
    public static String SCREEN_SOURCE_SIGN_IN = "SignIn";
    public static String SCREEN_SOURCE_SIGN_UP = "SignUp";
    public static String SCREEN_SOURCE_SEARCH = "Search";
    /**
     * Compared with the title in the LANGUAGES branch, where a match takes precedence over any
     * targetPage value. It is also inserted into the signup-success language event name.
     */
    public static String SCREEN_SOURCE_LANGAGE_PREFERENCE = "Language Preference";
    /**
     * Get Instance of AnalyticsUtils
     *
     * @return the shared AnalyticsUtils instance
     */
    public static AnalyticsUtils getInstance() {
        // The object is built only on the first call; every later call returns the same one. init
        // therefore needs to run only once for all callers, and remembered fields carry over
        // between screens.
        if (mAnalyticsUtils == null) {
            mAnalyticsUtils = new AnalyticsUtils();
        }
        return mAnalyticsUtils;
    }

    /**
     * Must run before any settings event is tracked without an item, because getAttributes then
     * opens PreferenceUtils with the stored context.
     */
    public void init(Context context, boolean mEnableLocalytics) {
        this.mEnableLocalytics = mEnableLocalytics;
        mContext = context;
    }


    private void trackEvent(String eventName) {
        if (eventName != null && eventName.length() < 1)
            return;
    }

    private void trackEvent(String eventName, Map<String, String> params) {
        if (eventName == null || eventName.length() < 1 || params == null)
            return;

        if (params.size() < 1) {
            trackEvent(eventName);
        }
    }

    // playerType: 1 live TV, 2 catch-up, 3 mini theater, 4 TV show player
    public void trackPlayerEvents(int playerType, Object item, String key, String screenSrc) {
        // Three paths keyed on the action. A dock saves the player label as the path and tracks
        // '<player> - Dock'. A dock exit reads that path back to build '<path> - Dock Exit'. Any
        // other key is tracked as '<player> - <key>', with screenSrc as Source. key must be
        // non-null, as equalsIgnoreCase runs on it outside any try.
        if (key.equalsIgnoreCase(EVENT_DOCK)) {
            // Stays empty when playerType matches none of the four players. In that case the
            // stored path is left unchanged.
            String eventName = "";
            switch (playerType) {
                case PlayerUtils.LIVETV_PLAYER:
                    eventName = EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + EVENT_DOCK;
                    // Saved so the later EVENT_DOCK_EXIT call, which depends on no player type,
                    // can rebuild the same player label.
                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_LIVE_TV_PLAYER_PAGE);
                    break;
                case PlayerUtils.CATCHUPTV_PLAYER:
                    eventName = EVENT_CATCH_UP_PLAYER + SEPARATOR + EVENT_DOCK;
                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_CATCH_UP_PLAYER);
                    break;
                case PlayerUtils.MOVIE_PLAYER:
                    eventName = EVENT_MINI_THEATER_PLAYER + SEPARATOR + EVENT_DOCK;
                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_MINI_THEATER_PLAYER);
                    break;
                case PlayerUtils.TV_SHOW_PLAYER:
                    eventName = EVENT_TV_SHOW_PLAYER + SEPARATOR + EVENT_DOCK;
                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_TV_SHOW_PLAYER);
                    break;
            }
            try {
                // The event name also serves as the Source attribute here. For a TV show player
                // this gives name and Source both 'TVShow Player - Dock'.
                trackEvent(eventName, getAttributes(item, eventName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equalsIgnoreCase(EVENT_DOCK_EXIT)) {
            try {
                // Relies on the path saved by the matching dock call; if another step stored a
                // path in between, the exit is named after that one. A stored 'CatchUp Player'
                // gives 'CatchUp Player - Dock Exit', used as both name and Source.
                trackEvent(YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_DOCK_EXIT, getAttributes(item, YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_DOCK_EXIT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No try wraps this switch, so an exception from getAttributes (for instance on an
            // item-less call) reaches the caller.
            switch (playerType) {
                case PlayerUtils.LIVETV_PLAYER:
                    trackEvent(EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + key, getAttributes(item, screenSrc));
                    break;
                case PlayerUtils.CATCHUPTV_PLAYER:
                    // Computed before getAttributes, so a ProgramEPG item in this same call
                    // already carries the Day attribute. screenSrc must be non-null here. For
                    // example, 'Catchup Details>Catchup>Today' yields 'Today'.
                    catchUpHeaderName = getCatchUpSubHeader(screenSrc);
                    trackEvent(EVENT_CATCH_UP_PLAYER + SEPARATOR + key, getAttributes(item, screenSrc));
                    break;
                case PlayerUtils.MOVIE_PLAYER:
                    trackEvent(EVENT_MINI_THEATER_PLAYER + SEPARATOR + key, getAttributes(item, screenSrc));
                    break;
                case PlayerUtils.TV_SHOW_PLAYER:
                    trackEvent(EVENT_TV_SHOW_PLAYER + SEPARATOR + key, getAttributes(item, screenSrc));
                    break;
            }
        }
    }

    public void trackPlayerErrorEvents(int playerType, Object item, String streamUrl, String dataSpec, String errorMessage) {
        // Errors from a player that is not identified are dropped before any map is built.
        if (playerType == PlayerUtils.UNIDENTIFIED_PLAYER) {
            return;
        }

        try {
            // Player types that match no case keep this empty path, which then becomes the Source
            // attribute of the error event.
            String screenPath = "";
            switch (playerType) {
                case PlayerUtils.LIVETV_PLAYER:
                    screenPath = EVENT_LIVE_TV_PLAYER_PAGE;
                    break;
                case PlayerUtils.CATCHUPTV_PLAYER:
                    screenPath = EVENT_CATCH_UP_PLAYER;
                    break;
                case PlayerUtils.MOVIE_PLAYER:
                    screenPath = EVENT_MINI_THEATER_PLAYER;
                    break;
                case PlayerUtils.TV_SHOW_PLAYER:
                    screenPath = EVENT_TV_SHOW_PLAYER;
                    break;
            }

            // The stream URL, data spec, message and a fixed player name are added on top of the
            // item fields. Their keys differ from those getAttributes uses, so no item entry is
            // replaced. Any exception in this method is swallowed without logging.
            Map<String, String> attributeMap = getAttributes(item, screenPath);
            attributeMap.put(ATTRIBUTE_PLAYER_ERROR_DATA_SPEC, dataSpec);
            attributeMap.put(ATTRIBUTE_PLAYER_STREAM_URL, streamUrl);
            attributeMap.put(ATTRIBUTE_PLAYER_ERROR_MESSAGE, errorMessage);
            attributeMap.put(ATTRIBUTE_PLAYER_NAME, "ExoPlayer");
            trackEvent(EVENT_PLAYER_ERROR, attributeMap);
        } catch (Exception e) {
        }
    }

    public void trackLocalyticsBehindLiveWindowEvent() {
        Map<String, String> mParams = new HashMap<>();
        mParams.clear();
        // The map is built directly instead of through getAttributes, so only the user ID and
        // timestamp are sent. With no logged-in user the ID is an empty string rather than 'UID_'.
        User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
        mParams.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
        // Timestamps are the epoch milliseconds at the moment of the call, prefixed with 'TS_',
        // the same format getAttributes uses.
        mParams.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
        trackEvent(EVENT_BEHIND_LIVE_WINDOW, mParams);
    }

    /**
     * Central dispatcher. For PlayerUtils.UNIDENTIFIED_PLAYER the screen type, and for some
     * screens the target page, decides how names and the stored path are built; otherwise the
     * player type and screen type together decide. headerItem is cast to YuppHeaderItem on
     * browsing paths and read as a String on search and package paths. screenType must be
     * non-null, since it is logged and switched on outside any try.
     */
    public void trackLocalyticsEvent(ScreenType screenType, String targetPage, int playerType, Object item, Object headerItem, String title, String screenSource) {
        // Every argument is written to the analytics log before dispatch, whichever branch runs
        // afterwards.
        YuppLog.analyticsLog(TAG, "#Localytics#targetPage ::" + targetPage);
        YuppLog.analyticsLog(TAG, "#Localytics#mScreenType ::" + screenType.toString());
        YuppLog.analyticsLog(TAG, "#Localytics#playerType ::" + playerType);
        YuppLog.analyticsLog(TAG, "#Localytics#item ::" + item);
        YuppLog.analyticsLog(TAG, "#Localytics#mHeaderItem ::" + headerItem);
        YuppLog.analyticsLog(TAG, "#Localytics#title ::" + title);
        YuppLog.analyticsLog(TAG, "#Localytics#screenSource ::" + screenSource);

        if (playerType == PlayerUtils.UNIDENTIFIED_PLAYER) {
            switch (screenType) {
                case SECTION_SCREEN:
                    switch (TargetPage.getType(targetPage)) {
                        case EVBEREN_HOME:
                            try {
                                String event = "";
                                // A Banner is tracked without reading headerItem. Any other item
                                // needs headerItem to be a YuppHeaderItem; a wrong type throws
                                // ClassCastException, which the catch below only prints.
                                if (item instanceof Banner) {
                                    event = EVENT_HOME + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    // A null item means the header's 'view all' was chosen, so
                                    // only the path is stored. The break leaves the target-page
                                    // switch before trackEvent, and the following SECTION_VIEWALL
                                    // call reports that path. Header 'Trending' with source 'Home
                                    // Page' stores 'Home Page - Trending View All'.
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_HOME + mHeaderItem.getName();
                                        // The header name is appended to the source as well. The
                                        // Source attribute then reads e.g. 'Home Page - Trending'
                                        // while the event reads 'Home>Trending'.
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case MINI_THEATRE:
                            try {
                                // No banner or header handling: every mini theater home action
                                // shares one event name, and only the item changes the attributes.
                                trackEvent(EVENT_MINI_THEATER_HOME, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case EVBEREN_LIVE:
                        case EVBEREN_CATCHUP:
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    // Live and catch-up share one block, and the prefix is
                                    // re-chosen from the target page each time. A banner gives
                                    // 'LiveTv>Banner' or 'Catchup>Banner'.
                                    event = ((TargetPage.getType(targetPage).equals(TargetPage.EVBEREN_LIVE)) ? EVENT_LIVE_TV : EVENT_CATCHUP) + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        // A Menu item is named by its own title instead of the
                                        // header; a Menu titled 'Sports' on the live page gives
                                        // 'LiveTv>Sports'. The Source attribute still uses the
                                        // header name.
                                        if (item instanceof Menu) {
                                            event = ((TargetPage.getType(targetPage).equals(TargetPage.EVBEREN_LIVE)) ? EVENT_LIVE_TV : EVENT_CATCHUP) + ((Menu) item).getTitle();
                                        } else {
                                            event = ((TargetPage.getType(targetPage).equals(TargetPage.EVBEREN_LIVE)) ? EVENT_LIVE_TV : EVENT_CATCHUP) + mHeaderItem.getName();
                                        }
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case TVSHOWS:
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    // Same three-way shape as the home page: banner, 'view all'
                                    // (null item) or header row. The only difference is the
                                    // EVENT_TV_SHOW_HOME prefix, e.g. 'Tv show Home>Banner'.
                                    event = EVENT_TV_SHOW_HOME + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_TV_SHOW_HOME + mHeaderItem.getName();
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case MOVIE_DETAILS:
                    try {
                        String event;
                        // Only calls with no header and a MovieDetail item are tracked; every
                        // other combination falls through silently. The title is the action. For
                        // example, 'Watch Trailer' on a non-YUPPFLIX_MOVIES page gives 'Mini
                        // Theater Home>Movie Details>Watch Trailer'.
                        if (headerItem == null) {
                            if (item instanceof MovieDetail) {
                                // targetPage is compared with the YUPPFLIX_MOVIES value to pick
                                // the EVENT_YUPPFLIX_MOVIE_DETAILS prefix. A null targetPage falls
                                // back to the mini theater prefix.
                                if (targetPage != null && targetPage.equalsIgnoreCase(TargetPage.YUPPFLIX_MOVIES.getValue())) {
                                    event = EVENT_YUPPFLIX_MOVIE_DETAILS + title;
                                } else {
                                    event = EVENT_MINI_THEATER_DETAILS + title;
                                }
                                trackEvent(event, getAttributes(item, screenSource));

                                // Buy, Sign in and Subscribe lead to further screens, so their
                                // event name becomes the path that those screens extend. title
                                // must be non-null here; a null throws only after the event is
                                // tracked, and the silent catch absorbs it.
                                if (title.equalsIgnoreCase(EVENT_BUY) || title.equalsIgnoreCase(EVENT_SIGN_IN) || title.equalsIgnoreCase(EVENT_SUBSCRIBE)) {
                                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case OTP_VERIFY:
                    try {
                        // Appends targetPage to whatever path the preceding screen stored, and
                        // uses the result as both name and Source. The stored path itself is not
                        // advanced.
                        String event = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + targetPage;
                        trackEvent(event, getAttributes(item, event));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SIGNUP:
                    try {
                        // Starts a new path '<targetPage> - Signup' for the success, OTP and
                        // language steps to extend. The SIGNIN case below does the same with 'Sign
                        // in'.
                        String event = targetPage + SEPARATOR + EVENT_SIGNUP;
                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                        trackEvent(event, getAttributes(item, event));
                    } catch (Exception e) {
                    }
                    break;
                case SIGNIN:
                    try {
                        String event = targetPage + SEPARATOR + EVENT_SIGN_IN;
                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                        trackEvent(event, getAttributes(item, event));
                    } catch (Exception e) {
                    }
                    break;
                case BESTOFCATCHUP:
                case SECTION_CATCHUP_DETAIL:
                    try {
                        // Unlike the section screens, headerItem is cast before the item check, so
                        // both 'view all' and item taps need a YuppHeaderItem. A null item stores
                        // e.g. 'Catchup Details>Catchup - <header> View All' for the later
                        // view-all screen.
                        YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                        if (item == null) {
                            YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_CATCHUP_DETAILS + ((screenType.equals(ScreenType.SECTION_CATCHUP_DETAIL)) ? EVENT_CATCHUP_DETAILS_CATCH_UP : EVENT_CATCHUP_DETAILS_BEST_OF_CHANNEL) + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                            break;
                        }

                        // The event name leaves out the header; the row is sent instead as the
                        // Section Name attribute, added after the item attributes are built.
                        String event = EVENT_CATCHUP_DETAILS + ((screenType.equals(ScreenType.SECTION_CATCHUP_DETAIL)) ? EVENT_CATCHUP_DETAILS_CATCH_UP : EVENT_CATCHUP_DETAILS_BEST_OF_CHANNEL);

                        Map<String, String> attributesMap = getAttributes(item, screenSource);
                        attributesMap.put(ATTRIBUTE_SECTION_NAME, mHeaderItem.getName());
                        trackEvent(event, attributesMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ROADBLOCKS:
                    // The roadblock funnel is a chain over the stored path. Buy Now starts it as
                    // 'Roadblock - Buy Now', Confirm appends and stores again, and Start Watching
                    // or Payment append without storing. Buy Now, Confirm, Payment therefore
                    // yields 'Roadblock - Buy Now - Confirm - Payment'. No Thanks is tracked
                    // without touching the path.
                    if (targetPage != null) {
                        try {
                            String eventName = "";
                            if (targetPage.equalsIgnoreCase(EVENT_NO_THANKS)) {
                                eventName = SCREEN_SOURCE_ROADBLOCK + SEPARATOR + EVENT_NO_THANKS;
                            } else if (targetPage.equalsIgnoreCase(EVENT_BUY_NOW)) {
                                eventName = SCREEN_SOURCE_ROADBLOCK + SEPARATOR + EVENT_BUY_NOW;
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(eventName);
                            } else if (targetPage.equalsIgnoreCase(EVENT_CONFIRM)) {
                                eventName = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_CONFIRM;
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(eventName);
                            } else if (targetPage.equalsIgnoreCase(EVENT_START_WATCHING)) {
                                eventName = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_START_WATCHING;
                            } else if (targetPage.equalsIgnoreCase(EVENT_PAYMENT)) {
                                eventName = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_PAYMENT;
                            }
                            trackEvent(eventName, getAttributes(item, eventName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case YuppFLIX:
                    // Same shape as the section screens (banner, view all, header row) but with
                    // the EVENT_YUPPFLIX_ prefixes, selected by the type of targetPage.
                    switch (TargetPage.getType(targetPage)) {
                        case YUPPFLIX_HOMEPAGE:
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_YUPPFLIX_HOME + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_YUPPFLIX_HOME + mHeaderItem.getName();
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case YUPPFLIX_MOVIES:
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_YUPPFLIX_MOVIES + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    // Besides a null item, a SectionMetaData or Genre item also
                                    // marks a 'view all' request. It is named by the item's own
                                    // title or name instead of the header. None of the three is
                                    // tracked here; each only stores the path.
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else if (item instanceof SectionMetaData) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + ((SectionMetaData) item).getTitle() + EVENT_MORE);
                                        break;
                                    } else if (item instanceof Genre) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + ((Genre) item).getName() + EVENT_MORE);
                                        break;
                                    }
                                    // With no header, a tapped item is reported under the stored
                                    // path itself. This is how items picked on a view-all grid get
                                    // the name saved when that grid was opened. The break skips
                                    // the header-based naming below.
                                    if (mHeaderItem == null) {
                                        try {
                                            trackEvent(YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource(), getAttributes(item, screenSource));
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Header rows read 'YuppFlix Movies>' plus the header name,
                                    // and the header is appended to the Source as well.
                                    event = EVENT_YUPPFLIX_MOVIES + mHeaderItem.getName();
                                    screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case TVSHOWS:
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_YUPPFLIX_TV_SHOWS + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_YUPPFLIX_TV_SHOWS + mHeaderItem.getName();
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case ALTBALAJI:
                    // Switches on the raw targetPage string rather than its TargetPage type, so
                    // the value must be one of the exact lower-case keys below; unknown keys track
                    // nothing. A null targetPage throws here, outside any try, and the exception
                    // reaches the caller.
                    switch (targetPage) {
                        case "alt-home":
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_ALTBALAJI_HOME + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_ALTBALAJI_HOME + mHeaderItem.getName();
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Handles 'view all' markers and header-less items exactly as the
                        // YUPPFLIX_MOVIES branch does, but with the EVENT_ALTBALAJI_MOVIES prefix.
                        case "alt-movies":
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_ALTBALAJI_MOVIES + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else if (item instanceof SectionMetaData) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + ((SectionMetaData) item).getTitle() + EVENT_MORE);
                                        break;
                                    } else if (item instanceof Genre) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + ((Genre) item).getName() + EVENT_MORE);
                                        break;
                                    }
                                    if (mHeaderItem == null) {
                                        try {
                                            trackEvent(YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource(), getAttributes(item, screenSource));
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    event = EVENT_ALTBALAJI_MOVIES + mHeaderItem.getName();
                                    screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Shows, kids and comedy each follow the plain banner / view-all /
                        // header-row pattern with their own prefix, e.g. 'ALTBalaji Kids>' plus
                        // the header name.
                        case "alt-shows":
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_ALTBALAJI_TV_SHOWS + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_ALTBALAJI_TV_SHOWS + mHeaderItem.getName();
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "alt-kids":
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_ALTBALAJI_KIDS + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_ALTBALAJI_KIDS + mHeaderItem.getName();
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "alt-comedy":
                            try {
                                String event = "";
                                if (item instanceof Banner) {
                                    event = EVENT_ALTBALAJI_COMEDY + EVENT_BANNER;
                                } else {
                                    YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        event = EVENT_ALTBALAJI_COMEDY + mHeaderItem.getName();
                                        screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                                    }
                                }
                                trackEvent(event, getAttributes(item, screenSource));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case SECTION_VIEWALL:
                case CATCHUPSHOWS_VIEWALL:
                case CATCHUP_DETAIL_VIEWALL:
                    try {
                        // Uses the path stored when 'view all' was chosen as the event name
                        // itself, e.g. 'Home Page - Trending View All'. This depends on the
                        // browsing branch having run first for that row.
                        YuppLog.analyticsLog(TAG, "#YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() :: " + YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource());
                        trackEvent(YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource(), getAttributes(item, screenSource));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LANGUAGES:
                    try {
                        String event = null;
                        // Precedence runs: a title equal to the language preference label first,
                        // then the intro-page, success and signup-success targets in that order.
                        // targetPage must be non-null once the title check fails, and a null is
                        // swallowed silently. Signup success extends the stored path, e.g. 'X'
                        // becomes 'X - Language Preference - Signup Success'.
                        if (title != null && title.equalsIgnoreCase(SCREEN_SOURCE_LANGAGE_PREFERENCE)) {
                            event = SCREEN_SOURCE_LANGAGE_PREFERENCE + SEPARATOR + EVENT_SUCCESS;
                        } else if (targetPage.equalsIgnoreCase(SOURCE_INTRO_PAGE)) {
                            event = SOURCE_INTRO_PAGE + SEPARATOR + EVENT_EXPLORE;
                        } else if (targetPage.equalsIgnoreCase(EVENT_SUCCESS)) {
                            event = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_SUCCESS;
                        } else if (targetPage.equalsIgnoreCase(EVENT_SIGNUP_SUCCESS)) {
                            event = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + SCREEN_SOURCE_LANGAGE_PREFERENCE + SEPARATOR + EVENT_SIGNUP_SUCCESS;
                        }

                        // A target matching none of the four cases tracks nothing and leaves the
                        // path as it was. A match replaces the path before the event is sent.
                        if (event != null) {
                            YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                            trackEvent(event, getAttributes(item, event));
                        }
                    } catch (Exception e) {
                    }
                    break;
                case SIGNIN_SUCCESS:
                    try {
                        // The path is read before it is replaced, so the event is '<previous path>
                        // - <targetPage>' and that whole string becomes the new path. For example,
                        // 'Roadblock - Buy Now' with 'Signin Success' gives 'Roadblock - Buy Now -
                        // Signin Success'.
                        String event = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + targetPage;
                        String eventSrc = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + screenSource;
                        trackEvent(event, getAttributes(item, event));
                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                    } catch (Exception e) {
                    }
                    break;
                case SIGNUP_SUCCESS:
                    try {
                        String event = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + targetPage;
                        String eventSrc = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + screenSource;
                        trackEvent(event, getAttributes(item, event));
                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                    } catch (Exception e) {
                    }
                    break;
                case DOCK: {
                    String event = "";
                    switch (playerType) {
                        case 1:
                            event = EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + EVENT_DOCK_EXIT;
                            break;
                        case 2:
                            event = EVENT_CATCH_UP_PLAYER + SEPARATOR + EVENT_DOCK_EXIT;
                            break;
                        case 3:
                            event = EVENT_MINI_THEATER_PLAYER + SEPARATOR + EVENT_DOCK_EXIT;
                            break;
                        case 4:
                            event = EVENT_TV_SHOW_PLAYER + SEPARATOR + EVENT_DOCK_EXIT;
                            break;
                    }
                    try {
                        trackEvent(event, getAttributes(item, event));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MOBILE_VERIFY:
                    try {
                        // OTP verification is reported under the current path without advancing
                        // it. OTP success both reports and becomes the new path, so later steps
                        // extend '<path> - OTP Success'. In both cases the Source attribute is the
                        // path as it was before the step.
                        if (title != null && !title.isEmpty()) {
                            if (title.equalsIgnoreCase(EVENT_OTP_VERIFICATION)) {
                                trackEvent((YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_OTP_VERIFICATION), getAttributes(item, YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource()));
                            } else if (title.equalsIgnoreCase(EVENT_OTP_SUCCESS)) {
                                String otpEvent = (YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_OTP_SUCCESS);
                                trackEvent(otpEvent, getAttributes(item, YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource()));
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(otpEvent);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case DETAILS:
                    try {
                        // The name is '<targetPage> - <title>'. Through string concatenation, a
                        // null in either part becomes the text 'null' rather than failing.
                        trackEvent((targetPage + SEPARATOR + title), getAttributes(item, screenSource));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MYACCOUNT:
                    try {

                        // The path is replaced first and then read back, so eventSrc is '<My
                        // Account> - <targetPage>' and serves as the Source attribute for every
                        // outcome below.
                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_MYACCOUNT + SEPARATOR + targetPage);

                        String eventSrc = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource();
                        if (targetPage.equalsIgnoreCase(EVENT_CHANGE_MOB_NO) || targetPage.equalsIgnoreCase(EVENT_CHANGE_PWD)) {
                            trackEvent((EVENT_MYACCOUNT + SEPARATOR + targetPage), getAttributes(item, eventSrc));
                        } else if (targetPage.equalsIgnoreCase(EVENT_SUCCESS)) {
                            trackEvent((eventSrc + SEPARATOR + targetPage), getAttributes(item, eventSrc));
                        } else {
                            trackEvent((EVENT_MYACCOUNT + SEPARATOR + targetPage), getAttributes(item, eventSrc));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SEARCH:
                    try {
                        // With a targetPage, only live, catch-up and home types are tracked, as
                        // 'LiveTv>Search', 'Catchup>Search' or 'Home>Search'. Without one, a
                        // String header picks the suggestion or result-menu name, and a non-String
                        // header gives plain 'Search'. The title is then sent as the keyword.
                        if (targetPage != null) {
                            switch (TargetPage.getType(targetPage)) {
                                case EVBEREN_LIVE:
                                    trackEvent(EVENT_LIVE_TV + EVENT_SEARCH, getAttributes(item, screenSource));
                                    break;
                                case EVBEREN_CATCHUP:
                                    trackEvent(EVENT_CATCHUP + EVENT_SEARCH, getAttributes(item, screenSource));
                                    break;
                                case EVBEREN_HOME:
                                    trackEvent(EVENT_HOME + EVENT_SEARCH, getAttributes(item, screenSource));
                                    break;
                            }
                        } else {
                            String event = "";
                            Map<String, String> attributesMap = getAttributes(item, screenSource);
                            if (headerItem != null && headerItem instanceof String) {
                                if (((String) headerItem).equalsIgnoreCase(EVENT_SEARCH_SUGGESTION)) {
                                    event = EVENT_SEARCH + SEPARATOR + EVENT_SEARCH_SUGGESTION;
                                } else if (((String) headerItem).equalsIgnoreCase(EVENT_SEARCH_RESULT_MENU)) {
                                    event = EVENT_SEARCH + SEPARATOR + EVENT_SEARCH_RESULT_MENU;
                                }
                            } else {
                                event = EVENT_SEARCH;
                            }
                            attributesMap.put(ATTRIBUTE_SEARCH_KEYWORD, title);
                            trackEvent(event, attributesMap);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TVSHOW_DETAILS:
                    try {
                        // The title follows the '>' prefix directly, so 'Watch Now' gives 'Tv show
                        // Details>Watch Now'.
                        trackEvent((EVENT_TV_SHOW_DETAILS + title), getAttributes(item, screenSource));
                    } catch (Exception e) {
                    }
                    break;
                case LIVE_TV_CARD_SETTINGS:
                case DOCK_SETTINGS:
                    // remembered so getAttributes can add the dock / layout status
                    this.trackPreference = targetPage;
                    try {
                        // Name and Source are the same '<screenSource> - <targetPage>' string.
                        // Only an item-less call reaches the getAttributes branch that adds the
                        // setting's status.
                        trackEvent(screenSource + SEPARATOR + targetPage, getAttributes(item, screenSource + SEPARATOR + targetPage));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CONTINUE_PACKAGE_SELECTION:
                    try {
                        // Starts a fresh path '<targetPage> - ContinuePackageSelection' for the
                        // package steps that follow.
                        String event = targetPage + SEPARATOR + EVENT_CONTINUE_PACKAGE_SELECTION;
                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                        trackEvent(event, getAttributes(item, event));
                    } catch (Exception e) {
                    }
                    break;
                case RETAIL_PACKAGE_DETAILS:
                    // Not wrapped in a try, so an exception while building attributes reaches the
                    // caller. Only activation and success are named. The Source is the current
                    // path plus ' - Retail Package Details', and the stored path is not updated.
                    if (targetPage != null) {
                        String eventName = "";
                        if (targetPage.equalsIgnoreCase(EVENT_ACTIVATE_PACKAGE)) {
                            eventName = SCREEN_SOURCE_RETAIL_PACKAGE_DETAILS + SEPARATOR + EVENT_ACTIVATE_PACKAGE;
                        } else if (targetPage.equalsIgnoreCase(EVENT_SUCCESS)) {
                            eventName = SCREEN_SOURCE_RETAIL_PACKAGE_DETAILS + SEPARATOR + EVENT_SUCCESS;
                        }
                        trackEvent(eventName, getAttributes(item, YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + SCREEN_SOURCE_RETAIL_PACKAGE_DETAILS));
                    }
                    break;
                case Packages:
                    // Buy starts or extends the purchase path and stores it. Confirm appends and
                    // stores. Start Watching and Payment append without storing. A non-null title
                    // is attached as the Package Name attribute after the item attributes are
                    // built.
                    if (targetPage != null) {
                        try {
                            String eventName = "";
                            if (targetPage.equalsIgnoreCase(EVENT_BUY)) {
                                String buyEvent;
                                // A non-empty String header names the package inside the event
                                // name, so header 'Gold' gives 'Packages - Gold - Buy'; otherwise
                                // the name is 'Packages - Buy'.
                                if (headerItem != null && headerItem instanceof String && !((String) headerItem).isEmpty()) {
                                    buyEvent = SCREEN_SOURCE_PACKAGES + SEPARATOR + (String) headerItem + SEPARATOR + EVENT_BUY;
                                } else {
                                    buyEvent = SCREEN_SOURCE_PACKAGES + SEPARATOR + EVENT_BUY;
                                }
                                String eventSrc = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource();
                                // a purchase reached from a subscribe prompt or a banner keeps that path as prefix
                                eventName = eventSrc != null && !eventSrc.isEmpty() && (eventSrc.contains(EVENT_SUBSCRIBE) || eventSrc.contains(SCREEN_SOURCE_BANNER))
                                        ? YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + buyEvent : buyEvent;
                                // The prefix test is a case-sensitive contains. A path such as
                                // 'LiveTv Player - Subscribe' from a preview popup turns the
                                // purchase into 'LiveTv Player - Subscribe - Packages - Buy', and
                                // that whole chain is stored for Confirm to extend.
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(eventName);
                            } else if (targetPage.equalsIgnoreCase(EVENT_CONFIRM)) {
                                eventName = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_CONFIRM;
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(eventName);
                            } else if (targetPage.equalsIgnoreCase(EVENT_START_WATCHING)) {
                                eventName = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_START_WATCHING;
                            } else if (targetPage.equalsIgnoreCase(EVENT_PAYMENT)) {
                                eventName = YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource() + SEPARATOR + EVENT_PAYMENT;
                            }
                            Map<String, String> attributesMap = getAttributes(item, eventName);
                            if (title != null) {
                                attributesMap.put(ATTRIBUTE_PACKAGE_NAME, title);
                            }
                            trackEvent(eventName, attributesMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    try {
                        String eventName = "";
                        // Any screen type without its own case is handled like the YUPPFLIX_MOVIES
                        // branch, including the EVENT_YUPPFLIX_MOVIES prefix for banners and
                        // header rows.
                        if (item instanceof Banner) {
                            eventName = EVENT_YUPPFLIX_MOVIES + EVENT_BANNER;
                        } else {
                            YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                            if (item == null) {
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                break;
                            } else if (item instanceof SectionMetaData) {
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + ((SectionMetaData) item).getTitle() + EVENT_MORE);
                                break;
                            } else if (item instanceof Genre) {
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(screenSource + SEPARATOR + ((Genre) item).getName() + EVENT_MORE);
                                break;
                            }
                            if (mHeaderItem == null) {
                                try {
                                    trackEvent(YuppTVSDK.getInstance().getPreferenceManager().getLocalyticsEventSource(), getAttributes(item, screenSource));
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            eventName = EVENT_YUPPFLIX_MOVIES + mHeaderItem.getName();
                            screenSource = screenSource + SEPARATOR + mHeaderItem.getName();
                        }
                        trackEvent(eventName, getAttributes(item, screenSource));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // Reached for an identified player, where the screen type names the panel or overlay
            // inside the player. In these branches the literal player types 1, 2, 3 and 4 select
            // the live TV, catch-up, theater and TV show labels respectively.
            switch (screenType) {
                case UP_NEXT_PLAY_ITEM: {
                    // Only types 2 (catch-up) and 4 (TV show) name the event as '<player> -
                    // <title>'; for other types the empty name is still handed on.
                    String event = "";
                    switch (playerType) {
                        case 2:
                            event = EVENT_CATCH_UP_PLAYER + SEPARATOR + title;
                            break;
                        case 4:
                            event = EVENT_TV_SHOW_PLAYER + SEPARATOR + title;
                            break;
                    }
                    try {
                        trackEvent(event, getAttributes(item, screenSource));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case SUGGESTED_TVSHOWS:
                    try {
                        String event = "";
                        // Only the TV show player is handled. The Source attribute from
                        // screenSource is overwritten with the player label, so each suggestion
                        // reports 'TVShow Player' as its source.
                        if (playerType == PlayerUtils.TV_SHOW_PLAYER) {
                            event = EVENT_TV_SHOW_PLAYER + SEPARATOR + title;

                            Map<String, String> attributesMap = getAttributes(item, screenSource);
                            attributesMap.put(ATTRIBUTE_SOURCE, EVENT_TV_SHOW_PLAYER);
                            trackEvent(event, attributesMap);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case PREVIEW_POPUP:
                    try {
                        String eventName = "";
                        // Only live TV and catch-up are handled; other players leave the name
                        // empty and nothing is tracked. Choosing Subscribe stores '<player> -
                        // Subscribe' as the path, and its 'Subscribe' text later makes a package
                        // purchase keep this path as its prefix.
                        switch (playerType) {
                            case 1:
                                eventName = EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + targetPage;
                                break;
                            case 2:
                                eventName = EVENT_CATCH_UP_PLAYER + SEPARATOR + targetPage;
                                break;
                        }
                        if (!eventName.isEmpty()) {
                            if (targetPage.equalsIgnoreCase(EVENT_SUBSCRIBE)) {
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(eventName);
                            }

                            Map<String, String> attributesMap = getAttributes(item, eventName);
                            trackEvent(eventName, attributesMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SUGGESTED_LIVE:
                    switch (playerType) {
                        case 1:
                            YuppLog.analyticsLog(TAG, "#Localytics#SUGGESTED_LIVE#LIVETV_PLAYER");
                            try {
                                // The tapped title is tracked as '<player> - <title>', and the
                                // same string then becomes the stored path.
                                trackEvent((EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title), getAttributes(item, screenSource));
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title);
                            } catch (Exception e) {

                            }
                            break;
                        case 2:
                            YuppLog.analyticsLog(TAG, "#Localytics#SUGGESTED_LIVE#CATCHUPTV_PLAYER");
                            try {
                                trackEvent((EVENT_CATCH_UP_PLAYER + SEPARATOR + title), getAttributes(item, screenSource));
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_CATCH_UP_PLAYER + SEPARATOR + title);
                            } catch (Exception e) {

                            }
                            break;
                    }
                    break;
                case SUGGESTED_CATCHUP:
                    switch (playerType) {
                        case 1:
                            YuppLog.analyticsLog(TAG, "#Localytics#SUGGESTED_CATCHUP#LIVETV_PLAYER");
                            try {
                                YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                // A null item stores '<player> - <title> - <header> View All' for
                                // the view-all screen. An item is tracked with the header in
                                // parentheses: title 'Catchup' with header 'News' gives 'LiveTv
                                // Player - Catchup(News)', which also becomes the path.
                                if (item == null) {
                                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                    break;
                                } else {
                                    trackEvent((EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title + "(" + mHeaderItem.getName() + ")"), getAttributes(item, screenSource));
                                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title + "(" + mHeaderItem.getName() + ")");
                                }
                            } catch (Exception e) {
                            }
                            break;
                        case 2:
                            YuppLog.analyticsLog(TAG, "#Localytics#SUGGESTED_CATCHUP#CATCHUPTV_PLAYER");
                            try {
                                YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                                if (item == null) {
                                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_CATCH_UP_PLAYER + SEPARATOR + title + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                    break;
                                } else {
                                    trackEvent((EVENT_CATCH_UP_PLAYER + SEPARATOR + title + "(" + mHeaderItem.getName() + ")"), getAttributes(item, screenSource));
                                    YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_CATCH_UP_PLAYER + SEPARATOR + title + "(" + mHeaderItem.getName() + ")");
                                }
                            } catch (Exception e) {
                            }
                            break;
                    }
                    break;
                case BESTOFCATCHUP:
                    try {
                        YuppHeaderItem mHeaderItem = (YuppHeaderItem) headerItem;
                        // Attributes are built once, before the player switch, even for a null
                        // item, in which case getAttributes takes the item-less branch. The break
                        // inside each null check leaves only the inner player switch.
                        Map<String, String> attributesMap = getAttributes(item, screenSource);

                        switch (playerType) {
                            case 1:
                                YuppLog.analyticsLog(TAG, "#Localytics#BESTOFCATCHUP#LIVETV_PLAYER");
                                try {
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + EVENT_CATCHUP_DETAILS_BEST_OF_CHANNEL + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        // Source is overwritten with the player label, and the
                                        // header appears in parentheses: 'LiveTv Player - Best of
                                        // Catchup(<header>)'. Unlike the suggested-catch-up case,
                                        // the path is not updated.
                                        attributesMap.put(ATTRIBUTE_SOURCE, EVENT_LIVE_TV_PLAYER_PAGE);
                                        trackEvent((EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + EVENT_CATCHUP_DETAILS_BEST_OF_CHANNEL + "(" + mHeaderItem.getName() + ")"), attributesMap);
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case 2:
                                YuppLog.analyticsLog(TAG, "#Localytics#BESTOFCATCHUP#CATCHUPTV_PLAYER");
                                try {
                                    if (item == null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_CATCH_UP_PLAYER + SEPARATOR + EVENT_CATCHUP_DETAILS_BEST_OF_CHANNEL + SEPARATOR + mHeaderItem.getName() + EVENT_MORE);
                                        break;
                                    } else {
                                        String event = EVENT_CATCH_UP_PLAYER + SEPARATOR + EVENT_CATCHUP_DETAILS_BEST_OF_CHANNEL + "(" + mHeaderItem.getName() + ")";
                                        attributesMap.put(ATTRIBUTE_SOURCE, EVENT_CATCH_UP_PLAYER);
                                        trackEvent(event, attributesMap);
                                    }
                                } catch (Exception e) {

                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CATCHUPSHOWS_VIEWALL:
                    switch (playerType) {
                        case 1:
                            YuppLog.analyticsLog(TAG, "#Localytics#CATCHUPSHOWS_VIEWALL#LIVETV_PLAYER");
                            try {
                                // Same as the suggested-live case: '<player> - <title>' is tracked
                                // and then stored as the path.
                                trackEvent(EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title, getAttributes(item, screenSource));
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title);
                            } catch (Exception e) {
                            }
                            break;
                        case 2:
                            YuppLog.analyticsLog(TAG, "#Localytics#CATCHUPSHOWS_VIEWALL#CATCHUPTV_PLAYER");
                            try {
                                trackEvent(EVENT_CATCH_UP_PLAYER + SEPARATOR + title, getAttributes(item, screenSource));
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(EVENT_CATCH_UP_PLAYER + SEPARATOR + title);

                            } catch (Exception e) {

                            }
                            break;
                    }
                    break;
                case SIGNIN:
                    try {
                        String event = "";
                        // eventSrc starts as screenSource, but each of the four players replaces
                        // it with its own label. The map is built by hand, so no item fields are
                        // included. A player type outside 1 to 4 tracks nothing and keeps the old
                        // path.
                        String eventSrc = screenSource;
                        switch (playerType) {
                            case 1:
                                event = EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + EVENT_SIGN_IN;
                                eventSrc = EVENT_LIVE_TV_PLAYER_PAGE;
                                break;
                            case 2:
                                event = EVENT_CATCH_UP_PLAYER + SEPARATOR + EVENT_SIGN_IN;
                                eventSrc = EVENT_CATCH_UP_PLAYER;
                                break;
                            case 3:
                                event = EVENT_MINI_THEATER_PLAYER + SEPARATOR + EVENT_SIGN_IN;
                                eventSrc = EVENT_MINI_THEATER_PLAYER;
                                break;
                            case 4:
                                event = EVENT_TV_SHOW_PLAYER + SEPARATOR + EVENT_SIGN_IN;
                                eventSrc = EVENT_TV_SHOW_PLAYER;
                                break;
                        }
                        if (!event.isEmpty()) {
                            // Stored as the path so that a later sign-in success step extends
                            // '<player> - Sign in'.
                            YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                            Map<String, String> attributesMap = new HashMap<>();
                            attributesMap.put(ATTRIBUTE_SOURCE, eventSrc);
                            attributesMap.put(ATTRIBUTE_COUNTRY, YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountry());
                            User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                            attributesMap.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                            attributesMap.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                            trackEvent(event, attributesMap);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case SIGNUP:
                    try {
                        String event = "";
                        // Mirrors the player sign-in case with the Signup label, storing '<player>
                        // - Signup' as the path.
                        String eventSrc = screenSource;
                        switch (playerType) {
                            case 1:
                                event = EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + EVENT_SIGNUP;
                                eventSrc = EVENT_LIVE_TV_PLAYER_PAGE;
                                break;
                            case 2:
                                event = EVENT_CATCH_UP_PLAYER + SEPARATOR + EVENT_SIGNUP;
                                eventSrc = EVENT_CATCH_UP_PLAYER;
                                break;
                            case 3:
                                event = EVENT_MINI_THEATER_PLAYER + SEPARATOR + EVENT_SIGNUP;
                                eventSrc = EVENT_MINI_THEATER_PLAYER;
                                break;
                            case 4:
                                event = EVENT_TV_SHOW_PLAYER + SEPARATOR + EVENT_SIGNUP;
                                eventSrc = EVENT_TV_SHOW_PLAYER;
                                break;
                        }
                        if (!event.isEmpty()) {
                            YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                            Map<String, String> attributesMap = new HashMap<>();
                            attributesMap.put(ATTRIBUTE_SOURCE, eventSrc);
                            attributesMap.put(ATTRIBUTE_COUNTRY, YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountry());
                            User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                            attributesMap.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                            attributesMap.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                            trackEvent(event, attributesMap);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case META_INFO:
                    switch (playerType) {
                        case 1:
                            YuppLog.analyticsLog(TAG, "#Localytics##LIVETV_PLAYER");
                            try {
                                // Uses the single-argument trackEvent, so no attributes are
                                // attached. The name is stored as the path before it is sent.
                                String event = EVENT_LIVE_TV_PLAYER_PAGE + SEPARATOR + title;
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                                trackEvent(event);
                            } catch (Exception e) {
                            }
                            break;
                        case 2:
                            YuppLog.analyticsLog(TAG, "#Localytics##CATCHUPTV_PLAYER");
                            try {
                                String event = EVENT_CATCH_UP_PLAYER + SEPARATOR + title;
                                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(event);
                                trackEvent(event);
                            } catch (Exception e) {
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*Builds the attribute map for the given item*/
    private Map<String, String> getAttributes(Object item, String screenSource) {
        // Each known content type has its own branch that fills name and ID keys plus Source, User
        // ID and Timestamp. A non-null item of any other type, such as a Menu or Genre, yields an
        // empty map. Each typed branch has its own catch, so a throwing getter still returns the
        // entries already put.
        Map<String, String> attributes = new HashMap<>();
        attributes.clear();

        if (item != null) {
            if (item instanceof Channel) {
                try {
                    Channel channel = (Channel) item;
                    attributes.put(ATTRIBUTE_CHANNEL_NAME, channel.getChannelName());
                    attributes.put(ATTRIBUTE_CHANNEL_ID, String.valueOf(channel.getChannelId()));
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    // With a logged-in user the ID is 'UID_' followed by the user's ID; without
                    // one it is an empty string.
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item instanceof ProgramEPG) {
                try {
                    ProgramEPG content = (ProgramEPG) item;
                    attributes.put(ATTRIBUTE_SHOW_NAME, content.getName());
                    attributes.put(ATTRIBUTE_SHOW_ID, String.valueOf(content.getId()));
                    attributes.put(ATTRIBUTE_CHANNEL_ID, String.valueOf(content.getChannelId()));
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                    attributes.put(ATTRIBUTE_LANGUAGE, content.getLang());
                    // Present only after a catch-up player event has set catchUpHeaderName. The
                    // value persists, so a later ProgramEPG from another screen carries the same
                    // Day.
                    if (catchUpHeaderName != null) {
                        attributes.put(ATTRIBUTE_DAY, catchUpHeaderName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item instanceof EPG) {
                try {
                    EPG content = (EPG) item;
                    // EPG uses different getters from ProgramEPG, also sends the channel name, and
                    // never adds a Day.
                    attributes.put(ATTRIBUTE_SHOW_NAME, content.getProgramName());
                    attributes.put(ATTRIBUTE_SHOW_ID, String.valueOf(content.getProgramId()));
                    attributes.put(ATTRIBUTE_CHANNEL_ID, String.valueOf(content.getChannelId()));
                    attributes.put(ATTRIBUTE_CHANNEL_NAME, content.getChannelName());
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                    attributes.put(ATTRIBUTE_LANGUAGE, content.getLang());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item instanceof Movie) {
                try {
                    Movie movie = (Movie) item;
                    attributes.put(ATTRIBUTE_MOVIE_NAME, movie.getName());
                    attributes.put(ATTRIBUTE_MOVIE_ID, String.valueOf(movie.getId()));
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item instanceof MovieDetail) {
                try {
                    MovieDetail movie = (MovieDetail) item;
                    attributes.put(ATTRIBUTE_MOVIE_NAME, movie.getName());
                    attributes.put(ATTRIBUTE_MOVIE_ID, String.valueOf(movie.getId()));
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item instanceof TVShow) {
                try {
                    TVShow tvShow = (TVShow) item;
                    attributes.put(ATTRIBUTE_TV_SHOW_NAME, tvShow.getName());
                    attributes.put(ATTRIBUTE_TV_SHOW_ID, String.valueOf(tvShow.getId()));
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item instanceof TVShowEpisodes) {
                try {
                    TVShowEpisodes tvShow = (TVShowEpisodes) item;
                    attributes.put(ATTRIBUTE_TV_SHOW_NAME, tvShow.getTvShowName());
                    attributes.put(ATTRIBUTE_TV_SHOW_ID, String.valueOf(tvShow.getTvShowId()));
                    // Episodes carry both the parent show's name and ID and the episode's own, so
                    // one event can be grouped either by show or by episode.
                    attributes.put(ATTRIBUTE_EPISODE_ID, String.valueOf(tvShow.getId()));
                    attributes.put(ATTRIBUTE_EPISODE_NAME, tvShow.getName());
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                    attributes.put(ATTRIBUTE_LANGUAGE, tvShow.getLanguage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item instanceof Banner) {
                try {
                    Banner banner = (Banner) item;
                    attributes.put(ATTRIBUTE_BANNER_ID, String.valueOf(banner.getId()));
                    attributes.put(ATTRIBUTE_BANNER_NAME, banner.getTitle());
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                    attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                }
            } else if (item instanceof User) {
                try {
                    attributes.put(ATTRIBUTE_SOURCE, screenSource);
                    attributes.put(ATTRIBUTE_COUNTRY, YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountry());

                    // The user passed in supplies the ID instead of the logged-in user. Language
                    // is the saved language names from preferences, and Country comes from the
                    // session info.
                    User user = (User) item;
                    attributes.put(ATTRIBUTE_USER_ID, user != null ? "UID_" + user.getUserId() : "");
                    attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
                    attributes.put(ATTRIBUTE_LANGUAGE, YuppTVSDK.getInstance().getPreferenceManager().getSavedLanguagesNames());
                } catch (Exception e) {
                }
            }
        } else {
            // An item-less call sends only screen context: Source, Country, user ID, timestamp and
            // saved languages. Unlike the typed branches this one has no try, so a failure while
            // reading preferences or session info propagates to the caller.
            attributes.put(ATTRIBUTE_SOURCE, screenSource);
            attributes.put(ATTRIBUTE_COUNTRY, YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountry());
            User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
            attributes.put(ATTRIBUTE_USER_ID, loggedUser != null ? "UID_" + loggedUser.getUserId() : "");
            attributes.put(ATTRIBUTE_TIMESTAMP, "TS_" + String.valueOf(System.currentTimeMillis()));
            attributes.put(ATTRIBUTE_LANGUAGE, YuppTVSDK.getInstance().getPreferenceManager().getSavedLanguagesNames());

            // trackPreference holds whatever the last settings event left. Each check reads a
            // stored string preference through PreferenceUtils with the context from init, maps
            // 'true' (any case) to the first label, and maps anything else to the second.
            if (trackPreference != null) {
                if (trackPreference.equalsIgnoreCase(EVENT_DOCK_SETTINGS_STATUS)) {
                    String dockStatus = PreferenceUtils.instance(mContext).getStringPreference("pref_key_is_dock_enabled");
                    if (dockStatus.equalsIgnoreCase("true")) {
                        attributes.put(ATTRIBUTE_DOCK_STATUS, "Enable Dock");
                    } else {
                        attributes.put(ATTRIBUTE_DOCK_STATUS, "Disable Dock");
                    }
                } else if (trackPreference.equalsIgnoreCase(EVENT_LIVETV_CARD_SETTINGS)) {
                    String dockStatus = PreferenceUtils.instance(mContext).getStringPreference("pref_key_is_dock_enabled");
                    if (dockStatus.equalsIgnoreCase("true")) {
                        attributes.put(ATTRIBUTE_LAYOUT_TYPE, "Layout One");
                    } else {
                        attributes.put(ATTRIBUTE_LAYOUT_TYPE, "Layout Two");
                    }
                }
            }
        }
        return attributes;
    }

    /**
     * Returns the text after the last '>': 'Catchup>Today' gives 'Today', and a string with no '>'
     * comes back whole. A trailing '>' is ignored because split drops trailing empty strings, so
     * 'A>B>' gives 'B'. An empty input gives an empty string; null throws.
     */
    private String getCatchUpSubHeader(String catchUpHeader) {
        String[] parts = catchUpHeader.split(">");
        return parts[parts.length - 1];
    }

    private void AnalyticsUtils() {
    }
}
