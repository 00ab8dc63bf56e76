/*
 * Persists app settings and cached server responses in one SharedPreferences file opened in
 * private mode. The constructor opens the file and creates a single Editor that every setter
 * reuses. Each setter stages one key and commits at once, so the value is written before the
 * setter returns and later getters see it. Getters return a fixed default when their key is
 * absent. Two static helpers style or fill a TextView without needing an instance, and one of them
 * asks CommonUtil whether a network is active.
 */
package com.evberen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.evberen.firetv.R;

public class MyPreferences {

	/**
	 * Name of the single preferences file that holds every key below; changing it makes all
	 * previously stored values unreachable.
	 */
	private static final String PREFS_NAME = "Yupp_Prefs";

	boolean isActiveUser;
	/**
	 * Opened in the constructor; every getter reads from it.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * One Editor shared by all setters. Each commit writes whatever the Editor has staged, and the
	 * setters discard commit's boolean result, so callers get no success flag.
	 */
	private SharedPreferences.Editor edit;
	private Context context;

	public long getFirstLaunch() {
		// 0 is returned when no launch time has been stored.
		return sharedPreferences.getLong("first_launch", 0);
	}
	/**
	 * Stages the value and commits it at once.
	 */
	public void setFirstLaunch(long firstLaunch) {
		edit.putLong("first_launch", firstLaunch).commit();
	}

	public String getHashkey() {
		return sharedPreferences.getString("has_key", "");
	}
	
	/**
	 * Committed at once, like setFirstLaunch, and stored under the key "has_key".
	 */
	public void setHashkey(String has_key) {
		edit.putString("has_key", has_key).commit();
	}
	public int getGenPosistion() {
		// Stored under "position_epg", separate from the genre code that getGenerId reads from
		// "position_genre_epg".
		return sharedPreferences.getInt("position_epg", 0);
	}

	public void setGenPosistion(int position) {
		edit.putInt("position_epg", position).commit();
	}
	public String getTanentId() {
		return sharedPreferences.getString("tanentId", "");
	}
	
	public void setTanentId(String tanentId) {
		edit.putString("tanentId", tanentId).commit();
	}
	public String getGenerId() {
		// Defaults to "ENT" rather than "", so callers get a genre code before one has been saved.
		return sharedPreferences.getString("position_genre_epg", "ENT");
	}

	public void setGenerId(String index) {
		edit.putString("position_genre_epg", index).commit();
	}

	public String getEPGResponse() {
		// This cached response string, like the later data, popular and genre entries, reads back
		// as "" until something is stored.
		return sharedPreferences.getString("epgResponse", "");
	}

	public void setEPGResponse(String response) {
		edit.putString("epgResponse", response).commit();
	}

	public String getMovieImageURL() {
		return sharedPreferences.getString("movieImageURL", "");
	}

	public void setMovieImageURL(String movieImageURL) {
		edit.putString("movieImageURL", movieImageURL).commit();
	}
	public String getOfferImageURL() {
		return sharedPreferences.getString("offerImageURL", "");
	}

	public void setOfferImageURL(String offerImageURL) {
		edit.putString("offerImageURL", offerImageURL).commit();
	}
	public String getLocationCountryCode() {
		// Uses the key "countryCodeNEW", separate from the "countryCode" key behind
		// getcountryCode, so the two values are set and read independently.
		return sharedPreferences.getString("countryCodeNEW", "");
	}

public void setLocationCountryCode(String countryCode) {
	edit.putString("countryCodeNEW", countryCode).commit();
}
public String getPackageMinimunPrice() {
	return sharedPreferences.getString("PackageMinimunPrice", "");
}

public void setPackageMinimunPrice(String PackageMinimunPrice) {
	edit.putString("PackageMinimunPrice", PackageMinimunPrice).commit();
}
	public String getCountryName() {
		return sharedPreferences.getString("CountryName", "");
	}

	public void setCountryName(String CountryName) {
		edit.putString("CountryName", CountryName).commit();
	}

	public String getTvshowpopulordata() {
		return sharedPreferences.getString("tvshowpopulordata", "");
	}

	public void setTvshowpopulordata(String tvshowpopulordata) {
		edit.putString("tvshowpopulordata", tvshowpopulordata).commit();
	}

	public boolean isActiveUser() {
		return sharedPreferences.getBoolean("isActiveUser", false);
	}
	public void setActiveUser(boolean isActiveUser) {
		edit.putBoolean("isActiveUser", isActiveUser).commit();
	}

