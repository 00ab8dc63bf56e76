/*
 * Holds the app's shared static values in one place: build switches, extra and bundle key names,
 * dialog type tags, activity request and result codes, stored preference keys, content route
 * strings, source labels for tracking, and timer lengths. Code on both sides of a hand-off reads
 * the same field, so the sender and the receiver agree on one string or number. Some public static
 * fields are not final, so they also act as mutable global state for any class that writes them.
 * The only method, isIndia, reads the session country code from the YuppTVSDK singleton.
 */
package com.evberen.tvapp.util;

import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.APIServer;

/**
 * Every member is static and no constructor is declared, so Java supplies a public no-argument
 * one. An instance would carry no state of its own.
 */
public class Constants {

    //----------Do not change----------------------
    public static final APIServer APISERVER     = APIServer.PRODUCTION;
//----------------------------------------------


    public static final boolean IS_PRODUCTION   = true;
    /**
     * These switches are static final primitives, which makes them compile-time constants. Java
     * inlines them into every class that reads them, so any class that uses one must be recompiled
     * after it changes.
     */
    public static final boolean PRINT_SDK_LOGS = false;
    public static final boolean ENABLE_CRASHYTICS   = true;
    public static final boolean ENABLE_LOCALYTICS = true;
    public static final boolean ENABLE_TRUE_CLIENT   = false;








    /**
     * This flag is also a compile-time constant and is inlined the same way as the switches above.
     */
    public static final boolean ANALYTICS_PRODUCTION   = true;
    public static final String JIO_ADS_KEY = "YOUR_JIO_ADS_KEY";

    /**
     * The three final strings in this group are constants. The fields from UPDATE_PASSWORD_IND
     * down lack final, so they are not constant expressions: they cannot be used as switch case
     * labels, and any code may reassign them at runtime.
     */
    public static final String DisplayPlayerLogo        = "player";
    public static final String Movie_TargetType_addons        = "addons";
    public static final String Movie_TargetType              = "packages";
    public static String UPDATE_PASSWORD_IND = "update_password_ind";
    public static String TARGET_PAGE = "target_page";
    public static String SCREEN_TYPE = "screen_type";
    public static String OTP_TYPE = "otp_type";
    public static String ITEM_CODE = "item_code";
    public static String PLAY_WITH_EXO_PLAYER = "play_with_exo_player";
    /**
     * KEY_SORT and FILTER_SORT_BY both hold "sort", and KEY_GENRE and FILTER_GENRES both hold
     * "genre". Used in the same Bundle or Intent, each pair addresses a single entry.
     */
    public static String KEY_SORT = "sort";
    public static String KEY_GENRE = "genre";
    public static String CONTENT_TYPE = "content_type";
    public static String ITEM_NAME = "item_name";
    public static String ITEM = "genericitem";
    /**
     * TITLE and SUBTITLE hold the same string "screentitle", so putting both in one Bundle leaves
     * only the value written last.
     */
    public static String TITLE = "screentitle";
    public static String HEADER_TITLE = "header_screentitle";
    public static String CODE = "screencode";
    public static String SUBTITLE = "screentitle";
    public static String SCREEN_SOURCE = "screen_source";
    public static String SECTIONDATA = "sectiondata";
    /**
     * ROW_ITEM, GRID_ITEM and DETAIL_ITEM carry 0, 1 and 2. Code that tells item kinds apart by
     * number relies on these three staying distinct.
     */
    public static int ROW_ITEM = 0;
    public static int GRID_ITEM = 1;
    public static String OTP = "otp";
    public static String INPUT_STRING = "inputString";
    public static String DIALOG_TYPE = "dialog_type";
    public static int DETAIL_ITEM = 2;
    public static String BANNER_HEADER_CODE = "deeplink";
    public static String APP_ITEM_HEADER_CODE = "app_item_header_code";
    public static final String TM_ID = "tm-id";
    /**
     * REQUEST_CODE has the value 1, as do REQUEST_CODE_HAMBURGER and LANGUAGES_FROM_SIGNUP. A
     * result handler that matches on the number alone cannot tell these apart.
     */
    public static int REQUEST_CODE = 1;
    public static String SEASON_ID = "season_id";
    public static String NAV_STATUS = "nav_status";
    public static String ARRAY_LIST = "list";
    public static String KEY_OBJECT = "object";
    public static String KEY_PLAYER_TYPE = "player_type";
    public static String OPERATOR_DIALOG = "operator_dialog";
    public static String KEY_OPERATOR_LIST = "operator_list";
    public static String KEY_ID = "id";
    public static String KEY_CODE = "code";
    public static String KEY_Name = "name";
    public static String PAYLOAD = "payload";
    public static String KEY_PACKAGE_DURATION = "package_duration";
    public static String KEY_URL = "url";
    public static String SINGTEL_SUBSCRIPTION_DIALOG = "singtel_subscription_dialog";
    public static String LOVE_USING_APP_DIALOG = "love_using_app_dialog";
    public static String RATE_APP_DIALOG = "rate_app_dialog";
    public static String SORRY_TO_HEAR_DIALOG = "sorry_to_hear_dialog";

