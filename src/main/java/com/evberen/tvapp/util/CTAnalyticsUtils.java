/*
 * Builds and sends CleverTap analytics: user profiles and named events for playback, browsing,
 * payment and generic bundle-driven actions. Callers get the shared instance from getInstance and
 * must call init with a Context first; until then the CleverTap handle is null and every push
 * returns early. Each public track method assembles a property map (platform, connection type,
 * content fields from getAttributes) and passes it to the private trackEvent(String, Map), which
 * drops blank event names and sends an empty map as a property-less event. getAttributes turns
 * each supported SDK model, and User for profiles, into property keys, while getContentType and
 * getDeepLinkContentType classify the same models into short type labels. A stored boolean
 * preference decides whether a profile push is sent as a login or as an update.
 */
package com.evberen.tvapp.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evberen.analytics.plugin.utils.Utils;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.user.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CTAnalyticsUtils {

    private String TAG = CTAnalyticsUtils.class.getCanonicalName();

    /**
     * Private property keys, written only by the methods of this class into event and profile
     * maps.
     */
    private String ATTRIBUTE_CONTENT_NAME = "Content Name";
    private String ATTRIBUTE_CONTENT_TYPE = "Content Type";
    private String ATTRIBUTE_CONTENT_CATEGORY = "Content Category";
    private String ATTRIBUTE_NAV_FROM = "Navigation From";
    private String ATTRIBUTE_CONTENT_ID = "Content Id";
    private String ATTRIBUTE_CHANNEL_ID = "Channel Id";
    private String ATTRIBUTE_CHANNEL_NAME = "Channel Name";
    private String ATTRIBUTE_TVSHOW_NAME = "TVshow Name";
    private String ATTRIBUTE_TVSHOW_ID = "Tvshow Id";
    private String ATTRIBUTE_CONTENT_LANGUAGE = "Content Language";
    private String ATTRIBUTE_CONNECTION_TYPE = "Connection Type";
    /**
     * Every event map built in this class gets this key, including those from the Bundle overload;
     * profile maps never do.
     */
    private static String ATTRIBUTE_PLAFORM = "Platform";
    /**
     * Evaluated once, when the instance is constructed; because the instance is a lazily created
     * singleton, later changes in what getDeviceType returns are not seen.
     */
    private String PLATFORM_TVDEVICES = USAnalytics.getDeviceType();

    public static String CONTENT_SECTION_MENU = "menu";
    public static String CONTENT_SECTION_DEEPLINK = "deeplink";

    public static String CONTENT_ALTBALAJI = "Alt Balaji";



    public static String EVENT_SIGNUP_SUCCESS = "Signup Success";
    public static String EVENT_SIGNUP_FAILURE = "Signup Failure";

    public static String EVENT_OTPVERIFICATION= "OTP Verification";
    public static String EVENT_OTPVERIFICATION_SUCCESS= "OTP Verification Success";
    public static String EVENT_OTPVERIFICATION_FAILURE= "OTP Verification Failure";
    public static String  EVENT_ROADBLOCK_CANCEL = "RoadBlock No Thanks";

    public static String EVENT_PACKAGE_PAYMENT = "Device Package Payment ";
    public static String EVENT_PROCEED_TO_PAYMENT_CLICK = "Device_Proceed to Payment Click";
    public static String EVENT_PKG_SUBSCRIBE_CLICK = "Device Package Subscribe Click";
    public static String EVENT_CONTENT_BROWSE = "Content Browse";
    public static String EVENT_CONTENT_BROWSE_DETAIL = "Content Browse Detail Page";

    /**
     * mediaplayerEvents picks between these two names: the played event when a positive play time
     * is given, the viewed event otherwise.
     */
    private String CONTENT_VIEWED_EVENT = "Content Viewed";
    private String CONTENT_PLAYED_MINS_EVENT = "Content Played";


    /**
     * Of the public keys, only ATTRIBUTE_SOURCE, ATTRIBUTE_REASON, ATTRIBUTE_SEARCH_KEYWORD,
     * ATTRIBUTE_BANNER_ID and ATTRIBUTE_BANNER_NAME are read back out of a Bundle by
     * trackEvent(String, Bundle); any other Bundle key is ignored there.
     */
    public static String ATTRIBUTE_Content_Section = "Content Section";
    public static String ATTRIBUTE_Content_Page = "Content Page";
    public static String ATTRIBUTE_SOURCE = "Source";
    public static String ATTRIBUTE_REASON = "Reason";


    public static String ATTRIBUTE_PACKAGE_TYPE = "Package Type";
    public static String ATTRIBUTE_PACKAGE_NAME = "Package Name";
    public static String ATTRIBUTE_PACKAGE_ID = "Package ID";
    public static String ATTRIBUTE_PACKAGE_CURRENCY = "Package Currency";
    public static String ATTRIBUTE_PACKAGE_AMOUNT = "Package Amount";
    public static String ATTRIBUTE_PAYMENT_TYPE = "Payment Type";
    public static String ATTRIBUTE_PAYMENT_STATUS = "Payment Status";

    /**
     * Holds a "minutes:seconds" string built in mediaplayerEvents, not a plain number of minutes.
     */
    public static String  ATTRIBUTE_DURATION_Minutes = "Duration Minutes";
    public static String  ATTRIBUTE_BANNER_NAME = "Banner Name";
    public static String  ATTRIBUTE_BANNER_ID = "Banner Id";

    public static String  EVENT_LAUNCH_PACKAGES = "Launched_Packages";

    public static String  ATTRIBUTE_SEARCH_KEYWORD = "Keyword";
    public static String  EVENT_CONTENT_SEARCHED = "Content Searched";
    public static String CONTENT_SECTION_PAGE_SEARCH = "Search";

    public static String  EVENT_SIGNIN_CLICK = "Signin Click";
    public static String  EVENT_SIGNUP_CLICK = "Signup Click";
    public static String  EVENT_SIGNIN_SUCCESS = "Signin Success";
    public static String  EVENT_SIGNIN_FAILURE = "Signin Failure";
    public static String CONTENT_SECTION_MOVIE_DETAILS = "Movie Details";

    public static String EVENT_BANNER_CLICK= "Banner Click";

    public static String CONTENT_SECTION_TV_SHOW_DETAILS= "TVShow Details";
    public static String CONTENT_SECTION_AUTOPLAY= "autoplay";


    /**
     * Shared instance handed out by getInstance; it is never reset, so init state persists for the
     * life of the class.
     */
    private static CTAnalyticsUtils mAnalyticsUtils;
    /**
     * Stays null until init runs, and also stays null if getDefaultInstance returns null; every
     * send and profile method checks it and returns silently while it is null.
     */
    private CleverTapAPI cleverTapDefaultInstance;
    /**
     * Application context stored by init; profile code uses it for the SIM operator name and for
     * the login flag preference.
     */
    private Context mContext;


    /**
     * Creates the instance on first call and returns the same one afterwards; the instance is not
     * usable for sending until init has been called on it.
     */
    public static CTAnalyticsUtils getInstance() {
        if (mAnalyticsUtils == null)
            mAnalyticsUtils = new CTAnalyticsUtils();

        return mAnalyticsUtils;
    }

    /**
     * CleverTap
     * initialization of CleverTap Instance
     *
     */

    public void init(Context mContext) {
        // Stored before the CleverTap lookup so profile methods have a context even if the lookup
        // yields null, though they return early in that case.
        this.mContext = mContext;
        cleverTapDefaultInstance = CleverTapAPI.getDefaultInstance(mContext);
        // Network reporting and notification setup happen only when a CleverTap instance was
        // obtained.
        if (cleverTapDefaultInstance != null) {
            cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true);
            // The group is created before the channel because the channel below names this group's
            // id as its parent.
            CleverTapAPI.createNotificationChannelGroup(mContext,"YuppGroup","EvbeRen");

            CleverTapAPI.createNotificationChannel(mContext,"evberen","YuppChannel","YourChannelDescription", NotificationManager.IMPORTANCE_MAX,"YuppGroup",true);
        }
    }

    /**
     * CleverTap  push profile
     *
     * New User Profile
     */
    public void nonLoggedUserProfile(){
        // Builds a profile without identity fields, carrying only operator name, location and
        // language data that the device or preferences already hold.
        if (cleverTapDefaultInstance == null) return;
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.clear();
        // The operator name is always added, whatever the SIM reports; the location and language
        // entries below are added only when the preference manager and the relevant value are both
        // non-null.
        profileUpdate.put("operator name", Utils.getSimOperatorName( mContext));
        if (YuppTVSDK.getInstance().getPreferenceManager()!=null&&YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo()!=null){
            profileUpdate.put("State",YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getRegion());
            profileUpdate.put("Country",YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getCountryName());
        }
        if (YuppTVSDK.getInstance().getPreferenceManager()!=null&&YuppTVSDK.getInstance().getPreferenceManager().getLocalLanguages()!=null){
            profileUpdate.put("selected languages", YuppTVSDK.getInstance().getPreferenceManager().getLocalLanguages());
        }
        YuppLog.analyticsLog("Push Profile","nonLoggedUser"+profileUpdate.toString());
        // Sent with pushProfile, not onUserLogin, so it updates the current profile instead of
        // starting a login identity.
        cleverTapDefaultInstance.pushProfile(profileUpdate);
    }

    /**
     * CleverTap  onUser Login
     * User Profile
     * @param user
     */
    public void pushProfile(User user) {
        // Chooses between login and update using the "ct_user_login" boolean preference, which
        // this method and onUserLogin set to true.
        if (cleverTapDefaultInstance == null) return;
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.clear();
        // getAttributes takes its User branch here, which fills identity, contact, partner,
        // location and subscription keys.
        profileUpdate.putAll(getAttributes( user));
        YuppLog.analyticsLog("Push Profile","++++++"+profileUpdate.toString());
        // Once the flag is set, later calls only update the profile; the first call while it is
        // unset sends onUserLogin and sets the flag so that call happens once.
        if (PreferenceUtils.instance(mContext).getBooleanPreference("ct_user_login")){
            cleverTapDefaultInstance.pushProfile(profileUpdate);
        }
        else{
            PreferenceUtils.instance(mContext).setBooleanPreference("ct_user_login",true);
            cleverTapDefaultInstance.onUserLogin(profileUpdate);
        }
    }

    /**
     * Sends one playback event for a content model: "Content Played" with a duration when time is
     * positive, otherwise "Content Viewed". The object may be any model getAttributes and
     * getContentType know; an unknown or null object still sends, with type "none" and no content
     * fields.
     */
    public void mediaplayerEvents(Context context, String section , Object object , String navFrom, String page,long time) {
        Map<String, Object> eventPropertiesMap = new HashMap<String, Object>();
        eventPropertiesMap.clear();
        // Content fields go in first; the keys added after this never appear in getAttributes
        // output, so nothing here is overwritten.
        eventPropertiesMap.putAll(getAttributes(object));
        eventPropertiesMap.put(ATTRIBUTE_CONTENT_TYPE, getContentType(object));
        eventPropertiesMap.put(ATTRIBUTE_NAV_FROM, navFrom);
        // The network class is lowercased here, while the browse events below send it unchanged.
        eventPropertiesMap.put(ATTRIBUTE_CONNECTION_TYPE, Utils.getNetworkClass(context).toLowerCase());

        // Section and page are added only when non-empty, so callers may pass null or "" to omit
        // them.
        if (section != null && !section.isEmpty())
            eventPropertiesMap.put(ATTRIBUTE_Content_Section, section);

        if (page != null && !page.isEmpty())
            eventPropertiesMap.put(ATTRIBUTE_Content_Page, page);

        eventPropertiesMap.put(ATTRIBUTE_PLAFORM, PLATFORM_TVDEVICES);
        if (time!=0&&time>0) {
            // Time is read as milliseconds and formatted without zero padding: time 125000 gives
            // seconds 125, mins 2, secs 5, and the value "2:5".
            long seconds = time / 1000;
            long mins = seconds / 60;
            long secs = seconds % 60;
            String playedDuration = mins + ":" + secs;
            eventPropertiesMap.put(ATTRIBUTE_DURATION_Minutes, playedDuration);
            YuppLog.analyticsLog(TAG,"#CleverTap trackContentPlayedDurEvent ::  "+eventPropertiesMap.toString());
            trackEvent(CONTENT_PLAYED_MINS_EVENT, eventPropertiesMap);
        }
        else{
            YuppLog.analyticsLog(TAG,"#CleverTap trackContentViewedEvent ::  "+eventPropertiesMap.toString());
            trackEvent(CONTENT_VIEWED_EVENT, eventPropertiesMap);
        }
    }

    /**
     * The map always holds the platform key, so it is never empty and the event always goes out
     * with properties.
     */
    public void trackRoadBloackCancelEvent() {
        Map<String, Object> eventPropertiesMap = new HashMap<String, Object>();
        eventPropertiesMap.clear();

        eventPropertiesMap.put(ATTRIBUTE_PLAFORM, PLATFORM_TVDEVICES);
        trackEvent(EVENT_ROADBLOCK_CANCEL, eventPropertiesMap);
    }




    /**
     * Page is put even when null, unlike mediaplayerEvents, which skips empty pages.
     */
    public void trackBrowseEvents(Context context, String page) {
        Map<String, Object> eventPropertiesMap = new HashMap<String, Object>();
        eventPropertiesMap.clear();

        eventPropertiesMap.put(ATTRIBUTE_PLAFORM, PLATFORM_TVDEVICES);
        eventPropertiesMap.put(ATTRIBUTE_CONNECTION_TYPE, Utils.getNetworkClass(context));
        eventPropertiesMap.put(ATTRIBUTE_Content_Page, page);
        YuppLog.analyticsLog(TAG, "#CleverTap trackBrowseEvents ::  " + eventPropertiesMap.toString());
        trackEvent(EVENT_CONTENT_BROWSE, eventPropertiesMap);
    }

    /**
     * Same as trackBrowseEvents plus the content id and name, which are put as given, including
     * null.
     */
    public void trackBrowseDetailEvent(Context context, String page,String id,String name) {
        Map<String, Object> eventPropertiesMap = new HashMap<String, Object>();
        eventPropertiesMap.clear();

        eventPropertiesMap.put(ATTRIBUTE_PLAFORM, PLATFORM_TVDEVICES);
        eventPropertiesMap.put(ATTRIBUTE_CONNECTION_TYPE, Utils.getNetworkClass(context));
        eventPropertiesMap.put(ATTRIBUTE_Content_Page, page);
        eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, id);
        eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, name);

        YuppLog.analyticsLog(TAG, "#CleverTap trackBrowseDetailEvent ::  " + eventPropertiesMap.toString());
        trackEvent(EVENT_CONTENT_BROWSE_DETAIL, eventPropertiesMap);

    }

    /**
     * Sends either a proceed-to-payment or a subscribe click event from the same inputs;
     * packageType must be non-null, since contains is called on it below.
     */
    public void trackPaymentProceedClickEvent( String source,String packId, String packName, String packCurrency, String packAmount,  String packageType, String paymentType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.clear();
        params.put(ATTRIBUTE_SOURCE, source);
        params.put(ATTRIBUTE_PLAFORM, PLATFORM_TVDEVICES);
        YuppLog.analyticsLog(TAG,"#CleverTap packageType :: Proceed"+packageType );
        //package details are left out for device activation
        if (!packageType.contains(Constants.DEVICE_ACTIVATION)) {
            // Reached only when packageType does not contain Constants.DEVICE_ACTIVATION;
            // activation flows send only source, platform, package type and payment type.
            params.put(ATTRIBUTE_PACKAGE_NAME, packName);
            params.put(ATTRIBUTE_PACKAGE_ID, packId);
            params.put(ATTRIBUTE_PACKAGE_CURRENCY, packCurrency);
            params.put(ATTRIBUTE_PACKAGE_AMOUNT, packAmount);
        }
        // The package type is always sent, including for device activation, so the two flows stay
        // distinguishable in the event data.
        params.put(ATTRIBUTE_PACKAGE_TYPE, packageType);

        // The event name follows from paymentType alone: "Card" sends the proceed-to-payment event
        // with a Payment Type key, while null or "" sends the subscribe click event without one.
        if (paymentType!=null && !paymentType.isEmpty()) { //when proceed to payment(payment page) button clicked,
            // payment type should not empty/null..else its in subscribe button click (activation page)
           //Add payment Type only  for payment Page
            params.put(ATTRIBUTE_PAYMENT_TYPE, paymentType);

            YuppLog.analyticsLog(TAG,"#CleverTap eventName :: Proceed : "+ params.toString() );

            trackEvent(EVENT_PROCEED_TO_PAYMENT_CLICK, params);

        }
        else{
            YuppLog.analyticsLog(TAG,"#CleverTap eventName :: Subscribe : "+ params.toString());
            trackEvent(EVENT_PKG_SUBSCRIBE_CLICK, params);
        }
    }



    /**
     * Reports a payment result under one event name; like the method above, packageType must be
     * non-null and device activation types omit the package details.
     */
    public void trackPaymentEvent( String source,String packId, String packName, String packCurrency, String packAmount,  String packageType, String paymentType, String paymentStatus, String reason) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put(ATTRIBUTE_SOURCE, source);
        params.put(ATTRIBUTE_PLAFORM, PLATFORM_TVDEVICES);
        //package details are left out for device activation
        if (!packageType.contains(Constants.DEVICE_ACTIVATION)) {
            params.put(ATTRIBUTE_PACKAGE_NAME, packName);
            params.put(ATTRIBUTE_PACKAGE_ID, packId);
            params.put(ATTRIBUTE_PACKAGE_CURRENCY, packCurrency);
            params.put(ATTRIBUTE_PACKAGE_AMOUNT, packAmount);
        }
        params.put(ATTRIBUTE_PACKAGE_TYPE, packageType);

            //Add Payment Type and Status
            params.put(ATTRIBUTE_PAYMENT_TYPE, paymentType);
            // Payment type and status are put unconditionally, so null values are sent as they
            // are, while reason is added only when non-null.
            params.put(ATTRIBUTE_PAYMENT_STATUS, paymentStatus);
            if (reason!=null) {
                params.put(ATTRIBUTE_REASON, reason);
            }

        YuppLog.analyticsLog(TAG,"#CleverTap eventName ::"+ params.toString());
        trackEvent(EVENT_PACKAGE_PAYMENT, params);
    }

    /**
     * Converts a Bundle into event properties by copying only the recognised keys, each read with
     * a typed getter; bundle must be non-null since containsKey is called on it.
     */
    public void trackEvent(String eventName, Bundle bundle) {
        Map<String, Object> eventPropertiesMap = new HashMap<String, Object>();
        eventPropertiesMap.clear();
        // The platform key goes in first, so the map handed on is never empty and the
        // property-less path in trackEvent is never taken from here.
        eventPropertiesMap.put(ATTRIBUTE_PLAFORM, PLATFORM_TVDEVICES);

        if (bundle.containsKey(ATTRIBUTE_SOURCE))
            eventPropertiesMap.put(ATTRIBUTE_SOURCE, bundle.getString(ATTRIBUTE_SOURCE));
        if (bundle.containsKey(ATTRIBUTE_REASON))
            eventPropertiesMap.put(ATTRIBUTE_REASON, bundle.getString(ATTRIBUTE_REASON));

        if (bundle.containsKey(ATTRIBUTE_SEARCH_KEYWORD))
            eventPropertiesMap.put(ATTRIBUTE_SEARCH_KEYWORD, bundle.getString(ATTRIBUTE_SEARCH_KEYWORD));

        if (bundle.containsKey(ATTRIBUTE_BANNER_ID))
            eventPropertiesMap.put(ATTRIBUTE_BANNER_ID, bundle.getInt(ATTRIBUTE_BANNER_ID));
        if (bundle.containsKey(ATTRIBUTE_BANNER_NAME))
            eventPropertiesMap.put(ATTRIBUTE_BANNER_NAME, bundle.getString(ATTRIBUTE_BANNER_NAME));

        YuppLog.analyticsLog(TAG,"#CleverTap trackEvent ::"+ eventPropertiesMap.toString()+"EventName :: "+eventName);

        // Calls the private Map overload, which applies the null-instance and blank-name checks.
        trackEvent(eventName, eventPropertiesMap);

    }



    /**
     * Label for the Content Type property. EPG and Channel compare the stream type
     * case-insensitively, so "LIVE" gives "live" and any other value gives "catchup".
     */
    private  static String getContentType(Object object) {
        if (object instanceof EPG) {
            if (((EPG) object).getStreamType().equalsIgnoreCase("live"))
                return "live";
            else
                return "catchup";
        } else if (object instanceof Channel) {
            if (((Channel) object).getStreamType().equalsIgnoreCase("live"))
                return "live";
            else
                return "catchup";

        }
        else if (object instanceof TVShowEpisodes){
            // Episodes are labelled "show" here; a TVShow itself has no branch and falls through
            // to "none", unlike getDeepLinkContentType.
            return  "show";
        }
        else if (object instanceof ProgramEPG){
            return  "catchup";
        }
        else if (object instanceof Movie || object instanceof MovieDetailResponse||object instanceof MovieDetail){
            return  "movie";
        }
        else
            return "none";

    }

    /**
     * Same classification as getContentType except that a TVShow gives "tvshows" and an episode
     * gives "episodes"; the stream type of EPG and Channel must be non-null.
     */
    public static String getDeepLinkContentType(Object object) {
        if (object instanceof EPG) {
            if (((EPG) object).getStreamType().equalsIgnoreCase("live"))
                return "live";
            else
                return "catchup";
        } else if (object instanceof Channel) {
            if (((Channel) object).getStreamType().equalsIgnoreCase("live"))
                return "live";
            else
                return "catchup";

        }
        else if (object instanceof TVShow){
            // Checked before TVShowEpisodes; each branch in this instanceof chain is tried in
            // order and the first match wins.
            return  "tvshows";
        }
        else if (object instanceof TVShowEpisodes){
            return  "episodes";
        }
        else if (object instanceof ProgramEPG){
            return  "catchup";
        }
        else if (object instanceof Movie|| object instanceof MovieDetailResponse||object instanceof MovieDetail){
            return  "movie";
        }
        else
            return "none";

    }



    /**
     * Maps a model to property keys through an instanceof chain in which the first match wins, so
     * reordering branches changes the output for any type that matches more than one. Null or
     * unknown objects give an empty map.
     */
    private Map<String, Object> getAttributes(Object object) {

        Map<String, Object> eventPropertiesMap = new HashMap<String, Object>();
        eventPropertiesMap.clear();
        if (object != null) {
            // Content branches are wrapped in try/catch, so a getter that throws leaves whatever
            // keys were already put and still returns the partial map.
            if (object instanceof Banner) {
                try {
                    Banner banner = (Banner) object;
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(banner.getId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, banner.getTitle());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, banner.getTitle());
                } catch (Exception e) {
                }
            } else if (object instanceof Channel) {
                try {
                    Channel channel = (Channel) object;
                    // A Channel reports its current program as the content, with the channel id
                    // and name as separate keys.
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(channel.getProgramId()));
                    eventPropertiesMap.put(ATTRIBUTE_CHANNEL_ID, String.valueOf(channel.getChannelId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, channel.getProgramName());
                    eventPropertiesMap.put(ATTRIBUTE_CHANNEL_NAME, channel.getChannelName());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, channel.getProgramGenre());

                    if (channel.getLang() != null && !channel.getLang().isEmpty())
                        eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, channel.getLang());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (object instanceof Movie) {
                try {
                    Movie movie = (Movie) object;
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(movie.getId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, movie.getName());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, movie.getGenre());
                    if (movie.getLanguage() != null && !movie.getLanguage().isEmpty())
                        eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, movie.getLanguage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (object instanceof MovieDetailResponse) {
                try {
                    MovieDetailResponse movieResponse = (MovieDetailResponse) object;
                    // getMovieDetails is called once for each key; if it returns null, the first
                    // call throws and the catch leaves this map empty.
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(movieResponse.getMovieDetails().getId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, movieResponse.getMovieDetails().getName());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, movieResponse.getMovieDetails().getGenre());
                    // Unlike the Movie and MovieDetail branches, the language is put here without
                    // an empty check, so null or "" is sent as it is.
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, movieResponse.getMovieDetails().getLanguage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (object instanceof MovieDetail) {
                try {
                    MovieDetail movieDetail = (MovieDetail) object;
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(movieDetail.getId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, movieDetail.getName());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, movieDetail.getGenre());
                    if (movieDetail.getLanguage() != null && !movieDetail.getLanguage().isEmpty())
                        eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, movieDetail.getLanguage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (object instanceof TVShow) {
                try {
                    TVShow tvShow = (TVShow) object;
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(tvShow.getId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, tvShow.getName());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, tvShow.getGenre());
                    if (tvShow.getLanguage() != null && !tvShow.getLanguage().isEmpty())
                        eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, tvShow.getLanguage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (object instanceof TVShowEpisodes) {
                try {
                    TVShowEpisodes tvShowEpisodes = (TVShowEpisodes) object;
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(tvShowEpisodes.getId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, tvShowEpisodes.getName());
                    eventPropertiesMap.put(ATTRIBUTE_TVSHOW_NAME, tvShowEpisodes.getTvShowName());
                    eventPropertiesMap.put(ATTRIBUTE_TVSHOW_ID, String.valueOf(tvShowEpisodes.getTvShowId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, tvShowEpisodes.getGenre());
                    if (tvShowEpisodes.getLanguage() != null && !tvShowEpisodes.getLanguage().isEmpty())
                        eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, tvShowEpisodes.getLanguage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (object instanceof ProgramEPG) {
                try {
                    ProgramEPG programEPG = (ProgramEPG) object;

                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(programEPG.getId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, programEPG.getName());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, programEPG.getGenre());
                    // Language is put without an empty check, as in the EPG branch below.
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, programEPG.getLang());
                    eventPropertiesMap.put(ATTRIBUTE_CHANNEL_ID, String.valueOf(programEPG.getChannelId()));
                    eventPropertiesMap.put(ATTRIBUTE_CHANNEL_NAME, programEPG.getChannelName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (object instanceof EPG) {
                try {
                    EPG programEPG = (EPG) object;
                    // The EPG branch reads program-level getters for content fields and channel
                    // getters for the channel keys, matching the Channel branch's layout.
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_ID, String.valueOf(programEPG.getProgramId()));
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_NAME, programEPG.getProgramName());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_CATEGORY, programEPG.getProgramGenre());
                    eventPropertiesMap.put(ATTRIBUTE_CONTENT_LANGUAGE, programEPG.getLang());
                    eventPropertiesMap.put(ATTRIBUTE_CHANNEL_ID, String.valueOf(programEPG.getChannelId()));
                    eventPropertiesMap.put(ATTRIBUTE_CHANNEL_NAME, programEPG.getChannelName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (object instanceof User) {
                // The User branch has no try/catch: a null preference manager, preferences object
                // or user preferences raises an exception that reaches the caller of pushProfile
                // or onUserLogin.
                User user = (User) object;
                eventPropertiesMap.put("Identity", user.getUserId());
                eventPropertiesMap.put("Name", user.getName());
                eventPropertiesMap.put("Email", user.getEmail());
                eventPropertiesMap.put("selected languages", user.getPreferences().getLang());
                // The "partner id" key holds the partner's name when the logged user has partner
                // details with a non-zero id, and the default literal in every other case.
                if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                    if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getPartnerDetails() != null && (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getPartnerDetails().getId() != 0)) {

                        eventPropertiesMap.put("partner id", "" + YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getPartnerDetails().getName());

                    } else {
                        eventPropertiesMap.put("partner id", "yupp");
                    }
                } else {
                    eventPropertiesMap.put("partner id", "yupp");
                }
                if(user.getMobile() !=null && user.getMobile().length()>0 ) {
                    // A non-empty mobile has hyphens removed and a "+" prepended; for example
                    // "1-234" becomes "+1234".
                    eventPropertiesMap.put("Phone", "+" + user.getMobile().replace("-", ""));
                }
                // Both flags are booleans: mobile status 1 means verified, and any active pack
                // count above zero means subscribed.
                eventPropertiesMap.put("mobileverfication", user.getMobileStatus()==1);
                eventPropertiesMap.put("subscriptionstatus", user.getAllActivePacksCount()>0);
                eventPropertiesMap.put("operator name", Utils.getSimOperatorName( mContext));
                // State and country are added only when location info exists and the value is
                // non-empty, which is stricter than nonLoggedUserProfile.
                if (YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo()!=null) {
                    if(YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getRegion() != null && YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getRegion().length()!=0)
                        eventPropertiesMap.put("State", YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getRegion());
                    if(YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getCountryName() != null && YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getCountryName().length()!=0)
                        eventPropertiesMap.put("Country", YuppTVSDK.getInstance().getPreferenceManager().getLocationInfo().getCountryName());
                }
                if(user.getSubscription()!=null) {
                    if (user.getSubscription().getSubscribedPacks() != null && user.getSubscription().getSubscribedPacks().length()!=0) {
                        eventPropertiesMap.put("subscribedPacks", user.getSubscription().getSubscribedPacks());
                    }
                    if (user.getSubscription().getPurchaseDate() != null && user.getSubscription().getPurchaseDate().length()!=0) {
                        try {
                            // The purchase date is sent as a Date parsed with the millisecond
                            // pattern; a ParseException is caught and only this key is omitted.
                            eventPropertiesMap.put("purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(user.getSubscription().getPurchaseDate()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (user.getSubscription().getCancelledDate() != null && user.getSubscription().getCancelledDate().length()!=0) {
                        try {
                            // The cancelled date is parsed the same way and stored under the
                            // expiry key; a parse failure leaves it out.
                            eventPropertiesMap.put("packageExpiryDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(user.getSubscription().getCancelledDate()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (user.getSubscription().getSubscribedStatus() != null && user.getSubscription().getSubscribedStatus().length()!=0) {
                        eventPropertiesMap.put("customerStatus", user.getSubscription().getSubscribedStatus());
                    }
                }
                if (user.getRegistrationDate() != null && !user.getRegistrationDate().isEmpty()) {
                    try {
                        String userReg   = user.getRegistrationDate();
                       // The registration date uses a day-first pattern without milliseconds, for
                       // example "05/03/2021 10:20:30"; any exception is caught and only this key
                       // is skipped.
                       eventPropertiesMap.put("registrationDateNew", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(userReg));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if(user.getPromotionalStatus() != null&& !user.getPromotionalStatus().isEmpty()) {
                    eventPropertiesMap.put("promotionalStatus", user.getPromotionalStatus());
                }
                // Logs the finished user attribute map at error level before it is returned.
                YuppLog.e(TAG, "userinfo" + eventPropertiesMap.toString());
            }

        }
        return eventPropertiesMap;
    }

    /**
     * Always sends onUserLogin, whatever the state of the flag, and sets the flag so a later
     * pushProfile sends only updates.
     */
    public void onUserLogin(User userResponse) {
        if (cleverTapDefaultInstance == null) return;
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.clear();
        profileUpdate.putAll(getAttributes( userResponse));
        YuppLog.analyticsLog("onUserLogin","++++++"+profileUpdate.toString());
        // The flag is set before the CleverTap call, so it is stored even if that call fails.
        PreferenceUtils.instance(mContext).setBooleanPreference("ct_user_login",true);

        cleverTapDefaultInstance.onUserLogin(profileUpdate);
    }

    /**
     * Every event in this class ends here; a null instance or blank name drops the event without
     * any error.
     */
    private void trackEvent(String eventName, Map<String, Object> eventPropertiesMap) {
        if (cleverTapDefaultInstance == null) return;
        if (eventName == null || eventName.length() < 1) {
            return;
        }

        // An empty map sends the event without properties; a null map skips this branch and is
        // passed straight to pushEvent.
        if (eventPropertiesMap != null && eventPropertiesMap.size() < 1) {
            trackEvent(eventName);
            return;
        }
        // The map is handed to CleverTap as built, with no extra keys added at this point.
        cleverTapDefaultInstance.pushEvent(eventName,eventPropertiesMap);
    }

    /**
     * Name-only send, used for empty property maps; it repeats the null-instance and blank-name
     * checks so it is safe to reach on its own.
     */
    private void trackEvent(String eventName) {
        if (cleverTapDefaultInstance == null) return;
        if (eventName == null || eventName.length() < 1) {
            return;
        }

        cleverTapDefaultInstance.pushEvent(eventName);
    }






}
