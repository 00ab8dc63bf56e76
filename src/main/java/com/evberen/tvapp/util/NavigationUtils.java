/*
 * Routes user actions in the TV app to screens, dialogs and external intents, and gathers a few
 * static helpers used around them. The click handlers reduce a tapped model object to an action
 * string, code, name and ID. They then start PlayerActivity, hand the item to the hosting
 * activity's goToDetail, or add a grid or detail fragment over the main_browse_fragment container
 * after hiding the fragment already there. Other entry points start FragmentHelperActivity with a
 * SCREEN_TYPE extra, show CustomDialogFragment instances chosen by DialogType, or broadcast
 * playback history. Static fields carry state from one call to the next: the section page, the
 * content section code, the last detail ID and the scratch values of addHistory.
 */
package com.evberen.tvapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.media.tv.companionlibrary.EpgSyncJobService;
import com.google.android.media.tv.companionlibrary.utils.TvContractUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galsavik.jioads.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.NavigationType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.livetv.EpgDataApiCall;
import com.evberen.tvapp.livetv.RichFeedUtil;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.activity.IntroActivity;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.activity.SettingsActivity;
import com.evberen.tvapp.ui.activity.WebViewActivity;
import com.evberen.tvapp.ui.fragment.GridFragment;
import com.evberen.tvapp.ui.fragment.SectionFragment;
import com.evberen.tvapp.ui.fragment.ViewPagerFragment;
import com.evberen.tvapp.ui.fragment.alt_balaji.AltBalajiAppInAppFragment;
import com.evberen.tvapp.ui.fragment.appinapp.AppInAppFragment;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.fragment.details.PremiumMovieDetailsFragment;
import com.evberen.tvapp.ui.fragment.details.TvShowDetailsFragment;
import com.evberen.tvapp.ui.fragment.details.YuppFlixMovieDetailsFragment;
import com.evberen.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.evberen.tvapp.ui.fragment.search.SearchFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.positionUpdateDialogListner;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ContentType;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.enums.TargetPage;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Genre;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.SectionMetaData;
import com.evberen.yupptvsdk.model.Session;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TVShowSeasonEpResponse;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.menu.Menu;
import com.evberen.yupptvsdk.model.roadblock.RoadBlockResponse;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList;
import com.evberen.yupptvsdk.rest.network.RestAdapter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class helper to navigate the app main screens
 */
public class NavigationUtils {

    private static String TAG = NavigationUtils.class.getName();
    /**
     * Set by performViewAllNavigation before a view-all grid opens and read through
     * getContentSectionCode. It holds either Constants.CONTENT_SECTION or the section code
     * followed by " view more".
     */
    private static String sectionCode;
    /**
     * The last section page name. The TV Guide menu branch and search items set it.
     * performItemClickNavigation puts it in place of any screenSource that contains '>', and
     * performViewAllNavigation uses it as the first part of its analytics label.
     */
    private static String SectionPage;
    /**
     * In this class it is read and written only through its getter and setter.
     */
    private static String ContentSection_Suggestion;
    /**
     * Scratch values for addHistory. Because they are static, each broadcast overwrites what the
     * previous call stored.
     */
    private static String contentCode, intentUri, packageName, categoryType;
    /**
     * Passed as the item code when performRecommendationNavigation starts the player. Its starting
     * value is "0".
     */
    public static String dayCode = "0";
    public static TVShowEpisodes mTvShowEpisodes;

    public static String getContentSection_Suggestion() {
        return ContentSection_Suggestion;
    }

    public static void setContentSection_Suggestion(String contentSection_Suggestion) {
        ContentSection_Suggestion = contentSection_Suggestion;
    }

    public static String getContentSectionCode() {
        return sectionCode;
    }

    public static void setContentSectionCode(String sectionCode) {
        NavigationUtils.sectionCode = sectionCode;
    }

    public static String getSectionPage() {
        return SectionPage;
    }

    public static void setSectionPage(String sectionPage) {
        SectionPage = sectionPage;
    }