    /**
     * These three integers sit apart from the request code ranges below, at 0–4 and 110–118. A
     * result carrying one of them does not collide with those codes.
     */
    public static int SUBSCRIPTION_COMPLETED_OR_REDIRECTION_NOT_SUPPORTED = 547;
    public static int SUBSCRIPTION_NOT_COMPLETED = 548;
    public static int REQUEST_WEB_VIEW_ACTIVITY = 784;
/**
 * The filter keys are short query-style strings ("sort", "sections", "genre", "lang"). INPUT_ALL
 * and SORTBY_LATEST are values paired with these keys.
 */
public static String FILTER_SORT_BY = "sort";
    public static String FILTER_CATEGORIES = "sections";
    public static String FILTER_GENRES = "genre";
    public static String FILTER_LANGUAGES = "lang";
    public static String INPUT_ALL = "all";
    public static String SORTBY_LATEST = "latest";

    /**
     * These extra keys carry the key_ prefix, so they do not clash with the unprefixed keys above,
     * such as "code" or "name".
     */
    public static String KEY_IS_SESSION_EXPIRED = "key_is_session_expired";
    public static String KEY_IS_FIRST_LAUNCH = "key_is_first_launch";
    public static String KEY_SESSION_EXPIRED_MESSAGE = "key_session_expired_message";
    public static String KEY_PAGE_IDENTIFIER = "key_page_identifier";
    public static String KEY_PACKAGE_TITLE = "key_package_title";
    public static String KEY_PACKAGE_EFFECTIVE_DATE = "key_package_effective_date";
    public static String KEY_SOURCE = "key_source";


    /**
     * This holds display text, not a key; matching against it is exact and case-sensitive.
     */
    public static String GO_PREMIUM_WITHOUTADS_TITLE = "Go Premium Without Ads";



    /*------------Request codes---------------*/
    public static int REQUEST_CODE_META_INFO_FRAGMENT = 0;
    public static int REQUEST_CODE_HAMBURGER = 1;
    public static int REQUEST_CODE_MOVIE_DETAIL = 2;
    public static int REQUEST_CODE_LANGUAGES = 3;

    public static int REQUEST_CODE_PACKAGES = 4;
    public static final int REQUEST_CODE_SIGN_IN = 110;
    public static final int REQUEST_CODE_SIGN_UP = 111;
    public static int REQUEST_CODE_VERIFY_OTP = 112;
    public static int REQUEST_CODE_UPDATE_MOBILE = 113;

