/*
 * Shared constants: HTTP content-type strings, two integer error codes, and the key names under
 * which settings, session, user, catalogue and language data are stored. Only the fields marked
 * final are fixed; the rest are plain static fields that any code in the program can reassign at
 * runtime.
 */
package com.evberen.yupptvsdk.constants;

public class Constants {

    public static String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    public static String CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";
    public static String CONTENT_TYPE_TEXT = "text/plain; charset=utf-8";

    /**
     * Two separate error codes, one positive and one negative, so a caller can tell them apart by
     * value alone.
     */
    public static int API_REQUEST_FAILED = 100000;
    public static int API_ERROR_INTERNET = -10000;

    public static String PRODUCT = "evberen";
    public final static String HASH_KEY = "encryption_key";
    public final static String CONFIG_INFO = "configuration_info";
    public static String SESSION_INFO = "session_info";
    public static String USER_ACCOUNT_INFO = "user_account_info";
    public final static String REMOTE_CHANNEL_LIST = "remote_channel_list";
    public static String LINKED_USER_INFO= "linked_user_info";
    public static String CHANNEL_ID = "channel";

    public static String USER_INFO = "user_info";
    public static String MENUS = "server_menus";
    public static String PARTNERS = "partners";
    public static String COUNTRIES_LIST = "countries_list";
    public static String LOCAL_LANGUAGES = "local_languages";
    public static String SERVER_LANGUAGES = "server_languages";
    public static String SAVED_LANGUAGES = "saved_languages";
    public static String USER_PREFERRED_LANGUAGES = "user_preferred_languages";
    public static String USER_PREFERRED_GENRES = "user_preferred_genres";
    public static String USER_SUBSCRIBED = "user_subscribed";
    /**
     * LANGUAGES_ALL is a keyword, while LANGUAGES_DEFAULT is a comma-separated list of two codes
     * with no spaces.
     */
    public static String LANGUAGES_ALL = "all";
    public static String LANGUAGES_DEFAULT = "HIN,ENG";
    public static String EPG_DATES = "epg_dates";
    /**
     * This is the standard HTTP header name, not a storage key like its neighbours.
     */
    public final static String CACHE_CONTROL = "Cache-Control";
    /**
     * The keys from here down share the pref_key_ prefix.
     */
    public static final String PREF_KEY_LOCALYTICS_EVENT_SOURCE = "pref_key_localytics_event_source";
    public static final String PREF_KEY_IS_MOBILE_OPERATOR_USER = "pref_key_operatorUser";
    public static final String PREF_KEY_IS_OPERATOR_BILLING_SUPPORTED = "pref_key_is_operator_billing_supported";
    public static final String PREF_KEY_CLIENT_INFO = "pref_key_client_info";
    public static final String PREF_KEY_LOCATION_INFO = "pref_key_location_info";
    public static final String PREF_KEY_IS_OPERATOR_CHANNEL = "pref_key_is_operator_channel";
}