    /**
     * Starts the intro screen as the root of a fresh task, because CLEAR_TASK together with
     * NEW_TASK removes every existing activity. The context must be an Activity, since it is cast
     * for the fade transition after the launch; any other context throws ClassCastException once
     * the intent has already been sent.
     */
    public static void navigateToIntroPage(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Restarts MainActivity as the only activity in a new task and has the same Activity
     * requirement as navigateToIntroPage. The session-expiry flow and
     * performRecommendationNavigation use it to reset the whole back stack.
     */
    public static void navigateToHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Works like navigateToHome, but stores the whole extras Bundle as a single extra under
     * Constants.KEY_ID. MainActivity therefore has to read it back as a bundle under that key.
     * performRecommendationNavigation uses this to pass the recommended item and its source
     * marker.
     */
    public static void navigateToHomeWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Constants.KEY_ID, extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Opens settings for a result under REQUEST_CODE_SIGN_OUT, so the calling activity's
     * onActivityResult receives that request code when settings closes. Only the Settings menu
     * branch of performItemClickNavigation calls it.
     */
    private static void navigateToSettings(FragmentActivity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivityForResult(intent,
                Constants.REQUEST_CODE_SIGN_OUT);
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public static void navigateToTVGuide(FragmentActivity context) {
        // Written fully qualified because the imported MainActivity is a different class. This one
        // belongs to the epg package and is started without waiting for a result.
        Intent intent = new Intent(context, com.evberen.tvapp.epg.MainActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Launches PlayerActivity for a result under REQUEST_CODE_PLAYER_ACTIVITY. A non-null movie is
     * stored under Constants.ITEM as a Parcelable, and the cast throws if the object does not
     * implement it. Otherwise the content string goes under the same key, so the player receives
     * either an object or a string there. The screen source and item code travel as separate
     * extras.
     */
    public static void navigateToExternalPlayer(final FragmentActivity context, String content, Object movie, String screenSource, String itemCode) {
        Intent intent = new Intent(context, PlayerActivity.class);
        if (movie != null)
            intent.putExtra(Constants.ITEM, (Parcelable) movie);
        else
            intent.putExtra(Constants.ITEM, content);
        intent.putExtra(Constants.SCREEN_SOURCE, screenSource);
        intent.putExtra(Constants.ITEM_CODE, itemCode);

        context.startActivityForResult(intent,
                Constants.REQUEST_CODE_PLAYER_ACTIVITY);
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Resolves a clicked object to an action, code, name and ID, then dispatches on the action.
     * Banner, Menu, SectionMetaData and Genre items navigate inside their own branches and return
     * early. All other types fall through to the action check, where PLAY opens the player and
     * DETAILS adds a detail fragment. For any other action, including the empty default left by an
     * unmatched item type, the method only logs.
     */
    public static void performItemClickNavigation(FragmentActivity context, Object item, String screenSource, String itemCode) {
        String action, code, name, deviceID;

        // Defaults for an item type that matches no branch, or for a branch that leaves a field
        // unset. "0" is the ID used for every item that is not a channel.
        action = code = name = "";
        deviceID = "0";

        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            action = channel.getAction();
            code = channel.getChannelCode();
            name = channel.getChannelName();
            deviceID = String.valueOf(channel.getChannelId());
        } else if (item instanceof EPG) {
            EPG channel = (EPG) item;
            action = channel.getAction();
            code = channel.getChannelCode();
            name = channel.getChannelName();
            deviceID = String.valueOf(channel.getChannelId());
        } else if (item instanceof Movie) {
            Movie movie = (Movie) item;
            // A movie with an empty type always goes to details, whatever its own action says. For
            // example, type "" gives DETAILS even when getAction would return a play action.
            action = (movie.getMovieType().isEmpty()) ? NavigationType.DETAILS.getValue() : movie.getAction();
            code = movie.getCode();
            name = movie.getName();
            deviceID = "0";
        } else if (item instanceof MovieDetail) {
            MovieDetail movie = (MovieDetail) item;
            // Detail objects are always played. MovieDetailResponse below is also always played,
            // and its code and name stay empty.
            action = NavigationType.PLAY.getValue();
            code = movie.getCode();
            name = movie.getName();
            deviceID = "0";
        } else if (item instanceof MovieDetailResponse) {
            action = NavigationType.PLAY.getValue();
            code = "";
            name = "";
            deviceID = "0";
        } else if (item instanceof ProgramEPG) {
            ProgramEPG epg = (ProgramEPG) item;
            action = epg.getAction();
            code = epg.getChannelCode();
            name = epg.getName();
            deviceID = String.valueOf(epg.getChannelId());
        } else if (item instanceof TVShow) {
            TVShow tvShowSeason = (TVShow) item;
            action = tvShowSeason.getAction();
            code = tvShowSeason.getCode();
            name = tvShowSeason.getName();
            deviceID = "0";
        } else if (item instanceof TVShowEpisodes) {
            TVShowEpisodes mTVShowEpisodes = (TVShowEpisodes) item;
            action = mTVShowEpisodes.getAction();
            code = mTVShowEpisodes.getCode();
            deviceID = "0";
        } else if (item instanceof Banner) {
            Banner banner = (Banner) item;
            try {
                // BannerNavigationHelper handles banner URLs entirely, and the method returns
                // right after. A malformed URL is printed and the click is dropped, with no
                // fallback navigation.
                BannerNavigationHelper.getInstance().processUrl(context, banner, false);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return;
        } else if (item instanceof SearchItem) {
            SearchItem search = (SearchItem) item;
            // Movie results are forced to DETAILS. Every other source type uses the action type
            // carried in the result's data. The result's data ID becomes the ID, and the current
            // section page is set to the search screen.
            if (search.getTarget().getSourceType().equalsIgnoreCase(ContentType.MOVIE.getValue())) {
                action = NavigationType.DETAILS.getValue();
            } else {
                action = search.getTarget().getData().getActionType();
            }

            deviceID = search.getTarget().getData().getId();
            code = search.getTarget().getData().getCode();
            name = search.getDisplay().getTitle();
            search.getTarget().getSourceType();
            setSectionPage(ScreenType.SEARCH.getValue());
        } else if (item instanceof Menu) {
            Menu menus = (Menu) item;
            Fragment fragment = new SectionFragment();
            Bundle bundle = new Bundle();
            String pageIdentifierScreen = ScreenType.SECTION_SCREEN.getValue();
            String title = (menus.getCode().equalsIgnoreCase("yuppflix-tvshows")) ? menus.getCode() : menus.getCode();
            // The menu code, not its display title, chooses the branch below. The display title
            // goes under HEADER_TITLE for the section header.
            bundle.putString(Constants.TITLE, title);
            bundle.putString(Constants.HEADER_TITLE, menus.getTitle());
            YuppLog.e("TAG", "menus" + title);
            CTAnalyticsUtils.getInstance().trackBrowseEvents(context, title);
            // The branches compare the code ignoring case and are checked in order, so the exact
            // codes are tried before the later substring test. A code such as "livetv-sports"
            // reaches the live branch through contains. Settings, TV Guide and packages leave
            // through their own navigation and never build the fragment. Every other branch only
            // adjusts the bundle or the fragment type before the shared add below.
            if (title.equalsIgnoreCase("Settings")) {
                navigateToSettings(context);
                return;
            } else if (title.equalsIgnoreCase("TV Guide")) {
                navigateToTVGuide(context);
                setSectionPage("TV Guide");
                return;
            } else if (title.equalsIgnoreCase("Live") || title.contains("livetv")) {
                bundle.putString(Constants.TARGET_PAGE, TargetPage.EVBEREN_LIVE.getValue());
            } else if (title.equalsIgnoreCase("CatchUp")) {
                bundle.putString(Constants.TARGET_PAGE, TargetPage.EVBEREN_CATCHUP.getValue());
            } else if (title.equalsIgnoreCase("movies")
                    || title.equalsIgnoreCase("mini-theatre")) {
                // movies and mini-theatre open a grid instead of a section. They clear the title,
                // pass the menu title as subtitle and its code as the grid code, and target the
                // mini-theatre page.
                fragment = new GridFragment();
                bundle.putString(Constants.TITLE, "");
                bundle.putString(Constants.SUBTITLE, menus.getTitle());
                bundle.putString(Constants.CODE, menus.getCode());
                bundle.putString(Constants.TARGET_PAGE, TargetPage.MINI_THEATRE.getValue());
            } else if (title.equalsIgnoreCase("tvshows")) {
                bundle.putString(Constants.TARGET_PAGE, TargetPage.TVSHOWS.getValue());
            } else if (title.equalsIgnoreCase("yuppflix")) {
                // The only branch that changes pageIdentifierScreen. It uses the app-in-app
                // fragment and the YuppFLIX screen type instead of the section screen type set at
                // the top.
                fragment = new AppInAppFragment();
                pageIdentifierScreen = ScreenType.YuppFLIX.getValue();
                bundle.putString(Constants.TARGET_PAGE, TargetPage.YUPPFLIX_HOMEPAGE.getValue());
            } else if (title.equalsIgnoreCase("yuppflix-movies")) {
                bundle.putString(Constants.TARGET_PAGE, TargetPage.YUPPFLIX_MOVIES.getValue());
            } else if (title.equalsIgnoreCase("yuppflix-tvshows")) {
                bundle.putString(Constants.TARGET_PAGE, TargetPage.TVSHOWS.getValue());
            } else if (title.equalsIgnoreCase("packages")) {
                // "Home" is passed as the source so that navigateToPackages skips its own
                // analytics event, because trackBrowseEvents above has already recorded this menu
                // tap.
                navigateToPackages(context, "Home");
                return;
            } else if (title.contains("balaji")) {
                fragment = new AltBalajiAppInAppFragment();
                bundle.putString(Constants.TITLE, menus.getTitle());
                bundle.putString(Constants.ITEM_CODE, menus.getPageIdentifier());
            } else {
                // An unlisted code targets the menu's page identifier directly, so the section
                // fragment still opens for that page.
                bundle.putString(Constants.TARGET_PAGE, menus.getPageIdentifier());
            }
            bundle.putString(Constants.KEY_PAGE_IDENTIFIER, menus.getPageIdentifier());
            bundle.putString(Constants.SCREEN_TYPE, pageIdentifierScreen);
            fragment.setArguments(bundle);
            // Fragments are added rather than replaced, so the fragment below stays attached.
            // hidePrevsFragment hides it first. Pressing back pops this entry by the
            // SECTION_SCREEN back-stack name and leaves the hidden fragment underneath it.
            hidePrevsFragment(context);
            context.getSupportFragmentManager().beginTransaction().
                    add(com.evberen.firetv.R.id.main_browse_fragment, fragment).
                    addToBackStack(ScreenType.SECTION_SCREEN.getValue()).
                    commit();

            return;
        } else if (item instanceof SectionMetaData) {
            // SectionMetaData opens a grid of the whole section: genre "all" with the section's
            // own sort order. screenSource serves as both SCREEN_SOURCE and TARGET_PAGE. A new SDK
            // session is created only when the SDK instance exists. The fragment is tagged and
            // back-stacked under the YuppFLIX screen value, so it can be found or popped by that
            // name.
            if (YuppTVSDK.getInstance() != null)
                YuppTVSDK.createNewSession(false);
            hidePrevsFragment(context);
            final SectionMetaData sectionMetaData = (SectionMetaData) item;

            Fragment fragment = new GridFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TITLE, sectionMetaData.getTitle());
            bundle.putString(Constants.ITEM_CODE, sectionMetaData.getCode());
            bundle.putString(Constants.KEY_GENRE, "all");
            String sort = sectionMetaData.getSort();
            bundle.putString(Constants.KEY_SORT, sort);
            bundle.putString(Constants.SCREEN_SOURCE, screenSource);
            bundle.putString(Constants.SCREEN_TYPE, ScreenType.YuppFLIX.getValue());
            bundle.putString(Constants.TARGET_PAGE, screenSource);
            fragment.setArguments(bundle);

            context.getSupportFragmentManager()
                    .beginTransaction().
                    add(com.evberen.firetv.R.id.main_browse_fragment, fragment, ScreenType.YuppFLIX.getValue()).
                    addToBackStack(ScreenType.YuppFLIX.getValue()).
                    commit();
            return;

        } else if (item instanceof Genre) {
            // Genre grids swap the values the section case uses. ITEM_CODE is the fixed "ALL", the
            // genre code goes under KEY_GENRE and the sort is "genre". For example, a genre with
            // code "drama" yields ALL, drama and genre. Tag and back-stack name match the section
            // case.
            if (YuppTVSDK.getInstance() != null)
                YuppTVSDK.createNewSession(false);
            hidePrevsFragment(context);
            final Genre genre = (Genre) item;

            Fragment fragment = new GridFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Constants.TITLE, genre.getName());
            bundle.putString(Constants.ITEM_CODE, "ALL");
            bundle.putString(Constants.KEY_GENRE, genre.getCode());
            bundle.putString(Constants.KEY_SORT, "genre");
            bundle.putString(Constants.SCREEN_SOURCE, screenSource);
            bundle.putString(Constants.SCREEN_TYPE, ScreenType.YuppFLIX.getValue());
            bundle.putString(Constants.TARGET_PAGE, screenSource);
            fragment.setArguments(bundle);

            context.getSupportFragmentManager()
                    .beginTransaction().
                    add(com.evberen.firetv.R.id.main_browse_fragment, fragment, ScreenType.YuppFLIX.getValue()).
                    addToBackStack(ScreenType.YuppFLIX.getValue()).
                    commit();
            return;
        } else if (item instanceof ContinueWatching) {
            // Only premium movies open details; every other content type plays directly. Code and
            // name stay empty because the details branch reads the content code from the target
            // info instead.
            action = (((ContinueWatching) item).getTargetInfo().getContentType().equalsIgnoreCase(ContentType.PREMIUM_MOVIE.getValue())) ? NavigationType.DETAILS.getValue() : NavigationType.PLAY.getValue();
            code = "";
            name = "";
            deviceID = "0";
        } else if (item instanceof UserFavAndWatchList) {
            // Premium movies and TV shows open details; every other content type is played. The
            // content code is read later from the target info, as in the continue-watching case.
            action = (((UserFavAndWatchList) item).getTargetInfo().getContentType().equalsIgnoreCase(ContentType.PREMIUM_MOVIE.getValue()) || (((UserFavAndWatchList) item).getTargetInfo().getContentType().equalsIgnoreCase(ContentType.TVSHOW.getValue()))) ? NavigationType.DETAILS.getValue() : NavigationType.PLAY.getValue();
            code = "";
            name = "";
            deviceID = "0";
        }

        YuppLog.e(TAG, "#performItemClickNavigation#item ::" + item.getClass());
        YuppLog.e(TAG, "#performItemClickNavigation#action ::" + action);
        YuppLog.e(TAG, "#performItemClickNavigation#code ::" + code);

        // With the dock preference set to "true", the hosting activity shows the item through its
        // own goToDetail. In MainActivity the current fragment is hidden only when
        // playerCurrentState is not 2. Otherwise an existing PlayerActivity is finished before a
        // new one is started through navigateToExternalPlayer, so the new player does not open on
        // top of the old one.
        if (NavigationType.PLAY == NavigationType.getType(action)) {
            if (YuppTVSDK.getInstance() != null) YuppTVSDK.createNewSession(false);
            if (context != null) {
                if (PreferenceUtils.instance(context).getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).goToDetail(item, screenSource, itemCode);
                        if (((MainActivity) context).playerCurrentState != 2)
                            hidePrevsFragment(context);
                    } else if (context instanceof PlayerActivity) {
                        ((PlayerActivity) context).goToDetail(item, screenSource, itemCode);
                    }
                } else {
                    if (context instanceof PlayerActivity) {
                        ((PlayerActivity) context).finish();
                    }
                    navigateToExternalPlayer(context, null, item, screenSource, itemCode);
                }
            }
        } else {
            // A screenSource containing '>' is replaced by whatever setSectionPage last stored,
            // which may be null if nothing has been stored yet. This screenSource is the one used
            // for the detail bundles and the analytics call below.
            if (screenSource.contains(">")) {
                screenSource = getSectionPage();
            }
            if (NavigationType.DETAILS == NavigationType.getType(action)) {
                if (YuppTVSDK.getInstance() != null) YuppTVSDK.createNewSession(false);
                Fragment fragment = null;
                Bundle bundle;
                // Movies with an empty type or type "M" use the standard movie details, and any
                // other type uses the premium one. Inside PlayerActivity the first two are shown
                // through the player's goToDetail instead, and the method returns without adding a
                // fragment.
                if (item instanceof Movie) {
                    YuppLog.e(TAG, "#performItemClickNavigation#Movie#screenSource ::" + screenSource);
                    Movie movie = (Movie) item;
                    bundle = new Bundle();
                    if (movie.getMovieType().isEmpty()) {
                        if (context != null && context instanceof PlayerActivity) {
                            ((PlayerActivity) context).goToDetail(item, screenSource, itemCode);
                            return;
                        } else
                            fragment = new YuppFlixMovieDetailsFragment();
                    } else if (movie.getMovieType().equalsIgnoreCase("M")) {
                        if (context != null && context instanceof PlayerActivity) {
                            ((PlayerActivity) context).goToDetail(item, screenSource, itemCode);
                            return;
                        } else
                            fragment = new YuppFlixMovieDetailsFragment();
                    } else
                        fragment = new PremiumMovieDetailsFragment();
                    bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                    bundle.putString(Constants.KEY_URL, movie.getBackgroundImage());
                    bundle.putString(Constants.ITEM_CODE, movie.getCode());
                    fragment.setArguments(bundle);
                    // ID feeds the analytics call below. If getId returns null, toString throws,
                    // the exception is swallowed and ID keeps the value an earlier call left in
                    // the static field.
                    try {
                        ID = movie.getId().toString();
                    } catch (Exception e) {

                    }
                } else if (item instanceof TVShow) {
                    // TV shows open the show details screen by code. ID and name are refreshed
                    // from the show, and a failure to read either keeps the previous value.
                    fragment = new TvShowDetailsFragment();
                    bundle = new Bundle();
                    bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                    bundle.putString(Constants.ITEM_CODE, ((TVShow) item).getCode());
                    fragment.setArguments(bundle);
                    try {
                        ID = ((TVShow) item).getId().toString();
                    } catch (Exception e) {

                    }
                    try {
                        name = ((TVShow) item).getName();
                    } catch (Exception e) {

                    }
                } else if (item instanceof SearchItem) {
                    SearchItem search = (SearchItem) item;
                    // Premium, movie and TV show results open their detail fragments by the
                    // result's data code, with an empty background URL. Catch-up channels get the
                    // catch-up ViewPagerFragment with the data ID under ITEM. A plain channel gets
                    // a ViewPagerFragment with no arguments. Any other source type leaves fragment
                    // null, and the null check below ends the call.
                    String sourceType = search.getTarget().getSourceType();
                    YuppLog.e(TAG, "#performItemClickNavigation#sourceType ::" + sourceType);
                    if (sourceType.equalsIgnoreCase(ContentType.PREMIUM_MOVIE.getValue())) {
                        fragment = new PremiumMovieDetailsFragment();
                        bundle = new Bundle();
                        bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                        bundle.putString(Constants.KEY_URL, "");
                        bundle.putString(Constants.ITEM_CODE, search.getTarget().getData().getCode());
                        fragment.setArguments(bundle);
                    } else if (sourceType.equalsIgnoreCase(ContentType.MOVIE.getValue())) {
                        fragment = new YuppFlixMovieDetailsFragment();
                        bundle = new Bundle();
                        bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                        bundle.putString(Constants.KEY_URL, "");
                        bundle.putString(Constants.ITEM_CODE, search.getTarget().getData().getCode());
                        fragment.setArguments(bundle);
                    } else if (sourceType.equalsIgnoreCase(ContentType.TVSHOW.getValue())) {
                        fragment = new TvShowDetailsFragment();
                        bundle = new Bundle();
                        bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                        bundle.putString(Constants.ITEM_CODE, search.getTarget().getData().getCode());
                        fragment.setArguments(bundle);
                    } else if (sourceType.equalsIgnoreCase(ContentType.CHANNEL.getValue())) {
                        fragment = new ViewPagerFragment();
                    } else if (sourceType.equalsIgnoreCase("catchupchannel")) {
                        fragment = new ViewPagerFragment();
                        bundle = new Bundle();
                        bundle.putString(Constants.SCREEN_TYPE, ScreenType.SECTION_CATCHUP_DETAIL.getValue());
                        bundle.putString(Constants.ITEM_CODE, code);
                        bundle.putString(Constants.TARGET_PAGE, ScreenType.SECTION_CATCHUP_DETAIL.getValue());
                        bundle.putString(Constants.ITEM, deviceID);
                        bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                        bundle.putString(Constants.ITEM_NAME, name);
                        fragment.setArguments(bundle);
                        ID = deviceID;
                    }
                } else if (item instanceof ContinueWatching) {
                    if (YuppTVSDK.getInstance() != null) YuppTVSDK.createNewSession(false);
                    // Premium movies open the premium detail screen, and every other content type
                    // falls back to the standard movie details. The item code is the target info's
                    // content code.
                    ContinueWatching continuewatchingdata = (ContinueWatching) item;
                    if (continuewatchingdata.getTargetInfo().getContentType().equalsIgnoreCase(ContentType.PREMIUM_MOVIE.getValue())) {
                        fragment = new PremiumMovieDetailsFragment();
                    } else
                        fragment = new YuppFlixMovieDetailsFragment();
                    bundle = new Bundle();
                    bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                    bundle.putString(Constants.KEY_URL, "");
                    bundle.putString(Constants.ITEM_CODE, continuewatchingdata.getTargetInfo().getContentCode());
                    fragment.setArguments(bundle);
                } else if (item instanceof UserFavAndWatchList) {
                    if (YuppTVSDK.getInstance() != null) YuppTVSDK.createNewSession(false);
                    UserFavAndWatchList notDownloadedList = (UserFavAndWatchList) item;
                    // Premium movies and TV shows get their own detail screens, and anything else
                    // gets the standard movie details. All three are keyed by the target info's
                    // content code.
                    if (notDownloadedList.getTargetInfo().getContentType().equalsIgnoreCase(ContentType.PREMIUM_MOVIE.getValue())) {
                        fragment = new PremiumMovieDetailsFragment();
                    } else if (notDownloadedList.getTargetInfo().getContentType().equalsIgnoreCase(ContentType.TVSHOW.getValue())) {
                        fragment = new TvShowDetailsFragment();
                    } else
                        fragment = new YuppFlixMovieDetailsFragment();
                    bundle = new Bundle();
                    bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                    bundle.putString(Constants.KEY_URL, "");
                    bundle.putString(Constants.ITEM_CODE, notDownloadedList.getTargetInfo().getContentCode());
                    fragment.setArguments(bundle);
                } else {
                /*Catchup channel Details*/
                    if (YuppTVSDK.getInstance() != null) YuppTVSDK.createNewSession(false);
                    // Every other item that resolved to DETAILS, such as a channel, EPG or program
                    // entry, is shown as a catch-up channel. Its channel code, ID string and name
                    // go to a ViewPagerFragment in SECTION_CATCHUP_DETAIL mode, and the ID string
                    // also becomes ID for analytics.
                    fragment = new ViewPagerFragment();
                    bundle = new Bundle();
                    bundle.putString(Constants.SCREEN_TYPE, ScreenType.SECTION_CATCHUP_DETAIL.getValue());
                    bundle.putString(Constants.ITEM_CODE, code);
                    bundle.putString(Constants.TARGET_PAGE, ScreenType.SECTION_CATCHUP_DETAIL.getValue());
                    bundle.putString(Constants.ITEM, deviceID);
                    bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                    bundle.putString(Constants.ITEM_NAME, name);
                    fragment.setArguments(bundle);
                    ID = deviceID;
                }
                // fragment can be null here only after a search result with a source type none of
                // the search branches handles.
                if (fragment == null) return;
                hidePrevsFragment(context);
                // The analytics event and the transaction share one try block, so a failure in
                // either drops the navigation without notice. Every detail screen, whatever its
                // type, goes on the back stack and is tagged under the SECTION_CATCHUP_DETAIL
                // name.
                try {
                    CTAnalyticsUtils.getInstance().trackBrowseDetailEvent(context, screenSource, ID, name);
                    final FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                    transaction.add(com.evberen.firetv.R.id.main_browse_fragment, fragment, ScreenType.SECTION_CATCHUP_DETAIL.getValue());
                    transaction.addToBackStack(ScreenType.SECTION_CATCHUP_DETAIL.getValue());
                    transaction.commit();
                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * Passes the banner and a listener to BannerNavigationHelper. A null banner does nothing, and
     * a malformed URL is printed without reaching the listener.
     */
    public static void performBannerClick(FragmentActivity context, Banner banner, BannerNavigationHelper.BannerNavigationListener listener) {
        if (banner != null) {
            try {
                BannerNavigationHelper.getInstance().processUrl(context, banner, false, listener);
                return;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a cancelable popup with one button. Fire TV builds get subscribe_msg as the message
     * and all other devices get subscription_for_india. Both listener callbacks are empty, so the
     * dialog only informs. The context must be a FragmentActivity because of the cast.
     */
    public static void subscriptionForIndia(Context context) {
        HashMap<String, String> bundle = new HashMap<>();
        if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            bundle.put("dialog_key_message", context.getString(com.evberen.firetv.R.string.subscribe_msg));
        } else {
            bundle.put("dialog_key_message", context.getString(com.evberen.firetv.R.string.subscription_for_india));
        }
        bundle.put("dialog_key_action_label", context.getString(com.evberen.firetv.R.string.action_okay));
        bundle.put("dialog_key_set_cancelable", String.valueOf(true));
        NavigationUtils.showDialog((FragmentActivity) context, DialogType.DIALOG_POPUP_MESSAGE, bundle, new DialogListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onButtonClicked(Button btn) {

            }
        });
    }

    /**
     * Handles items opened from a recommendation, using the same type-to-action mapping as the
     * click handler without the fragment branches. PLAY restarts the player. DETAILS restarts home
     * carrying the item. Any other action goes to the listener's onFailure, or to home when there
     * is no listener.
     */
    public static void performRecommendationNavigation(final FragmentActivity context, Object item, String screenSource, RecommendationHelper.RecommendationListener listener) {

        String action, code;

        action = code = "";

        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            action = channel.getAction();
            code = channel.getChannelCode();

        } else if (item instanceof EPG) {
            EPG channel = (EPG) item;
            action = channel.getAction();
            code = channel.getChannelCode();
        } else if (item instanceof Movie) {
            Movie movie = (Movie) item;
            // The empty-type rule applies unless the source is the app recommendation screen. In
            // that case the movie's own action is kept, for example a play action that starts the
            // player directly.
            action = (movie.getMovieType().isEmpty() && !screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) ? NavigationType.DETAILS.getValue() : movie.getAction();
            code = movie.getCode();
        } else if (item instanceof MovieDetail) {
            MovieDetail movie = (MovieDetail) item;
            action = NavigationType.PLAY.getValue();
            code = movie.getCode();
        } else if (item instanceof MovieDetailResponse) {
            action = NavigationType.PLAY.getValue();
            code = "";
        } else if (item instanceof ProgramEPG) {
            ProgramEPG epg = (ProgramEPG) item;
            action = epg.getAction();
            code = epg.getChannelCode();
        } else if (item instanceof TVShow) {
            TVShow tvShowSeason = (TVShow) item;
            action = tvShowSeason.getAction();
            code = tvShowSeason.getCode();

        } else if (item instanceof TVShowEpisodes) {
            TVShowEpisodes mTVShowEpisodes = (TVShowEpisodes) item;
            action = mTVShowEpisodes.getAction();
            code = mTVShowEpisodes.getCode();
        } else if (item instanceof TVShowSeasonEpResponse) {
            TVShowSeasonEpResponse tvShowSeasonEpResponse = (TVShowSeasonEpResponse) item;
            // Uses the first episode's action and code. An empty episode list throws
            // IndexOutOfBoundsException here.
            action = tvShowSeasonEpResponse.getEpisodes().get(0).getAction();
            code = tvShowSeasonEpResponse.getEpisodes().get(0).getCode();
        }

        YuppLog.e(TAG, "#performRecommendationNavigation#item ::" + item.getClass());
        YuppLog.e(TAG, "#performRecommendationNavigation#action ::" + action);
        YuppLog.e(TAG, "#performRecommendationNavigation#code ::" + code);

        if (NavigationType.PLAY == NavigationType.getType(action)) {
            if (YuppTVSDK.getInstance() != null) YuppTVSDK.createNewSession(false);
            if (context != null) {
                if (context instanceof PlayerActivity) {
                    ((PlayerActivity) context).finish();
                }
                // dayCode is passed as the item code, where the click handler forwards the
                // caller's itemCode. The dock preference is not checked here, so a PlayerActivity
                // host is always finished before a new player starts.
                navigateToExternalPlayer(context, null, item, screenSource, dayCode);
            }
        } else if (NavigationType.DETAILS == NavigationType.getType(action)) {
            Bundle bundle = new Bundle();
            // The item must be Parcelable or this cast throws. It travels to MainActivity inside
            // the extras bundle, together with the recommendation source marker, and the task is
            // restarted.
            bundle.putParcelable(Constants.ITEM_APP_RECOMMENDATION, (Parcelable) item);
            bundle.putString(Constants.SCREEN_APP_RECOMMENDATION, AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION);
            navigateToHomeWithExtras(context, bundle);
        } else {
            // With no listener, an action that is neither PLAY nor DETAILS falls back to opening
            // home.
            if(listener != null) {
                listener.onFailure();
            } else {
                navigateToHome(context);
            }
        }

    }

    /**
     * Opens a view-all grid for one section header. It records the content section code, hides the
     * current fragment and adds a GridFragment with the header parcelled under SECTIONDATA. It
     * also sends a browse analytics event. sectioInfo must not be null, because its name is read
     * before anything else.
     */
    public static void performViewAllNavigation(FragmentActivity context, String itemCode, YuppHeaderItem sectioInfo, ScreenType screenType, String screenSource) {
        if (YuppTVSDK.getInstance() != null) YuppTVSDK.createNewSession(false);
        // A header whose name contains APP_ITEM_HEADER_CODE records CONTENT_SECTION. Any other
        // header records its code plus " view more"; for example, code "trending" gives "trending
        // view more".
        if (sectioInfo.getName().contains(Constants.APP_ITEM_HEADER_CODE)) {
            setContentSectionCode(Constants.CONTENT_SECTION);
        } else {
            setContentSectionCode(sectioInfo.getCode() + " view more");
        }
        hidePrevsFragment(context);
        Fragment fragment = new GridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.SECTIONDATA, sectioInfo);
        bundle.putString(Constants.CODE, sectioInfo.getCode());
        bundle.putString(Constants.SUBTITLE, sectioInfo.getName());
        bundle.putString(Constants.SCREEN_SOURCE, screenSource);
        // YuppFLIX adds the item code and then falls through to set the view-all screen type and
        // attach the bundle. ALTBALAJI and SECTION_SCREEN only do the latter. For any other screen
        // type the grid is added without arguments.
        switch (screenType) {
            case YuppFLIX:
                bundle.putString(Constants.ITEM_CODE, itemCode);
            case ALTBALAJI:
            case SECTION_SCREEN:
                bundle.putString(Constants.SCREEN_TYPE, ScreenType.SECTION_VIEWALL.getValue());
                fragment.setArguments(bundle);
                break;

        }
        // The label joins the stored section page, the section code and a fixed suffix. For
        // example, page "Home" and code "trending" give "Home - trending - view more".
        CTAnalyticsUtils.getInstance().trackBrowseEvents(context, getSectionPage() + " - " + sectioInfo.getCode() + " - view more");
        context.getSupportFragmentManager().beginTransaction().
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                add(com.evberen.firetv.R.id.main_browse_fragment, fragment).
                addToBackStack(ScreenType.SECTION_VIEWALL.getValue()).
                commit();
    }

    /**
     * Builds a SectionFragment for the two catch-up screen types and returns null for every other
     * type, so callers must check the result. header becomes the item code and subHeader the
     * title. Only SECTION_CATCHUP_DETAIL also parcels responseObject, which must then be
     * Parcelable.
     */
    public static Fragment getSectionScreenFragment(ScreenType screenType, TargetPage targetPage, String header, String subHeader, String screenSource, Object responseObject) {
        Fragment fragment;
        Bundle bundle;
        switch (screenType) {
            case SECTION_CATCHUP_DETAIL:
                fragment = new SectionFragment();
                bundle = new Bundle();
                bundle.putString(Constants.ITEM_CODE, header);
                bundle.putString(Constants.TITLE, subHeader);
                bundle.putParcelable(Constants.ITEM, (Parcelable) responseObject);
                bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                bundle.putString(Constants.SCREEN_TYPE, screenType.getValue());
                fragment.setArguments(bundle);
                return fragment;
            case BESTOFCATCHUP:
                fragment = new SectionFragment();
                bundle = new Bundle();
                bundle.putString(Constants.ITEM_CODE, header);
                bundle.putString(Constants.TITLE, subHeader);
                bundle.putString(Constants.SCREEN_SOURCE, screenSource);
                bundle.putString(Constants.SCREEN_TYPE, screenType.getValue());
                fragment.setArguments(bundle);
                return fragment;
        }
        return null;
    }

    /**
     * Opens the roadblock screen in FragmentHelperActivity for a result under
     * REQUEST_CODE_ROAD_BLOCK, passing the whole response under INPUT_STRING.
     */
    public static void navigateRoadBlocks(Activity context, RoadBlockResponse response) {
        final Intent intent = new Intent(context, FragmentHelperActivity.class);
        YuppLog.d(TAG, "#navigateToRoadBlocks#screenType::" + ScreenType.ROADBLOCKS.getValue());
        intent.putExtra(Constants.INPUT_STRING, response);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.ROADBLOCKS.getValue());
        context.startActivityForResult(intent, Constants.REQUEST_CODE_ROAD_BLOCK);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void navigateToPackages(final FragmentActivity context, String sourceScreen) {
        // The packages screen opens only when the session country is not "IN" and the device is
        // not Fire TV. For example, country "US" on Android TV opens it, while "IN" on any device
        // or any country on Fire TV shows the subscription popup instead. The analytics event is
        // skipped when sourceScreen contains "Home".
        if (!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") && DeviceConfiguration.DEVICE_ID != Device.FIRETV) {
            try {
                if (!sourceScreen.contains("Home")) {
                    CTAnalyticsUtils.getInstance().trackBrowseEvents(context, "Packages");
                }
                Intent intent = new Intent(context, FragmentHelperActivity.class);
                YuppLog.d(TAG, "#navigateToPackages#screenType::" + ScreenType.Packages.getValue());
                intent.putExtra(Constants.SCREEN_TYPE, ScreenType.Packages.getValue());
                intent.putExtra(Constants.KEY_SOURCE, sourceScreen);
                context.startActivityForResult(intent, Constants.REQUEST_CODE_PACKAGES);
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HashMap<String, String> bundle = new HashMap<>();
            if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                bundle.put("dialog_key_message", context.getString(com.evberen.firetv.R.string.subscribe_msg));
            } else {
                bundle.put("dialog_key_message", context.getString(com.evberen.firetv.R.string.subscription_for_india));
            }
            bundle.put("dialog_key_action_label", context.getString(com.evberen.firetv.R.string.action_okay));
            bundle.put("dialog_key_set_cancelable", String.valueOf(true));
            NavigationUtils.showDialog(context, DialogType.DIALOG_POPUP_MESSAGE, bundle, new DialogListener() {
                @Override
                public void onDismiss() {

                }

                @Override
                public void onButtonClicked(Button btn) {
                    // This calls the empty onDismiss above. When the host is a PlayerActivity it
                    // is also finished, so dismissing the popup there also leaves the player.
                    onDismiss();
                    if (context != null && context instanceof PlayerActivity) {
                        context.finish();
                        YuppLog.e(TAG, "##$ context ### :: " + context);
                    }

                }
            });
        }
    }

    /**
     * Opens the sign-in screen in its session-expired mode. No result is requested, so the caller
     * learns nothing when it closes.
     */
    public static void navigateToSignInForSessionExpired(Activity context) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.SIGNIN_SESSION_EXPIRE.getValue());
        context.startActivity(intent);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * fromFragment is the SCREEN_TYPE value itself, so the caller chooses which sign-in variant
     * FragmentHelperActivity shows. The result returns under REQUEST_CODE_SIGN_IN, and source goes
     * under the analytics source attribute.
     */
    public static void navigateToSignIn(Activity context, String fromFragment, String source) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        YuppLog.d(TAG, "#navigateToSignIn#screenType::" + fromFragment);
        intent.putExtra(Constants.SCREEN_TYPE, fromFragment);
        intent.putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, source);
        context.startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_IN);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shows the given message map as a popup. Its button resets the REST client and asks the SDK
     * for a new session. On success the activity restarts home and finishes itself; on failure
     * nothing but a log line happens.
     */
    public static void showSessionExpireDialog(final FragmentActivity fragmentActivity, Map<String, ?> bundle, boolean IndiaLive) {
        NavigationUtils.showDialog(fragmentActivity, DialogType.DIALOG_POPUP_MESSAGE, bundle, new DialogListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onButtonClicked(Button btn) {
                // The client is reset before generateSession, so the new session request goes
                // through a fresh client.
                RestAdapter.getInstance(fragmentActivity).resetClient();
                YuppTVSDK.getInstance().getStatusManager().generateSession(new StatusManager.StatusCallback<Session>() {
                    @Override
                    public void onSuccess(Session session) {
                        YuppLog.e(TAG, "generateSession :: " + YuppTVSDK.getInstance().getPreferenceManager().getSessionId());
                        YuppLog.e(TAG, "generateSession :: " + session.getSessionId());
                        YuppLog.e(TAG, "fragmentActivity :: " + fragmentActivity);
                        // The cached channel lists and page size are cleared so that the next
                        // channel feed load starts again from page 0 under the new session.
                        RichFeedUtil.currentChannelList = null;
                        RichFeedUtil.allChannelsList = null;
                        RichFeedUtil.pazeSize = 0;
                        navigateToHome(fragmentActivity);
                        if (fragmentActivity instanceof MainActivity) {
                            ((MainActivity) fragmentActivity).exitPlayer();
                        }
                        // With IndiaLive set, the logged-in user is cleared as well, so the
                        // restarted home sees no signed-in user.
                        if (IndiaLive) {
                            YuppTVSDK.getInstance().getPreferenceManager().setLoggedInUser("");

                        }

                        // The activity finishes after navigateToHome has started the new task, so
                        // home is already launched when this one closes.
                        fragmentActivity.finish();
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        YuppLog.e(TAG, "generateSession :: onFailure" + error.getCode());
                    }
                });
            }
        });
    }