    public static final int REQUEST_CODE_CARD_DETAILS = 114;
    public static int REQUEST_CODE_SIGN_OUT = 115;
    public static int REQUEST_CODE_PLAYER_ACTIVITY = 116;
    public static int REQUEST_CODE_ROAD_BLOCK = 117;
    public static int REQUEST_CODE_LANGUAGE = 118;

    public static String DEEPLINK_URL = "deeplink_url";
    public static String INTRO_SCREEN = "intro";
    public static String LAUNCH_LANGUAGES = "lang_launch";

    /**
     * These tag which screen opened the language picker, with values 1 to 3. They share numbers
     * with request codes such as REQUEST_CODE_HAMBURGER, but are meant for a different slot.
     */
    public static int LANGUAGES_FROM_SIGNUP = 1;
    public static int LANGUAGES_FROM_INTRO = 2;
    public static int LANGUAGES_FROM_HAMBURGER = 3;

    /* Item: item on which apps might relate eg, poster or showcard of a movie
     * Screen: Page on which particular apps/plugins/widgets are displayed*/
    /*For Tracking for which item we recommend the app*/
    public static String ITEM_APP_RECOMMENDATION = "item_app_recommendation";
    /*For Tracking on which screen we recommend the app*/
    public static String SCREEN_APP_RECOMMENDATION = "screen_app_recommendation";
    /**
     * The sign-in sources are readable labels with spaces and mixed case. SOURCE_SIGNIN_PLAYER and
     * SOURCE_PLAYER both hold "Player", so a tracked value cannot show which of the two was used.
     */
    public static String SOURCE_SIGNIN_Footer = "SignIn Screen Footer";
    public static String SOURCE_SIGNUP_Footer = "SignUp Screen Footer";
    public static String SOURCE_SIGNIN_PACKAGES = "Packages";
    public static String SOURCE_SIGNIN_RETAIL = "Retail";
    public static String SOURCE_SIGNIN_SESSIONEXPIRE = "SessionExpire";
    public static String SOURCE_SIGNIN_PLAYER = "Player";

    /**
     * SOURCE_SIGNIN and SOURCE_SIGNUP are lowercase tokens, unlike the labels above. Comparisons
     * are exact, so "signin" and "SignIn Screen Footer" never match each other.
     */
    public static String SOURCE_SIGNIN = "signin";
    public static String SOURCE_SIGNUP = "signup";
    public static String SOURCE_UPDATE_MOBILENO = "Update Mobile Number";
    public static String SOURCE_PLAYER = "Player";




    /*-----------------Flow to call-----------*/

    public static String PREMIER_PURCHASE = "premier_purchase";
    public static String MOVIE_PACK_PURCHASE = "moviepack_purchase";
    public static String ROADBLOACK_PURCHASE = "roadblock_purchase";
    public static String CHANNEL_PACK_PURCHASE = "channelpack_purchase";
    public static String DEVICE_ACTIVATION = "device_activation";
    public static String CARD_TRANSACTION = "card_transaction";
    public static String SOURCE_ROADBLOCKS = "roadblocks";
    public static String REFERNCE_TRANSACTION = "reference_transaction";
    public static String PAYMENT_FAILED = "payment_failed";
    public static String PAYMENT_SUCCESS = "payment_success";

    /**
     * These are again source labels. CONTENT_SECTION "home" and SCREEN_SOURCE_MINI_THEATER
     * "Movies" name the section or screen an action started from.
     */
    public static String SOURCE_SECTION_SIGNIN = "header_signin";
    public static String SOURCE_SIGNIN_WITHOTP = "Sign in with OTP";
    public static String SOURCE_SIGNIN_WITHEMAIL = "Sign in with Email";
    public static String CONTENT_SECTION = "home";
    public static String SCREEN_SOURCE_MINI_THEATER = "Movies";