	public String getTvshowGenreData() {
		return sharedPreferences.getString("tvshowGenreData", "");
	}

	public void setTvshowGenreData(String tvshowGenreData) {
		edit.putString("tvshowGenreData", tvshowGenreData).commit();
	}

	public String getTvshowData() {
		return sharedPreferences.getString("tvshowData", "");
	}
	

	public void setTvshowData(String tvshowdata) {
		edit.putString("tvshowData", tvshowdata).commit();
	}

	public String getEventsUpcoming() {
		return sharedPreferences.getString("eventsUpcoming", "");
	}

	public void setEventsUpcoming(String eventsUpcoming) {
		edit.putString("eventsUpcoming", eventsUpcoming).commit();
	}

	public String getEventPreviousData() {
		return sharedPreferences.getString("eventPreviousData", "");
	}

	public void setEventPreviousData(String eventPreviousData) {
		edit.putString("eventPreviousData", eventPreviousData).commit();
	}
	
	public String getEventGenreData() {
		return sharedPreferences.getString("eventGenreData", "");
	}
	
	public void setEventGenreData(String eventGenreData) {
		edit.putString("eventGenreData", eventGenreData).commit();
	}
	public String getEventData() {
		return sharedPreferences.getString("eventData", "");
	}
	

	public void setEventData(String eventData) {
		edit.putString("eventData", eventData).commit();
	}
	
	
	public String getCatchupTVdata() {
		return sharedPreferences.getString("catchupTVdata", "");
	}

	public void setCatchupTVdata(String catchupTVdata) {
		edit.putString("catchupTVdata", catchupTVdata).commit();
	}
	
	public String getCatchupGenredata() {
		return sharedPreferences.getString("catchupGenredata", "");
	}


	public void setCatchupGenredata(String catchupGenredata) {
		edit.putString("catchupGenredata", catchupGenredata).commit();
	}
	
	public String getCatchupPopular() {
		return sharedPreferences.getString("catchup_popular", "");
	}
	
	public void setCatchupPopular(String catchup_popular) {
		edit.putString("catchup_popular", catchup_popular).commit();
	}
	
	public String getLiveTVdata() {
		return sharedPreferences.getString("live_data", "");
	}
	

	public void setLiveTVdata(String liveTVdata) {
		edit.putString("live_data", liveTVdata).commit();
	}

	public String getLiveGenredata() {
		return sharedPreferences.getString("live_genredata", "");
	}

	public void setLiveGenredata(String liveGenredata) {
		edit.putString("live_genredata", liveGenredata).commit();
	}

	public String getLivePopular() {
		return sharedPreferences.getString("live_popular", "");
	}
	
	public void setLivePopular(String live_popular) {
		edit.putString("live_popular", live_popular).commit();
	}
	
	public String getApi_key() {
		// Unlike most string getters here, falls back to "1221" instead of "" when no value has
		// been saved.
		return sharedPreferences.getString("api_key", "1221");
	}
	
	public void setApi_key(String api_key) {
		edit.putString("api_key", api_key).commit();
	}
	
	
	public String getUserID() {
		// Returns "0", not "", when no user id is stored.
		return sharedPreferences.getString("user_id", "0");
	}
	
	public void setUserID(String user_id) {
		edit.putString("user_id", user_id).commit();
	}
	
	public String getStatus_Trail_Subscription() {
		// The default is the four-letter text "null", not a Java null, so callers must test for it
		// by string comparison. The same holds for every other getter that defaults to "null".
		return sharedPreferences.getString("device_status", "null");
	}
	public void setStatus_Trail_Subscription(String device_status) {
		edit.putString("device_status", device_status).commit();
	}
	public String getAllowFree() {
		return sharedPreferences.getString("allow_free", "null");
	}
	public void setAllowFree(String allow_free) {
		edit.putString("allow_free", allow_free).commit();
	}

	public String getDays_Remaining() {

		// Kept as text like the other status values, with the text "null" as its default.
		return sharedPreferences.getString("days_remaining", "null");
	}

	public String getShowPopupDays() {

		return sharedPreferences.getString("ShowPopupDays", "null");
	}
	public String getMobileNumberRegisteredStatus() {
		return sharedPreferences.getString("isRegistered", "null");
	}