    /**
     * Opens the default sign-up screen for a result under REQUEST_CODE_SIGN_UP. The overload below
     * lets the caller choose the screen type instead.
     */
    public static void navigateToSignUp(Activity context, String source) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.SIGNUP.getValue());
        intent.putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, source);
        context.startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_UP);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Same request code as the overload above, but fromFragment is used directly as the
     * SCREEN_TYPE value.
     */
    public static void navigateToSignUp(Activity context, String fromFragment, String source) {

        final Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, fromFragment);
        intent.putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, source);
        context.startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_UP);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Opens whichever mobile-update variant screenType names, for a result under
     * REQUEST_CODE_UPDATE_MOBILE.
     */
    public static void navigateToUpdateMobile(Activity context, ScreenType screenType, String source) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        YuppLog.e(TAG, "#navigateToUpdateMobile#screenType :: " + screenType.getValue());
        intent.putExtra(Constants.SCREEN_TYPE, screenType.getValue());
        intent.putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, source);
        context.startActivityForResult(intent, Constants.REQUEST_CODE_UPDATE_MOBILE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the OTP screen as the root of a new task, removing every existing activity. No result
     * is requested.
     */
    public static void navigateToAddMobileForLebara(Activity activity) {
        Intent intent = new Intent(activity, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.GET_OTP_FOR_LEBARA.getValue());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reuses REQUEST_CODE_UPDATE_MOBILE, so onActivityResult receives the same code for a password
     * change as for a mobile update.
     */
    public static void navigateToChangePassword(Activity context) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.UPDATE_PASSWORD.getValue());
        context.startActivityForResult(intent, Constants.REQUEST_CODE_UPDATE_MOBILE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The card-details screen and all the payment and purchase launchers below return under the
     * one request code REQUEST_CODE_CARD_DETAILS.
     */
    public static void navigateToUpdateCardDetails(FragmentActivity context) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.UPDATE_CARD_DETAILS.getValue());
        context.startActivityForResult(intent, Constants.REQUEST_CODE_CARD_DETAILS);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void navigateToPaymentInfoForYuppFlix(FragmentActivity context, String planId) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.SUBSCRIBE_YUPPFLIX_WITH_CARD.getValue());
        intent.putExtra(Constants.KEY_ID, planId);
        context.startActivityForResult(intent, Constants.REQUEST_CODE_CARD_DETAILS);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Copies the plan ID, name and analytics source out of extras. A key missing from extras
     * becomes a null extra on the intent.
     */
    public static void navigateToPaymentInfoForYuppFlix(FragmentActivity context, Bundle extras) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.SUBSCRIBE_YUPPFLIX_WITH_CARD.getValue());
        intent.putExtra(Constants.KEY_ID, extras.getString(Constants.KEY_ID));
        intent.putExtra(Constants.KEY_Name, extras.getString(Constants.KEY_Name));
        intent.putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, extras.getString(CTAnalyticsUtils.ATTRIBUTE_SOURCE));
        context.startActivityForResult(intent, Constants.REQUEST_CODE_CARD_DETAILS);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Passes the movie ID and code as separate extras, so the purchase screen receives both.
     */
    public static void navigateToBuyMovieWithCard(FragmentActivity context, String movieId, String movieCode, String source) {

        final Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.BUY_MOVIE_WITH_CARD.getValue());
        intent.putExtra(Constants.KEY_ID, movieId);
        intent.putExtra(Constants.KEY_CODE, movieCode);
        intent.putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, source);
        context.startActivityForResult(intent, Constants.REQUEST_CODE_CARD_DETAILS);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * source goes under both KEY_SOURCE and the analytics source attribute. item must be
     * Parcelable; it is wrapped under KEY_OBJECT in a separate bundle that is merged into the
     * intent extras.
     */
    public static void navigateToBuyItemWithCard(FragmentActivity context, String payload, String itemName, String packageTitle, long effectiveDate, String source, Object item) {

        final Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.BUY_WITH_PAYLOAD_CARD.getValue());
        intent.putExtra(Constants.PAYLOAD, payload);
        intent.putExtra(Constants.ITEM_NAME, itemName);
        intent.putExtra(Constants.KEY_PACKAGE_TITLE, packageTitle);
        intent.putExtra(Constants.KEY_PACKAGE_EFFECTIVE_DATE, effectiveDate);
        intent.putExtra(Constants.KEY_SOURCE, source);
        intent.putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, source);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.KEY_OBJECT, (Parcelable) item);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, Constants.REQUEST_CODE_CARD_DETAILS);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the languages screen for a result under REQUEST_CODE_LANGUAGE.
     */
    public static void navigateToLanguages(Activity context) {

        final Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.LANGUAGES.getValue());
        context.startActivityForResult(intent, Constants.REQUEST_CODE_LANGUAGE);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Opens the voucher screen without requesting a result.
     */
    public static void navigateToVoucherCode(FragmentActivity context) {
        Intent intent = new Intent(context, FragmentHelperActivity.class);
        intent.putExtra(Constants.SCREEN_TYPE, ScreenType.VOUCHER.getValue());
        context.startActivity(intent);
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Shows only DIALOG_PLAYER_SETTING_INFO_DIALOG, with the position-update listener. Every other
     * type and a null context do nothing.
     */
    public static void showNewDialog(FragmentActivity context, DialogType dialogType, Map<String, ?> hashMapMessage, positionUpdateDialogListner dialogListener) {

        if (context == null) return;

        final FragmentManager fragmentManager = context.getSupportFragmentManager();
        CustomDialogFragment customDialogFragment;

        switch (dialogType) {
            case DIALOG_PLAYER_SETTING_INFO_DIALOG:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setnewDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_player_setting_dialog");
                break;
            default:
                break;
        }
    }

    /**
     * Builds a CustomDialogFragment from the type and message map, attaches the listener and shows
     * it under a tag particular to the type. Types without a case, such as the progress and
     * player-setting dialogs, show nothing. A null context returns at once.
     */
    public static void showDialog(FragmentActivity context, DialogType dialogType, Map<String, ?> hashMapMessage, DialogListener dialogListener) {
        if (context == null) return;

        final FragmentManager fragmentManager = context.getSupportFragmentManager();
        CustomDialogFragment customDialogFragment;
        switch (dialogType) {
            // The tag is the name under which the fragment manager can find the dialog later.
            // Showing the same type twice adds two dialogs with the same tag.
            case DIALOG_ALERT_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_alert_message");
                break;
            case DIALOG_PAYMENT_SUCCESS:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_payment_success");
                break;
            case DIALOG_SUCCESS_POPUP:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_success_popup");
                break;
            case DIALOG_FAILURE_POPUP:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_failure_popup");
                break;
            case DIALOG_CANCEL_SUBSCRIPTION:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_cancel_subscription");
                break;
            case DIALOG_MOBILE_VERIFICATION:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_mobile_verification");
                break;
            case DIALOG_POPUP_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_pop_up_message");
                break;
            case DIALOG_INFO_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_info_message");
                break;
            case DIALOG_PLAYER_INTERACTION_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_player_interaction_message");
                break;
            case DIALOG_ITEM_PAYMENT_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_item_payment_message");
                break;
            case DIALOG_FORGET_DEVICE_SIGNOUT:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_forget_device_signout");
                break;
            case DIALOG_FORGET_DEVICE_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_forget_device_message");
                break;
            case DIALOG_FDFS_ZIP_CODE_VERIFICATION:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_fdfs_zip_code_verification");
                break;
            case DIALOG_STREAM_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_stream_message");
                break;
            case DIALOG_THEATRE_PIRACY_POLICY_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_theatre_piracy_policy_message");
                break;
            case DIALOG_THEATRE_MOBILE_LINK_VERIFICATION:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_theatre_mobile_link_verification");
                break;
            case DIALOG_THEATRE_PAYMENT_MESSAGE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_theatre_payment_message");
                break;
            case DIALOG_LEBARA_THANK_YOU:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_lebara_thank_you");
                break;
            case DIALOG_LEBARA_WELCOME:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_lebara_welcome");
                break;
            case DIALOG_LEBARA_TOLL_FREE_NO:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_lebara_toll_free_numbers");
                break;
            case DIALOG_LYCA_WEBVIEW_Dialog:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_lyca_webview_dialog");
                break;
            case DIALOG_TV_GUIDE_UPCOMING_PROGRAM:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_tv_guide_upcoming_program");
                break;
            case DIALOG_WELCOME_SCREEN_FOR_MIGRATED_USER:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_welcome_screen_for_migrated_user");
                break;
            case DIALOG_RETAIL_PACKAGE_DETAILS:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_retail_package_details");
                break;
            case DIALOG_ALT_BALAJI_RESTRICTION:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_alt_balaji_restriction");
                break;

            case DIALOG_ALT_BALAJI_TERMS:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_alt_balaji_terms");
                break;
            case DIALOG_POPUP_READ_MORE:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_read_more");
                break;
            case DIALOG_WAYS_TO_RENEW_SUBSCRIPTION:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_ways_to_renew_subscription");
                break;
            case DIALOG_TERMS_AND_CONDITION_CONSENT:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_terms_and_condition_consent");
                break;
            case DIALOG_PACKAGE_CONFIRMATION:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_package_confirmation");
                break;
            case DIALOG_PACKAGE_ACTIVATION_SUCCESS:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_package_activation_success");
                break;
            case DIALOG_FREE_TRIAL_INFO:
                customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMapMessage);
                customDialogFragment.setDialogListener(dialogListener);
                customDialogFragment.show(fragmentManager, "dialog_free_trial_info");
                break;
        }
    }

    /**
     * The only dialog that hands the fragment back, so the caller can dismiss it itself. It
     * returns null for a null context or for any type other than DIALOG_PROGRESS_MESSAGE.
     */
    public static CustomDialogFragment createDialog(FragmentActivity context, DialogType dialogType, Map<String, ?> hashMap, DialogListener onalertListener) {
        CustomDialogFragment customDialogFragment = null;
        if (context == null) return null;

        final FragmentManager fragmentManager = context.getSupportFragmentManager();
        if (dialogType == DialogType.DIALOG_PROGRESS_MESSAGE) {
            customDialogFragment = CustomDialogFragment.newInstance(dialogType, hashMap);
            customDialogFragment.setDialogListener(onalertListener);
            customDialogFragment.show(fragmentManager, "dialog_progress_message");
        }
        return customDialogFragment;
    }

    /**
     * Callback that userFavAndWatchListApi fires when the favourites or watch-list request
     * succeeds.
     */
    public interface FavouritesListner {
        void isFavouritesApiCallSuccess();
    }

    /**
     * Adds search over the browse container without calling hidePrevsFragment first, unlike the
     * other fragment navigations. Popping the back-stack entry named after SearchFragment returns
     * to the screen below.
     */
    public static void navigateToSearch(FragmentActivity context) {
        context.getSupportFragmentManager().beginTransaction()
                .add(com.evberen.firetv.R.id.main_browse_fragment, new SearchFragment())
                .addToBackStack(SearchFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /**
     * Opens the web view screen with the URL under KEY_URL, using the same fade as the other
     * activity launches.
     */
    public static void navigateToWebView(String url, FragmentActivity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(Constants.KEY_URL, url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Hides the fragment currently shown in the browse container before another is added on top.
     * Each listed type has its own hide method, with visibility passed as false. A fragment of any
     * other type, or an empty container, is left as it is.
     */
    private static void hidePrevsFragment(FragmentActivity get_activity) {
        Fragment fragment = get_activity.getSupportFragmentManager().findFragmentById(com.evberen.firetv.R.id.main_browse_fragment);
        if (fragment instanceof GridFragment) {
            ((GridFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof SectionFragment) {
            ((SectionFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof AppInAppFragment) {
            ((AppInAppFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof YuppFlixMovieDetailsFragment) {
            ((YuppFlixMovieDetailsFragment) fragment).toggleFragmentVisibility(false);
        } else if (fragment instanceof TvShowDetailsFragment) {
            ((TvShowDetailsFragment) fragment).toggleFragmentVisibility(false);
        } else if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof AltBalajiAppInAppFragment) {
            ((AltBalajiAppInAppFragment) fragment).hideShowFragment(false);
        } else if (fragment instanceof ViewPagerFragment) {
            ((ViewPagerFragment) fragment).hideShowFragment(false);
        }
    }

    public void trackCleverTapEvent(ScreenType sectionScreen) {
        switch (sectionScreen) {
            case SECTION_SCREEN:
                break;
            case YuppFLIX:
                break;
            case BESTOFCATCHUP:
                break;
        }

    }

    /**
     * True only when the device is Android TV, the session country is "MY" ignoring case, and the
     * "tm-id" preference is non-null and non-empty. The same condition is computed once for the
     * log line and again for the result.
     */
    public static boolean getTMValidID(Context context) {
        YuppLog.e("ValidTM User :: ", " TMID" + (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV
                && YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("MY") &&
                PreferenceUtils.instance(context).getStringPreference("tm-id") != null && PreferenceUtils.instance(context).getStringPreference("tm-id").length() != 0));
        return DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV
                && YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("MY") &&
                PreferenceUtils.instance(context).getStringPreference("tm-id") != null && PreferenceUtils.instance(context).getStringPreference("tm-id").length() != 0 ? true : false;
    }

    /**
     * Opens the advertised app, or its store page when the app has no launch intent, then exits the player.
     */
    public static void startNewActivity(Context context, String appPackageName, String adsUrl) {
        boolean isPackageExists = isPackageInstalled(appPackageName, context.getPackageManager());
        YuppLog.e("TAG", "App Installed :: " + isPackageExists);
        Intent i;
        // An app without a leanback launch intent is sent to the store's details page for its
        // package, through an ACTION_VIEW intent on a market URI. Otherwise adsUrl itself is
        // opened with ACTION_VIEW.
        if (context.getPackageManager().getLeanbackLaunchIntentForPackage(appPackageName) == null) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + appPackageName));
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(adsUrl));
        }
        // NEW_TASK puts the external app in its own task instead of this app's.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // exitPlayer runs after the launch attempt whether or not an activity was found. The
        // context must be a PlayerActivity for that final cast to succeed.
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        ((PlayerActivity) context).exitPlayer();
    }

    /**
     * getPackageGids throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private static boolean isPackageInstalled(String appPackageName, PackageManager packageManager) {
        try {
            packageManager.getPackageGids(appPackageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An exact, case-sensitive comparison of Build.BRAND with a fixed brand string.
     */
    public static boolean isOneplusTV() {
        return "Oneplus".equals(Build.BRAND);
    }


    /**
     * The content ID sent with the detail-screen analytics event in performItemClickNavigation. It
     * is static, so branches that do not set it send the value left by an earlier call.
     */
    private static String ID;

    /**
     * Broadcasts a playback history entry to a fixed launcher package, with this app's package
     * name as an extra. It does so only for an ExoPlayerFragmentNew whose player object is
     * non-null; any other fragment sends nothing. The item ID, title, category, duration,
     * position, deep-link URI and poster are read from the player object.
     */
    public static void addHistory(Context context, Fragment fragment) {

        Intent intent = new Intent();
        intent.setPackage("com.oneplus.tv.launcher");
        intent.setAction("com.oneplus.tv.action.USER_DATA_INTERACTION");
        intent.putExtra("launch_mode", 0);
        intent.putExtra("package_name", "com.evberen.androidtv");
        intent.putExtra("sub_action", "add_history");
        intent.putExtra("cp", "EvbeRen");

        if (fragment instanceof ExoPlayerFragmentNew) {

            if (((ExoPlayerFragmentNew) fragment).playerobject == null) {
                return;
            }

            int playItemId = PlayerUtils.getPlayItemId(((ExoPlayerFragmentNew) fragment).playerobject);

            intent.putExtra("media_id", Integer.toString(playItemId));

            String playerShowName = PlayerUtils.getPlayerShowName(((ExoPlayerFragmentNew) fragment).playerobject);
            intent.putExtra("media_title", playerShowName);

            long i = ((ExoPlayerFragmentNew) fragment).playercurrentposition / 1000 / 60;
            long j = (((ExoPlayerFragmentNew) fragment).playercurrentposition / 1000) % 60;
            long k = ((ExoPlayerFragmentNew) fragment).playerduration;
            // Duration and position are sent as the player's raw values. For example, a position
            // of 125000 is sent as 125000, not converted to minutes and seconds.
            long l = (((ExoPlayerFragmentNew) fragment).playercurrentposition);

            intent.putExtra("duration", k);
            intent.putExtra("position", l);
            categoryType = CTAnalyticsUtils.getDeepLinkContentType(((ExoPlayerFragmentNew) fragment).playerobject);
            intent.putExtra("category", categoryType);


            contentCode = PlayerUtils.getPlayerContentCode(((ExoPlayerFragmentNew) fragment).playerobject);

            // The deep-link path is chosen by the first substring found in the category, in the
            // order live, catchup, tvshows, movie, episodes. For example, "livetv" gives the live
            // play path. Each path ends with the content code, as code or id.
            if (categoryType != null) {
                intentUri = null;

                packageName = "http://com.evberen.androidtv";
                if (categoryType.contains("live")) {

                    intentUri = packageName + "/live/play?partner_id=20&code=" + contentCode;

                } else if (categoryType.contains("catchup")) {

                    intentUri = packageName + "/catchup/play?partner_id=20&id=" + contentCode;

                } else if (categoryType.contains("tvshows")) {

                    intentUri = packageName + "/tvshow/details?partner_id=20&code=" + contentCode;

                } else if (categoryType.contains("movie")) {

                    intentUri = packageName + "/movie/details?partner_id=20&code=" + contentCode;

                } else if (categoryType.contains("episodes")) {
                    intentUri = packageName + "/episode/play?partner_id=20&id=" + contentCode;
                }
                // TV show and episode categories also send the play item ID as the episode and a
                // fixed season of 1.
                if (categoryType.contains("tvshows") || categoryType.contains("episodes")) {
                    intent.putExtra("episode", playItemId);
                    intent.putExtra("season", 1);
                }
            }

            intent.putExtra("intent_uri", intentUri);

            // Movies send the content image as the vertical poster. Everything else sends it as
            // the horizontal poster. The other orientation is an empty string.
            if (categoryType != null && categoryType.contains("movie")) {
                intent.putExtra("poster_ver", PlayerUtils.getContentImageURL(((ExoPlayerFragmentNew) fragment).playerobject));
                intent.putExtra("poster_hor", "");
            } else {
                intent.putExtra("poster_hor", PlayerUtils.getContentImageURL(((ExoPlayerFragmentNew) fragment).playerobject));
                intent.putExtra("poster_ver", "");
            }

            YuppLog.e(TAG, "#APP_REC#onBackPressed : intent + " + intent.getExtras().toString());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Walks the partner list for entries whose code is contained in channelCode. For example,
     * channel "abc_news" matches partner code "abc". The first match flagged with
     * getDisplayPlayerLogo() == 1 loads its transparent logo without caching and makes the view
     * visible. A match without the flag hides the view, but the loop goes on. A null or empty list
     * leaves the view untouched.
     */
    public static void displayPartnerLogoInPlayer(String channelCode, List<AppConfig.ContentPartner> contentPartnerList, Context context, ImageView imageView) {

        if (contentPartnerList != null && contentPartnerList.size() > 0) {
            for (int i = 0; i < contentPartnerList.size(); i++) {
                if (channelCode.contains(contentPartnerList.get(i).getCode())) {

                    if (contentPartnerList.get(i).getDisplayPlayerLogo() == 1) {

                        Glide.with(context).load(contentPartnerList.get(i).getTransparentImageUrl()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                        imageView.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the content partner logo whose code contains the given code, or hides the image view.
     */
    public static ImageView setPartnerLogo(Context context, ImageView imageView, String code, boolean transparent) {

        List<AppConfig.ContentPartner> contentPartnerList = YuppTVSDK.getInstance().getPreferenceManager().getContentPartnerList();

        if (contentPartnerList != null && contentPartnerList.size() > 0) {
            for (int i = 0, size = contentPartnerList.size(); i < size; i++) {

                // The test runs the other way from displayPartnerLogoInPlayer: the partner code
                // must contain the given code. Each non-matching entry before a match hides the
                // view. A null code matches nothing, so the view ends up hidden.
                if (code != null && contentPartnerList.get(i) != null && contentPartnerList.get(i).getCode().contains(code)) {
                    String imageUrl = transparent ? contentPartnerList.get(i).getTransparentImageUrl() : contentPartnerList.get(i).getImageUrl();
                    Glide.with(context).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                    return imageView;
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        return imageView;
    }

    /**
     * Sends a favourites or watch-list request for the given action, ID and code. On success it
     * calls the listener and logs the response. On failure it builds a popup message map and shows
     * the session-expired dialog when the error code is SESSION_EXPIRED; for any other error it
     * shows a toast.
     */
    public static void userFavAndWatchListApi(Context context, String action, long id, String code, FavouritesListner favouritesListner) {
        YuppTVSDK.getInstance().getUserManager().userFavouritesandWatchList(action, id, code, new UserManager.UserCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                favouritesListner.isFavouritesApiCallSuccess();
                YuppLog.e(TAG, "user Fav onSuccess :: " + jsonObject.toString());
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                HashMap<String, String> bundle = new HashMap<>();
                bundle.put("dialog_key_message", error.getMessage());
                bundle.put("dialog_key_action_label", context.getString(com.evberen.firetv.R.string.action_okay));
                // The session-expired path casts the context to FragmentActivity, so a context of
                // any other kind throws here.
                if (error.getCode() == Constants.SESSION_EXPIRED) {
                    NavigationUtils.showSessionExpireDialog((FragmentActivity) context, bundle, false);
                } else
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();

                YuppLog.e(TAG, "user Fav onFailure :: " + error.getMessage());
            }

        });
    }

    /**
     * Writes "key : value" to the Crashlytics log. If that throws, it sets a custom key with a
     * no-data marker instead. It then attaches the logged-in user's details through
     * userFirebaseCustomEvents, and if reading the user throws, the key is marked as a
     * non-logged-in user.
     */
    public static void fireBaseEventLogs(String keys, String value) {

        YuppLog.d("FireBaseLogs", "key :: " + keys + "::: value :: " + value);
        try {
            FirebaseCrashlytics.getInstance().log(keys + " : " + value);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().setCustomKey(keys, "No Data Found");
        }

        try {
            if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                User mUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                YuppLog.d("FireBaseLogs", "getUserId :: " + mUser.getUserId());
                userFirebaseCustomEvents(mUser);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().setCustomKey(keys, "Non LoggedIn User ");
        }
    }

    /**
     * Records the user's mobile, email and session country in one custom key. The subscribed packs
     * go in a second key only when they are present and non-empty. Any exception is printed and
     * ignored.
     */
    public static void userFirebaseCustomEvents(User mUser) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("PhoneNumber", mUser.getMobile() + " , Email Id :  " + mUser.getEmail() + " ,  Country : " + YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode());
            if (mUser.getSubscription() != null) {
                if (mUser.getSubscription().getSubscribedPacks() != null) {
                    if (mUser.getSubscription().getSubscribedPacks().length() != 0) {
                        FirebaseCrashlytics.getInstance().setCustomKey("subscribedPacks : ", mUser.getSubscription().getSubscribedPacks());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 24 (N) the HTML is parsed with the compact mode flag. Older releases use the
     * single-argument fromHtml, the only form they have.
     */
    public static void setHTMLText(TextView textView, String facts) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(facts, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(facts));
        }
    }

    public static String encryptDecryptData(String text, boolean encrypt, Context context, int messageDigestType) {
        return null;
    }

    /**
     * Returns false without calling getInstance when sInstance is null. Otherwise it checks
     * whether the session country code contains "IN". An exact "IN" matches, as does any longer
     * code containing those letters.
     */
    public static boolean isIndia() {
        if (YuppTVSDK.sInstance == null) return false;
        return YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager()!=null &&
                YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode() != null
                && YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().contains("IN");
    }

    /**
     * Runs only when the current country is eligible. The TV provider's channel data and the
     * cached channel lists are cleared, and the page size is reset to 0. Pending EPG sync requests
     * are then cancelled before a fresh fetch starts at page size 0.
     */
    public static void callEpgSyncApiCall(Context context) {
        if (isCurrentCountryEligible(context)) {
            TvContractUtils.deleteChannelData(context);
            if (RichFeedUtil.allChannelsList != null)
                if (RichFeedUtil.allChannelsList.getChannels() != null)
                    RichFeedUtil.allChannelsList.getChannels().clear();
            RichFeedUtil.allChannelsList = null;
            RichFeedUtil.currentChannelList = null;
            RichFeedUtil.pazeSize = 0;
            EpgSyncJobService.cancelAllSyncRequests(context);
            EpgDataApiCall.isNewApiCall(RichFeedUtil.pazeSize, context);
        }
    }

    /**
     * Splits the configured country list on commas and compares each entry, ignoring case, with
     * the location country code. For example, list "AA,BB" with location "bb" gives true. Entries
     * are not trimmed, so " BB" would not match "BB". An empty list gives false.
     */
    public static boolean isConfigCountryCode() {
        YuppTVSDK yuppTVSDK = YuppTVSDK.getInstance();
        String allIntegratedOSCountry = yuppTVSDK.getPreferenceManager().getConfigurationData().getFireTVLiveTVIntegrationCountries();
        if (allIntegratedOSCountry.length() != 0) {
            for (String mCountryCode : allIntegratedOSCountry.split(",")) {
                YuppLog.d(TAG, mCountryCode);
                if (yuppTVSDK.getPreferenceManager() != null && yuppTVSDK.getPreferenceManager().getLocationInfo() != null && yuppTVSDK.getPreferenceManager().getLocationInfo().getCountryCode() != null && yuppTVSDK.getPreferenceManager().getLocationInfo().getCountryCode().equalsIgnoreCase(mCountryCode)) {
                    YuppLog.e(TAG, " isConfigCountryCode " + true);
                    return true;
                }
            }
        }
        YuppLog.e(TAG, " isConfigCountryCode " + false);
        return false;
    }

    /**
     * When the SDK has no instance yet, it calls init and evaluates isConfigCountryCode right
     * after init returns, without waiting for the callback. With an existing instance it checks
     * only when configuration data is present. A missing configuration or any exception gives
     * false.
     */
    public static boolean isCurrentCountryEligible(Context context) {
        try {
            if (YuppTVSDK.sInstance == null) {
                YuppTVSDK.init(context, DeviceConfiguration.DEVICE_ID, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        YuppLog.e(TAG, "init onsuccess");
                        YuppLog.e(TAG, "init onsuccess*****");
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error mError) {
                        YuppLog.e(TAG, "init onFailure");
                    }
                });
                return isConfigCountryCode();
            } else if (YuppTVSDK.getInstance() != null) {
                YuppLog.e(TAG, "init else");
                YuppTVSDK evbeRenSDKInstance = YuppTVSDK.getInstance();
                if (evbeRenSDKInstance != null) {
                    if (evbeRenSDKInstance.getPreferenceManager().getConfigurationData() != null) {
                        return isConfigCountryCode();
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

}