    /**
     * The SDK instance, its preference manager and the session country code are each checked for
     * null before use, and any null gives false rather than an exception. The final test is
     * String.contains, so it is a case-sensitive substring match. For example, "IN" gives true,
     * "US" gives false, and lowercase "in" gives false. Each call fetches getInstance() afresh, so
     * the result follows the current session.
     */
    public static boolean isIndia() {
        if(YuppTVSDK.getInstance() == null) {
            return false;
        }
        if(YuppTVSDK.getInstance().getPreferenceManager() == null) {
            return false;
        }
        if(YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode() == null) {
            return false;
        }
        return (YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().contains("IN")) ? true : false;
    }


    /**
     * These hold ad callback event names. Comparisons against them are exact, so the case of
     * "onAd…" must match what the sender emits.
     */
    public static final String AD_COMPLETED     = "onAdCompleted";
    public static final String AD_ERROR         = "onAdError";
    public static final String AD_EXCEPTION     = "onAdException";
    public static final String AD_PREPARED      = "onAdPrepared";
    public static final String AD_SKIPPED       = "onAdSkipped";
    public static final String AD_STARTED       = "onAdStarted";

    /**
     * These are key names for launch parameters, written in camelCase. They differ in style from
     * the snake_case keys elsewhere, which matters when matching them.
     */
    public static final String APFIBER_LAUNCH_CODE = "contentCode";
    public static final String APFIBER_LAUNCH_ID = "contentID";
    public static final String APFIBER_LAUNCH_TYPE = "contentType";

    public static final String CLIENTIP = "clientIp";
    /**
     * This key's value equals its own field name, in upper case.
     */
    public static final String IS_VERIFYFROMDIALOGKEY = "IS_VERIFYFROMDIALOGKEY";
    /**
     * Sign-in modes and sign-up modes are numeric strings that overlap: SIGN_IN_WITH_EMAIL and
     * SIGN_UP_WITH_USER_DETAILS are both "1". A value means something only alongside the flow it
     * was sent with.
     */
    public static final String SIGN_IN_WITH_EMAIL = "1";
    public static final String SIGN_IN_WITH_MOBILE_NUMBER = "2";
    public static final String SIGN_UP_WITH_USER_DETAILS = "1";
    public static final String SIGN_UP_WITH_FB = "4";

    /**
     * These are paging direction tokens, compared as plain strings.
     */
    public static final String nxtString = "next";
    public static final String prevString = "previous";


    /**
     * These are content type route strings, several containing a slash. CONTENT_TYPE_PREMIUM_MOVIE
     * and CONTENT_TYPE_YUPPFLIX both hold "movie/details", and CONTENT_TYPE_CATCHUP_CHANNEL and
     * CONTENT_TYPE_VOD both hold "catchup/play". A value read back cannot show which constant
     * produced it.
     */
    public static final String CONTENT_TYPE_LIVE = "live/play";
    public static final String CONTENT_TYPE_PREMIUM_MOVIE = "movie/details";
    public static final String CONTENT_TYPE_TVSHOWS_SEASIONS = "seasons";

    public static final String CONTENT_TYPE_TVSHOW_EPPISODE = "episode/play";

    public static final String CONTENT_TYPE_CATCHUP_CHANNEL = "catchup/play";
    public static final String CONTENT_TYPE_TVSHOW = "tvshow/details";
    public static final String CONTENT_TYPE_YUPPFLIX = "movie/details";
    public static final String CONTENT_TYPE_VOD = "catchup/play";

    /**
     * These are section codes in kebab case, apart from VIEW_ALL, which is camelCase. Each is
     * distinct, so matching uses exact equals.
     */
    public static final String VIEW_ALL = "viewAll";
    public static final String CONTINUE_WATCHING = "continue-watching";
    public static final String RECENTLY_WATCH_LIVE = "recently-watched-live";
    public static final String RECENTLY_WATCH_CATCHUP = "recently-watched-catchup";
    public static final String USER_LIVETV_FAVOURITES = "my-favourites";
    public static final String USER_ADDTOWATCHLIST = "my-list";