	public void setMobileNumberRegisteredStatus(String Status) {
		// Appending "" turns a null argument into the text "null". That matches the getter's
		// default, so storing null reads back the same as never storing.
		edit.putString("isRegistered", Status+"").commit();
	}
	public void setNetworksLanguages(String NetworksLanguages) {
		edit.putString("networksLanguage", NetworksLanguages).commit();
	}
	public String getNetworksLanguages() {
		return sharedPreferences.getString("networksLanguage", "");
	}

	public String getMovies_Status() {
		return sharedPreferences.getString("hasmovies","");
	}

	public void setMovies_Status(String status) {
		// Uses the same concatenation, but here the getter's default is "". A null argument is
		// therefore stored as "null", which reads differently from never storing.
		edit.putString("hasmovies",status+"").commit();
	}
	public void setDays_Remaining(String days_remaining) {
		edit.putString("days_remaining", days_remaining).commit();
	}
	public void setShowPopupDays(String ShowPopupDays) {
		edit.putString("ShowPopupDays", ShowPopupDays).commit();
	}
	public boolean getDaysOffers() {
		return sharedPreferences.getBoolean("DaysOffers", false);
	}
	public void setDaysOffers(boolean DaysOffers) {
		edit.putBoolean("DaysOffers", DaysOffers).commit();
	}
	public String getCurrentDate() {

		return sharedPreferences.getString("date", "null");
	}
	public void setCurrentDate(String date) {
		edit.putString("date", date).commit();
	}
	public String getCCVerify() {

		// Returns "2" when nothing has been saved.
		return sharedPreferences.getString("CCVerify", "2");
	}
	public void setCCVerify(String crv) {
		edit.putString("CCVerify", crv).commit();
	}
	public String getReferal() {

		return sharedPreferences.getString("Referral", "");
	}
	
	public void setReferal(String trail) {
	 edit.putString("Referral", trail).commit();
	}
	
	public String getetAppFreeTrialDays() {

		// Returns "15" until a value is saved.
		return sharedPreferences.getString("AppFreeTrialDays", "15");
	}
	
	public void setAppFreeTrialDays(String trail) {
	 edit.putString("AppFreeTrialDays", trail).commit();
	}
	public String getOfferMessage() {

		return sharedPreferences.getString("OfferMessage", "");
	}
	
	public void setOfferMessage(String trail) {
	 edit.putString("OfferMessage", trail).commit();
	}
	public String getBannerImageURL() {

		return sharedPreferences.getString("BannerImageUrl", "");
	}
	
	public void setBannerImageURL(String trail) {
	 edit.putString("BannerImageUrl", trail).commit();
	}
	public String getBannerImageURL1() {

		return sharedPreferences.getString("BannerImageUrl1", "");
	}
	
	public void setBannerImageURL1(String trail) {
	 edit.putString("BannerImageUrl1", trail).commit();
	}
	public void setReplaceStatus(boolean status) {
	 edit.putBoolean("ReplacedStatus_version", status).commit();
	}
	public boolean getReplaceStatus() {
		// Reads back false until setReplaceStatus stores true.
		return sharedPreferences.getBoolean("ReplacedStatus_version", false);
	}

	public boolean getshowTrail() {
        return sharedPreferences.getBoolean("trail", false);
    }

    public void setshowTrail(boolean trail) {
        edit.putBoolean("trail", trail).commit();
    }

    public String getcountryCode() {
		return sharedPreferences.getString("countryCode", "null");
	}
	public void setcountryCode(String countryCode) {
		edit.putString("countryCode", countryCode).commit();
	}
	public void setLanguagelist(String language) {
		edit.putString("languagelist", language).commit();
	}
	public String getLanguagelist() {
		return sharedPreferences.getString("languagelist", "");
	}
	public void setLanguagepreference(String language) {
		edit.putString("languagepreference", language).commit();
	}
	public String getLanguagepreference() {
		return sharedPreferences.getString("languagepreference", "");
	}
	public void setLauncher(int launcher) {
		edit.putInt("launcher_new", launcher).commit();
	}
	public int getLauncher() {
		// Stored under "launcher_new"; returns 0 when unset.
		return sharedPreferences.getInt("launcher_new", 0);
	}

	public void setDemo(int demo) {
		edit.putInt("demo", demo).commit();
	}
	public int getDemo() {
		return sharedPreferences.getInt("demo", 0);
	}
	public Boolean isRefferel() {
		// Defaults to true, unlike the other boolean getters in this class, which all default to
		// false.
		return sharedPreferences.getBoolean("ref_msg", true);
	}

	public void setisRefferel(Boolean ref) {
		edit.putBoolean("ref_msg", ref).commit();
	}
	public String getRegion() {
		return sharedPreferences.getString("region", "");
	}