    /**
     * This single-letter pay type is compared as a String, so a char 'F' or a lowercase "f" would
     * not match it.
     */
    public final static String PAY_TYPE_FREE =  "F";

    /**
     * These are Bundle keys for dialog arguments. DIALOG_KEY_INFO_HEADING holds the same string as
     * DIALOG_KEY_PAYMENT_HEADING, and DIALOG_KEY_INFO_SUB_HEADING matches
     * DIALOG_KEY_PAYMENT_SUB_HEADING. Each pair reads and writes one entry.
     */
    public static final String DIALOG_KEY_DATA = "dialog_key_data";
    public static final String DIALOG_KEY_MESSAGE = "dialog_key_message";
    public static final String DIALOG_KEY_INFO_HEADING = "dialog_key_payment_heading";
    public static final String DIALOG_KEY_INFO_SUB_HEADING = "dialog_key_payment_sub_heading";
    public static final String DIALOG_KEY_HEADING = "dialog_key_heading";
    public static final String DIALOG_KEY_ACTION_LABEL = "dialog_key_action_label";
    public static final String DIALOG_KEY_ACTION_LABEL2 = "dialog_key_action_label2";
    public static final String DIALOG_KEY_IS_BACKGROUND_TRANSPARENT = "dialog_key_is_background_transparent";
    public static final String DIALOG_KEY_SUPPORT_MESSAGE = "dialog_key_support_message";
    public static final String DIALOG_KEY_MOVIE_ID = "dialog_key_movie_id";

    public static final String DIALOG_KEY_MOVIE_NAME = "dialog_key_movie_name";
    public static final String DIALOG_KEY_MOVIE_BACKGROUND_IMAGE_URL = "dialog_key_movie_background_image_url";
    /**
     * This pair repeats the info heading strings above, so setting either member of a pair
     * overwrites the other.
     */
    public static final String DIALOG_KEY_PAYMENT_HEADING = "dialog_key_payment_heading";
    public static final String DIALOG_KEY_PAYMENT_SUB_HEADING = "dialog_key_payment_sub_heading";



    /**
     * These dialog keys carry flags, URLs and IDs. Each string in this group is distinct, so they
     * can share one Bundle without clashing.
     */
    public static final String DIALOG_KEY_STREAM_IS_MOBILE_VERIFIED = "dialog_key_stream_is_mobile_verified";
    public static final String DIALOG_KEY_STREAM_IS_LIVE = "dialog_key_stream_is_live";
    public static final String DIALOG_KEY_STREAM_KEY_RESPONSE = "dialog_key_stream_key_response";
    public static final String DIALOG_KEY_IMAGE_URL = "dialog_key_image_url";
    public static final String DIALOG_KEY_SET_CANCELABLE = "dialog_key_set_cancelable";
    public static final String DIALOG_KEY_PRIVACY_POLICY_URL = "dialog_key_privacy_policy_url";
    public static final String DIALOG_KEY_COOKIE_POLICY_URL = "dialog_key_cookie_policy_url";
    public static final String DIALOG_KEY_TERMS_CONDITION_URL = "dialog_key_terms_condition_url";
    public static final String DIALOG_KEY_CUSTOMER_CONSENT_ID = "dialog_key_customer_consent_id";
    public static final String DIALOG_KEY_CUSTOMER_CARE_NUMBERS = "dialog_key_customer_care_numbers";




    /**
     * These are field names for a region, name and card form. NAME equals KEY_Name ("name"), so
     * both address the same entry when used in one map.
     */
    public static final String REGION = "region";
    public static final String NAME = "name";
    public static final String EXPIRY_DATE = "expirydate";

    public static final String CARD_NUMBER = "cardnumber";


    public static final String CVV = "cvv";
    public static final String ZIP_CODE = "zipcode";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String AudioTrackLanguage = "audiotracklanguage";




    /**
     * Menu labels are visible text matched exactly, so any change in wording or case stops a
     * comparison against them from matching.
     */
    public final static String MENU_TV_GUIDE =  "TV Guide";
    public final static String MENU_SETTINGS    =  "Settings";

    /**
     * These are dialog type tags, one per kind of dialog. All values in this group are distinct
     * and prefixed "dialog_", so they do not clash with the dialog_key_ argument names.
     */
    public final static String DIALOG_CANCEL_SUBSCRIPTION =  "dialog_cancel_subscription";
    public final static String DIALOG_STREAM_MESSAGE =  "dialog_stream_message";
    public final static String DIALOG_ITEM_PAYMENT_MESSAGE =  "dialog_item_payment_message";
    public final static String DIALOG_THEATRE_PAYMENT_MESSAGE =  "dialog_theatre_payment_message";
    public final static String DIALOG_THEATRE_MOBILE_LINK_VERIFICATION =  "dialog_theatre_mobile_link_verification";
    public final static String DIALOG_LYCA_DEVICE_ACTIVATION =  "dialog_lyca_device_activation";
    public final static String DIALOG_MOBILE_VERIFICATION =  "dialog_mobile_verification";
    public final static String DIALOG_TERMS_AND_CONDITION_CONSENT =  "dialog_terms_and_condition_consent";
    public final static String DIALOG_LYCA_WEBVIEW_DIALOG =  "dialog_lyca_webview_dialog";
    public final static String DIALOG_FORGET_DEVICE_MESSAGE =  "dialog_forget_device_message";
    public final static String DIALOG_FORGET_DEVICE_SIGNOUT =  "dialog_forget_device_signout";
    public final static String DIALOG_SUCCESS_POPUP =  "dialog_success_popup";
    public final static String DIALOG_FAILURE_POPUP =  "dialog_failure_popup";
    public final static String DIALOG_POPUP_MESSAGE =  "dialog_pop_up_message";
    public final static String DIALOG_POPUP_READ_MORE =  "dialog_read_more";
    public final static String DIALOG_INFO_MESSAGE =  "dialog_info_message";
    public final static String DIALOG_PLAYER_INTERACTION_MESSAGE =  "dialog_player_interaction_message";
    public final static String DIALOG_ALERT_MESSAGE =  "dialog_alert_message";
    public final static String DIALOG_PROGRESS_MESSAGE =  "dialog_progress_message";


    /**
     * The dialog type tags continue here under the same "dialog_" prefix and naming scheme.
     */
    public final static String DIALOG_RETAIL_PACKAGE_DETAILS =  "dialog_retail_package_details";
    public final static String DIALOG_WELCOME_SCREEN_FOR_MIGRATED_USER =  "dialog_welcome_screen_for_migrated_user";
    public final static String DIALOG_LEBARA_WELCOME =  "dialog_lebara_welcome";
    public final static String DIALOG_LEBARA_THANK_YOU =  "dialog_lebara_thank_you";
    public final static String DIALOG_LEBARA_TOLL_FREE_NO =  "dialog_lebara_toll_free_numbers";


    public final static String DIALOG_WAYS_TO_RENEW_SUBSCRIPTION =  "dialog_ways_to_renew_subscription";
    public final static String DIALOG_PLAYER_SETTING_DIALOG =  "dialog_player_setting_dialog";
    public final static String DIALOG_TV_GUIDE_UPCOMING_PROGRAM =  "dialog_tv_guide_upcoming_program";
    public final static String DIALOG_PACKAGE_ACTIVATION_SUCCESS =  "dialog_package_activation_success";