	public void setRegion(String ref) {
		edit.putString("region", ref).commit();
	}
	public String getCity() {
		return sharedPreferences.getString("city", "");
	}
	public void setCity(String ref) {
		edit.putString("city", ref).commit();
	}
	public String getLatitude() {
		// Latitude and longitude are stored as strings, and each reads back as "" when unset.
		return sharedPreferences.getString("latitude", "");
	}

	public void setLatitude(String ref) {
		edit.putString("latitude", ref).commit();
	}
	public String getLongitude() {
		return sharedPreferences.getString("longitude", "");
	}

	public void setLongitude(String ref) {
		edit.putString("longitude", ref).commit();
	}
	public String getLanguages() {
		return sharedPreferences.getString("languages", "");
	}

	public void setLanguages(String languages) {
		edit.putString("languages", languages).commit();
	}
	public String getAuthKey() {
		return sharedPreferences.getString("authKey", "");
	}

	public void setAuthKey(String authKey) {
		edit.putString("authKey", authKey).commit();
	}
	public String getHeartBeatRate() {
		return sharedPreferences.getString("heartBeatRate", "");
	}

	public void setHeartBeatRate(String heartBeatRate) {
		edit.putString("heartBeatRate", heartBeatRate).commit();
	}
	public String getTrueIP() {
		return sharedPreferences.getString("trueIP", "");
	}

	public void setTrueIP(String trueIP) {
		edit.putString("trueIP", trueIP).commit();
	}



	public String getSocialIP() {
		return sharedPreferences.getString("social_ip", "");
	}

	public void setSocialIP(String social_ip) {
		edit.putString("social_ip", social_ip).commit();
	}

	public String getLiveIP() {
		return sharedPreferences.getString("live_ip", "");
	}

	public void setLiveIP(String live_ip) {
		edit.putString("live_ip", live_ip).commit();
	}

	public String getVendorID() {
		return sharedPreferences.getString("vendor_id", "");
	}

	public void setVendorID(String vendor_id) {
		edit.putString("vendor_id", vendor_id).commit();
	}

	public String getCollectorApi() {
		return sharedPreferences.getString("collector_api", "");
	}

	public void setCollectorApi(String api) {
		edit.putString("collector_api", api).commit();
	}
	public String getVendorIDCode() {
		return sharedPreferences.getString("vendor_id_code", "");
	}

	public void setVendorIDCode(String vendor_id) {
		edit.putString("vendor_id_code", vendor_id).commit();
	}
	public void setNetworksSortMenu(String NetworksSortMenu) {
		edit.putString("sortMenu", NetworksSortMenu).commit();
	}
	public String getNetworksSortMenu() {
		return sharedPreferences.getString("sortMenu", "");
	}

	/**
	 * Must run before any getter or setter, because it creates both the preferences handle and the
	 * shared Editor they use.
	 */
	public MyPreferences(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Creating the Editor once means setters never call edit(); each setter's put is written
		// by its own chained commit.
		edit = sharedPreferences.edit();
	}

	// Style for Text
	public static final void setstyleAdapter(TextView textview,
			Context mcontext) {
		// Creates a new Typeface from the regular-weight asset on each call, then applies the
		// subcategory color and a radius-5 shadow with zero offset, which draws an even glow
		// around the text.
		Resources res = mcontext.getResources();
		Typeface tf = Typeface.createFromAsset(mcontext.getAssets(),
				"Roboto-Regular.ttf");
		textview.setTypeface(tf);
		textview.setTextColor(res.getColor(R.color.subcatcolor));
		textview.setShadowLayer(5, 0, 0, res.getColor(R.color.shadowcolor));
	}

	public static final void setExceptionMessage(TextView textview,
			Context mcontext) {

		// Shows the generic warning when a network is active and the check-connection message
		// otherwise.
		if (CommonUtil.checkForInternet(mcontext)) {
			textview.setText(mcontext.getResources().getString(
					R.string.warning_exception));
		} else {
			textview.setText(mcontext.getResources().getString(
					R.string.error_checkinternet));
		}
		// The view is made visible in both cases, whichever message was set.
		textview.setVisibility(View.VISIBLE);
	}
	public long getTimeLag() {
		// Stored as a long; returns 0 when unset.
		return sharedPreferences.getLong("time_lag", 0);
	}
	public void setTimeLag(long time_lag) {
		edit.putLong("time_lag", time_lag).commit();
	}
}