    public final static String DIALOG_PACKAGE_CONFIRMATION =  "dialog_package_confirmation";
    public final static String DIALOG_THEATRE_PIRACY_POLICY_MESSAGE =  "dialog_theatre_piracy_policy_message";
    public final static String DIALOG_FREE_TRIAL_INFO =  "dialog_free_trial_info";
    public final static String DIALOG_ALT_BALAJI_RESTRICTION =  "dialog_alt_balaji_restriction";
    public final static String DIALOG_ALT_BALAJI_TERMS =  "dialog_alt_balaji_terms";
    public final static String DIALOG_FDFS_ZIP_CODE_VERIFICATION =  "dialog_fdfs_zip_code_verification";
    public final static String DIALOG_PAYMENT_SUCCESS =  "dialog_payment_success";

    /**
     * These keys name values stored in preferences, which outlive the running app. Renaming a
     * string makes stored data under the old name unreachable.
     */
    public final static String PREF_KEY_SKIP_INTRO_PAGE = "pref_key_skip_intro_page";

    public final static String PREF_KEY_USER_MIGRATED = "pref_key_user_migrated";

    public final static String PREF_KEY_ALT_BALAJI_TERM_ACCEPTED = "pref_key_alt_balaji_term_accepted";
    public final static String PREF_KEY_lYCA_MIGARATION_SUCCESS = "pref_key_lyca_migartion_success";
    public final static String PREF_KEY_DEEPLINK_PARTNER_ID = "pref_key_deeplink_patner_id";
    public final static String PREF_KEY_SWITCH_PLAYER = "pref_key_switch_player";
    public final static String PREF_CT_USER_LOGIN = "ct_user_login";

    public final static String PREF_KEY_SKIP_WELCOME_SCREEN = "pref_key_skip_welcome_screen";
    /**
     * PREF_KEY_UNIQUE_ANDROID_MIGARATION holds the same string as
     * PREF_KEY_ANDROID_ID_CHANGED_TO_BUILD_SERIAL, so both constants read and write one stored
     * value.
     */
    public final static String PREF_KEY_UNIQUE_ANDROID_MIGARATION = "pref_key_android_id_changed_to_build_serial";

    public final static String PREF_KEY_SKIP_COACH_SCREEN = "pref_key_skip_coach_screen";


    public static final String PREF_KEY_COACHSCREEN_INDIA_LIVE = "pref_key_coachscreen_india_live";
    public static final String PREF_KEY_COACHSCREEN_INDIA_LIVE_HOME_PAGE = "pref_key_coachscreen_india_live_home_page";
    public static final String PREF_KEY_COACHSCREEN_LIVE = "pref_key_coachscreen_live";
    /**
     * This key holds the same string as PREF_KEY_COACHSCREEN_LIVE, so marking one coach screen as
     * seen marks the other too.
     */
    public static final String PREF_KEY_COACHSCREEN_REMOTECHANNELS_LIVE = "pref_key_coachscreen_live";
    public static final String PREF_KEY_COACHSCREEN_TVSHOW = "pref_key_coachscreen_tvshow";
    public static final String PREF_KEY_COACHSCREEN_MOVIE = "pref_key_coachscreen_movie";
    public static final String PREF_KEY_COACHSCREEN_GOPREMIUM_BUTTON = "pref_key_coachscreen_gopremimum_adsbtn";

    public final static String PREF_KEY_IS_EXO_PLAYER_ENABLED = "pref_key_is_exo_player_enabled";
    public final static String PREF_KEY_RETAIL_PACKAGE_EFFECTIVE_FROM = "pref_key_retail_effective_from";
    public final static String PREF_KEY_PCAK_EXPIRE_CLOSE_BUTTON = "pref_key_pack_expiry_close_button";
    public final static String PREF_KEY_MOBILE_CODE = "pref_key_mobile_code";
    public final static String PREF_KEY_PLAYER_INTERACTION_TIME = "pref_key_player_interaction_time";
    public final static String PREF_KEY_IS_USER_CONSENTED = "pref_key_is_user_consented";

    /**
     * These are more stored preference keys. The same rename rule applies: changing a string
     * orphans values already stored under it.
     */
    public final static String PREF_KEY_IS_LIVE_TV_CARD_WITH_PROGRAM_BEING_USED = "pref_key_is_live_tv_card_with_program_being_used";
    public final static String PREF_KEY_IS_USER_CONSENTED_FOR_COOKIE = "pref_key_is_user_consented_for_cookie";
    public final static String PREF_KEY_IS_DOCK_ENABLED = "pref_key_is_dock_enabled";
    public final static String PREF_KEY_IS_RETAIL_BOX = "pref_key_is_retail_box";
    public final static String PREF_KEY_IS_START_OVER = "pref_key_is_start_over";
    /**
     * This value is in milliseconds: 10,800,000 divided by 3,600,000 is 3, so it is three hours.
     */
    public static final long PLAYER_INTERACTION_TIMER = 10800000;
    /**
     * With the 1000 ms interval on the next line, a 61,000 ms countdown ticks about 61 times, once
     * per second.
     */
    public static final long PLAYER_INTERACTION_POP_UP_TIMER = 61000;
    public static final long PLAYER_INTERACTION_POP_UP_TIMER_INTERVAL = 1000;
    public static final String PREF_KEY_COUNTRY_CODE = "pref_key_country_code";
    public static final String PREF_KEY_COUNTRY_NAME = "pref_key_country_name";
    public static final String PREF_KEY_ADVERTISING_ID = "pref_key_advertising_id";

    public static final String PREF_KEY_ANDROID_ID_CHANGED_TO_BUILD_SERIAL = "pref_key_android_id_changed_to_build_serial";

    public static final String PREF_KEY_DEVICE_ID_MIGRATED = "pref_key_device_id_migrated";
    public static final String PREF_KEY_RELOAD_DATA = "pref_key_reload_data";

    /**
     * KEY_DELAY's unit is not stated here, unlike the DELAY_WAIT values below, which are
     * documented as milliseconds.
     */
    public static final int KEY_DELAY = 150;
    public final static int COOKIE_CONSENT_IS_REQUIRED = 106;

    /**
     * This is a fragment tag for lookup by tag. It must match exactly the string used when the
     * fragment was added.
     */
    public static final String TAG_UP_NEXT_PLAY_ITEM_FRAGMENT = "UpNextPlayItemFragment";
    public static final String KEY_PLAY_ITEM = "play_item";
    public static final String KEY_PLAY_INFO_ITEM = "info_play_item";
    /**
     * These three flags are non-final static state shared by every reader in the process. They
     * stay set until some code resets them.
     */
    public static boolean IS_AUTO_PLAY = false;
    public static boolean isAppLicationLogout = false;
    public  static boolean IS_PLAYED_EVENT_SENT = false;

    /**
     * RETRY_COUNT starts at 0 and is global, so a count left over from one flow carries into the
     * next unless it is reset.
     */
    public static  int RETRY_COUNT = 0;

    /**
     * The value 401 equals the HTTP status for Unauthorized. The field is non-final, so it can be
     * reassigned at runtime.
     */
    public static int SESSION_EXPIRED = 401;

    /**
     * Wait times in milliseconds.
     */
    public static final int DELAY_WAIT_2000 = 2000;
    /**
     * 800 and 300 are in milliseconds, as the comment above states. ITEM_REQUEST_COUNT is a count
     * of items, not a time.
     */
    public static final int DELAY_WAIT_800 = 800;
    public static final int DEFAULT_WAIT_300 = 300;
    public static final int ITEM_REQUEST_COUNT = 10;

    /**
     * This field holds a key name, not a delay value. The name says milliseconds, which is the
     * unit of the value stored under that key.
     */
    public static final String FireTVAPIDelayInMillis = "FireTVAPIDelayInMillis";

    /**
     * This is a key for a vendor identifier, in the same snake_case style as the other extra keys.
     */
    public static final String VENDOR_ID = "vendor_id";
}
