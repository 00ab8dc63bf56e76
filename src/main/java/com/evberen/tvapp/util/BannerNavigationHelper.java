/*
 * Turns a banner or deep-link URL into an in-app screen by splitting the URL path on "/" and
 * matching its segments against fixed keywords such as channels, tvshows, minitheatre, movies,
 * sections and genre. The entry points set the analytics source, and one overload also sets the
 * static listener. They then hand the URL to one of two parallel dispatchers:
 * navigateBasedOnPathURL opens targets through item-click navigation, and Deeplink through
 * recommendation navigation. Many branches first fetch the entity from the SDK media manager and
 * navigate only in the asynchronous callback. Most branches end by calling
 * onBannerParsingCompleted on the shared listener, either directly or from that callback, whether
 * or not anything was opened.
 */
package com.evberen.tvapp.util;

import android.net.Uri;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.NavigationType;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.SectionMetaData;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.WrapperDetailResponse;
import com.evberen.yupptvsdk.model.menu.Menu;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

/**
 * Used as a lazily created singleton. The parsed path and the analytics source live in instance
 * fields and the listener lives in a static field, so every call shares and overwrites them.
 */
public class BannerNavigationHelper {

    /**
     * Set on the first getInstance call and never cleared afterwards.
     */
    private static BannerNavigationHelper mInstance;
    /**
     * Segments of the most recently parsed path. Each navigation call assigns a new array here, so
     * a callback that needs the segments of its own request keeps the old reference in a local
     * variable.
     */
    private String[] pathMap;
    private static String TAG = "com.evberen.tvapp.util.BannerNavigationHelper";
    /**
     * Static, so one listener is shared by all callers and is replaced only by the four-argument
     * processUrl. Callbacks read it when they fire, so a listener registered later also receives
     * completions of requests started earlier.
     */
    private static BannerNavigationListener mBannerNavigationListener;
    /**
     * Passed to every navigation call. The entry points set it to the deep-link or banner source
     * and Deeplink leaves it unchanged. Callbacks read it when the response arrives, not when the
     * request is sent.
     */
    private String source = "";

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static BannerNavigationHelper getInstance() {
        if (mInstance == null)
            mInstance = new BannerNavigationHelper();
        return mInstance;
    }

    /**
     * Banner entry point that keeps whatever listener is currently registered. The source depends
     * only on isFromDeeplink, and the banner supplies the target URL, the title and, for TV show
     * paths, its target id.
     */
    void processUrl(FragmentActivity context, Banner mBanner, boolean isFromDeeplink) throws
            MalformedURLException {
        mBannerNavigationListener = mBannerNavigationListener;
        if (isFromDeeplink)
            source = AnalyticsUtils.SCREEN_SOURCE_DEEP_LINK;
        else
            source = AnalyticsUtils.SCREEN_SOURCE_BANNER;

        navigateBasedOnPathURL(context, mBanner.getTargetParams().getUrl(), mBanner.getTitle(), mBanner
        );
    }

    /**
     * Same as the three-argument form, but it first replaces the shared static listener, so
     * completion of this navigation and of later ones goes to listener until another registration.
     */
    void processUrl(FragmentActivity context, Banner mBanner, boolean isFromDeeplink, BannerNavigationListener listener)
            throws
            MalformedURLException {
        BannerNavigationHelper.mBannerNavigationListener = listener;
        if (isFromDeeplink)
            source = AnalyticsUtils.SCREEN_SOURCE_DEEP_LINK;
        else
            source = AnalyticsUtils.SCREEN_SOURCE_BANNER;

        navigateBasedOnPathURL(context, mBanner.getTargetParams().getUrl(), mBanner.getTitle(), mBanner
        );
    }


    /**
     * External deep-link entry point. There is no banner, so TV show targets get no id and an
     * empty name.
     */
    public void scopeLauncherDeepLinkNavigation(FragmentActivity mContext, String targetUrl) {
        YuppLog.e(TAG, "#scopeLauncherDeepLinkNavigation#url :: " + targetUrl);
        source = AnalyticsUtils.SCREEN_SOURCE_DEEP_LINK;
        navigateBasedOnPathURL(mContext, targetUrl, "", null);
    }

    /**
     * Dispatches on the number of path segments and on their keywords, starting at index 1 because
     * a path beginning with "/" leaves segment 0 empty; for example, "/tvshows/abc" becomes ["",
     * "tvshows", "abc"]. The checks run in order, so "/channels/genre/x" opens section x rather
     * than a channel.
     */
    private void navigateBasedOnPathURL(FragmentActivity mContext, String targetUrl, String title, Banner mBanner) {

        String path = Uri.parse(targetUrl).getPath();
        YuppLog.e(TAG, "Path:" + path);
        pathMap = getPathMap(path);

        // An empty array comes from a path made only of slashes; for example, "/" splits to [].
        // Nothing is opened, but completion is still signalled.
        if (pathMap == null || pathMap.length <= 0) {
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
            return;
        }

        YuppLog.e(TAG, "pathMap.length :: " + pathMap.length);
        // A single segment comes from a path with no slash at all, such as "home", or from an
        // empty path. Nothing is opened.
        if (pathMap.length == 1) {
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
            return;
        }
        // Two segments, such as "/live" giving ["", "live"], name a top-level menu by its code.
        if (pathMap.length == 2) {

            Menu menu = new Menu();
            // minitheatre maps to the movies menu code, while the title set below keeps the raw
            // segment.
            if (pathMap[1].equalsIgnoreCase("minitheatre")) {
                menu.setCode("movies");
            } else if (pathMap[1].equalsIgnoreCase("allpackages.aspx")) {
                // The package screen always gets the banner source, even when this call started
                // from a deep link.
                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(AnalyticsUtils.SCREEN_SOURCE_BANNER);
                NavigationUtils.navigateToPackages(mContext, AnalyticsUtils.SCREEN_SOURCE_BANNER);
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
                return;
            } else {
                menu.setCode(pathMap[1]);
            }
            menu.setTitle(pathMap[1]);

            NavigationUtils.performItemClickNavigation(mContext, menu, source, null);
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
            return;
        }
        // From here the path has at least three segments, so pathMap[2] exists. For example,
        // "/sections/123" hands 123 to navigateSectionViewAll, which signals completion itself.
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("sections")) {
            navigateSectionViewAll(mContext, pathMap[2]);
            return;
        }
        // The genre keyword is checked at position 2 whatever segment 1 holds, so
        // "/movies/genre/drama" uses drama as the section id.
        if (pathMap[2] != null && pathMap.length > 3 && pathMap[2].equalsIgnoreCase("genre")) {
            navigateSectionViewAll(mContext, pathMap[3]);
            return;
        }
        // Channel paths with three, four, or seven or more segments look the channel up by the
        // code in segment 2. Exactly five or six segments address a programme on that channel.
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("channels")) {
            final String[] requestPathMap = pathMap;
            if (pathMap.length != 5 && pathMap.length != 6) {
                // The request is asynchronous, so navigation and completion happen only in the
                // callback.
                YuppTVSDK.getInstance().getMediaManager().getEntityDetail("channel", pathMap[2], "code", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                    @Override
                    public void onSuccess(WrapperDetailResponse responseObject) {
                        // A response whose details are not a Channel opens nothing, but completion
                        // is still signalled below.
                        if (responseObject.getDetails() instanceof Channel) {
                            Channel channel = (Channel) responseObject.getDetails();
                            // The callback reads the path captured when the request was made, so
                            // a navigation started in the meantime does not affect it.
                            if (requestPathMap.length == 4) {
                                // For example, "/channels/abc/live" has four segments ending in
                                // live, so the channel opens for live playback. A fourth segment
                                // other than live, movies or programs opens nothing.
                                if (requestPathMap[3] != null && requestPathMap[3].equalsIgnoreCase("live")) {
                                    channel.setAction("play");
                                    channel.setStreamType("live");
                                    NavigationUtils.performItemClickNavigation(mContext, responseObject.getDetails(), source, null);
                                } else if (requestPathMap[3] != null && requestPathMap[3].equalsIgnoreCase("movies")) {
                                    channel.setAction(NavigationType.DETAILS.getValue());
                                    NavigationUtils.performItemClickNavigation(mContext, responseObject.getDetails(), source, null);
                                } else if (requestPathMap[3] != null && requestPathMap[3].equalsIgnoreCase("programs")) {
                                    channel.setAction(NavigationType.DETAILS.getValue());
                                    NavigationUtils.performItemClickNavigation(mContext, responseObject.getDetails(), source, null);
                                }
                            } else {
                                // Three segments, or seven or more, open the channel details.
                                channel.setAction(NavigationType.DETAILS.getValue());
                                NavigationUtils.performItemClickNavigation(mContext, responseObject.getDetails(), source, null);
                            }
                        }
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }
                });
            } else {
                // For "/channels/abc/x/latest", segment 4 is latest, so the latest EPG episode is
                // requested with segments 3 and 2 passed in that order. Any other segment 4, as in
                // "/channels/abc/programs/987", is looked up as an EPG id. In a six-segment path,
                // segment 5 is not used.
                if (pathMap[4] != null) {
                    if (pathMap[4].equalsIgnoreCase("latest")) {
                        YuppTVSDK.getInstance().getMediaManager().getEpisodeDetail("epg", pathMap[3], pathMap[2], "", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                            @Override
                            public void onSuccess(WrapperDetailResponse responseObject) {
                                NavigationUtils.performItemClickNavigation(mContext, responseObject.getDetails(), source, null);
                                if (mBannerNavigationListener != null)
                                    mBannerNavigationListener.onBannerParsingCompleted();
                            }

                            @Override
                            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                if (mBannerNavigationListener != null)
                                    mBannerNavigationListener.onBannerParsingCompleted();
                            }
                        });
                    } else {
                        // getEntityForNavigation opens the fetched EPG entry, signals completion,
                        // and shows the failure popup if the lookup fails.
                        getEntityForNavigation(mContext, "epg", pathMap[4], "id");
                    }
                }
            }
            // Every channel path returns here, so none of the later keyword checks run for it.
            return;
        }
        // Completion is signalled by getEntityForNavigation once the request finishes.
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("minitheatre")) {
            // For example, "/minitheatre/xyz" fetches the fdfs entity whose code is xyz.
            getEntityForNavigation(mContext, "fdfs", pathMap[2], "code");
            return;
        }
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("tvshows")) {
            // TV show paths: five segments request an episode, passing segments 4, 3 and 2 in that
            // order. Four segments open the show coded by segment 3, and three segments, or six or
            // more, use segment 2.
            if (pathMap.length == 5) {
                YuppTVSDK.getInstance().getMediaManager().getEpisodeDetail("episode", pathMap[4], pathMap[3], pathMap[2], new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                    @Override
                    public void onSuccess(WrapperDetailResponse responseObject) {
                        NavigationUtils.performItemClickNavigation(mContext, responseObject.getDetails(), source, null);
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }
                });
            } else if (pathMap.length == 4) {
                // The show is built locally rather than fetched, so navigation and completion
                // happen synchronously in this call.
                TVShow mTVShow = new TVShow();
                mTVShow.setCode(pathMap[3]);
                mTVShow.setName(title);
                if (mBanner != null) {
                    // The banner's target id must be a decimal integer; otherwise parseInt throws
                    // and neither navigation nor completion happens.
                    mTVShow.setId(Integer.parseInt(mBanner.getTargetParams().getId()));
                }
                mTVShow.setAction(NavigationType.DETAILS.getValue());
                NavigationUtils.performItemClickNavigation(mContext, mTVShow, source, null);
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            } else {
                TVShow mTVShow = new TVShow();
                mTVShow.setCode(pathMap[2]);
                mTVShow.setName(title);
                if (mBanner != null) {
                    mTVShow.setId(Integer.parseInt(mBanner.getTargetParams().getId()));
                }
                mTVShow.setAction(NavigationType.DETAILS.getValue());
                NavigationUtils.performItemClickNavigation(mContext, mTVShow, source, null);
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            }
        } else if (pathMap[1] != null && pathMap.length >= 3 && (pathMap[1].equalsIgnoreCase("movies") || pathMap[1].equalsIgnoreCase("movie"))) {
            if (pathMap.length > 3)
                getEntityForNavigation(mContext, "movie", pathMap[3], "code");
            else
                getEntityForNavigation(mContext, "movie", pathMap[2], "code");
        } else {
            // Unrecognised keywords, such as "/news/x", open nothing but still signal completion,
            // so a waiting caller is released.
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
        }
    }


    /**
     * Mirrors navigateBasedOnPathURL branch for branch, with three differences. It opens targets
     * through performRecommendationNavigation, it titles a two-segment menu with the title
     * argument, and it fetches entities through getEntityForNavigation_deeplink, which also
     * records an EPG day offset. It changes neither source nor listener, so it reports under
     * whatever source the last entry point set.
     */
    public void Deeplink(FragmentActivity mContext, String targetUrl, String title, Banner mBanner) {

        String path = Uri.parse(targetUrl).getPath();
        YuppLog.e(TAG, "Path:" + path);
        // Overwrites the same shared pathMap that navigateBasedOnPathURL uses.
        pathMap = getPathMap(path);

        if (pathMap == null || pathMap.length <= 0) {
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
            return;
        }
        YuppLog.e(TAG, "pathMap.length :: " + pathMap.length);
        if (pathMap.length == 1) {
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
            return;
        }
        if (pathMap.length == 2) {

            Menu menu = new Menu();
            if (pathMap[1].equalsIgnoreCase("minitheatre")) {
                menu.setCode("movies");
            } else if (pathMap[1].equalsIgnoreCase("allpackages.aspx")) {
                // As in the banner dispatcher, the package screen gets the banner source
                // regardless of source.
                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource(AnalyticsUtils.SCREEN_SOURCE_BANNER);
                NavigationUtils.navigateToPackages(mContext, AnalyticsUtils.SCREEN_SOURCE_BANNER);
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
                return;
            } else {
                menu.setCode(pathMap[1]);
            }
            // Unlike the banner dispatcher, the menu title comes from the caller rather than from
            // the path segment.
            menu.setTitle(title);

            NavigationUtils.performRecommendationNavigation(mContext, menu, source, null);
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
            return;
        }
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("sections")) {
            navigateSectionViewAll(mContext, pathMap[2]);
            return;
        }
        if (pathMap[2] != null && pathMap.length > 3 && pathMap[2].equalsIgnoreCase("genre")) {
            navigateSectionViewAll(mContext, pathMap[3]);
            return;
        }
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("channels")) {
            // Local reference to this request's segments, read by the callback below once the
            // response arrives.
            final String[] requestPathMap = pathMap;
            if (pathMap.length != 5 && pathMap.length != 6) {
                YuppTVSDK.getInstance().getMediaManager().getEntityDetail("channel", pathMap[2], "code", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                    @Override
                    public void onSuccess(WrapperDetailResponse responseObject) {
                        // A non-Channel response opens nothing but still signals completion.
                        if (responseObject.getDetails() instanceof Channel) {
                            Channel channel = (Channel) responseObject.getDetails();
                            if (requestPathMap.length == 4) {
                                if (requestPathMap[3] != null && requestPathMap[3].equalsIgnoreCase("live")) {
                                    channel.setAction("play");
                                    channel.setStreamType("live");
                                    NavigationUtils.performRecommendationNavigation(mContext, responseObject.getDetails(), source, null);
                                } else if (requestPathMap[3] != null && requestPathMap[3].equalsIgnoreCase("movies")) {
                                    channel.setAction(NavigationType.DETAILS.getValue());
                                    NavigationUtils.performRecommendationNavigation(mContext, responseObject.getDetails(), source, null);
                                } else if (requestPathMap[3] != null && requestPathMap[3].equalsIgnoreCase("programs")) {
                                    channel.setAction(NavigationType.DETAILS.getValue());
                                    NavigationUtils.performRecommendationNavigation(mContext, responseObject.getDetails(), source, null);
                                }
                            } else {
                                channel.setAction(NavigationType.DETAILS.getValue());
                                NavigationUtils.performRecommendationNavigation(mContext, responseObject.getDetails(), source, null);
                            }
                        }
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }
                });
            } else {
                // Same five-or-six segment split as the banner dispatcher: latest fetches the
                // latest EPG episode, and anything else fetches an EPG entry by id.
                if (pathMap[4] != null) {
                    if (pathMap[4].equalsIgnoreCase("latest")) {
                        YuppTVSDK.getInstance().getMediaManager().getEpisodeDetail("epg", pathMap[3], pathMap[2], "", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                            @Override
                            public void onSuccess(WrapperDetailResponse responseObject) {
                                NavigationUtils.performRecommendationNavigation(mContext, responseObject.getDetails(), source, null);
                                if (mBannerNavigationListener != null)
                                    mBannerNavigationListener.onBannerParsingCompleted();
                            }

                            @Override
                            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                if (mBannerNavigationListener != null)
                                    mBannerNavigationListener.onBannerParsingCompleted();
                            }
                        });
                    } else {
                        // Besides navigating, the deeplink variant sets NavigationUtils.dayCode
                        // from the returned EPG entry.
                        getEntityForNavigation_deeplink(mContext, "epg", pathMap[4], "id");
                    }
                }
            }
            return;
        }
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("minitheatre")) {
            // For example, "/minitheatre/xyz" fetches the fdfs entity with code xyz through the
            // deeplink variant.
            getEntityForNavigation_deeplink(mContext, "fdfs", pathMap[2], "code");
            return;
        }
        if (pathMap[1] != null && pathMap.length > 2 && pathMap[1].equalsIgnoreCase("tvshows")) {
            // Same segment rules as the banner dispatcher: five segments fetch an episode, and
            // otherwise the show is built locally from segment 3 or 2.
            if (pathMap.length == 5) {
                YuppTVSDK.getInstance().getMediaManager().getEpisodeDetail("episode", pathMap[4], pathMap[3], pathMap[2], new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                    @Override
                    public void onSuccess(WrapperDetailResponse responseObject) {
                        NavigationUtils.performRecommendationNavigation(mContext, responseObject.getDetails(), source, null);
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (mBannerNavigationListener != null)
                            mBannerNavigationListener.onBannerParsingCompleted();
                    }
                });
            } else if (pathMap.length == 4) {
                TVShow mTVShow = new TVShow();
                mTVShow.setCode(pathMap[3]);
                mTVShow.setName(title);
                if (mBanner != null) {
                    // Requires a decimal integer target id whenever a banner is given.
                    mTVShow.setId(Integer.parseInt(mBanner.getTargetParams().getId()));
                }
                mTVShow.setAction(NavigationType.DETAILS.getValue());
                NavigationUtils.performRecommendationNavigation(mContext, mTVShow, source, null);
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            } else {
                TVShow mTVShow = new TVShow();
                mTVShow.setCode(pathMap[2]);
                mTVShow.setName(title);
                if (mBanner != null) {
                    mTVShow.setId(Integer.parseInt(mBanner.getTargetParams().getId()));
                }
                mTVShow.setAction(NavigationType.DETAILS.getValue());
                NavigationUtils.performRecommendationNavigation(mContext, mTVShow, source, null);
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            }
        } else if (pathMap[1] != null && pathMap.length >= 3 && (pathMap[1].equalsIgnoreCase("movies") || pathMap[1].equalsIgnoreCase("movie"))) {
            // Four or more segments take the movie code from segment 3, and three segments take it
            // from segment 2.
            if (pathMap.length > 3)
                getEntityForNavigation_deeplink(mContext, "movie", pathMap[3], "code");
            else
                getEntityForNavigation_deeplink(mContext, "movie", pathMap[2], "code");
        } else {
            // No keyword matched, so only completion is signalled.
            if (mBannerNavigationListener != null)
                mBannerNavigationListener.onBannerParsingCompleted();
        }
    }


    /**
     * Completion is signalled once the section metadata request finishes. The response itself is
     * not passed on.
     */
    private static void navigateSectionViewAll(FragmentActivity mContext, String sectionId) {
        // Static, and it uses only the static listener, not pathMap or source.
        YuppTVSDK.getInstance().getMediaManager().getSingleSectionMetaData(sectionId, new MediaCatalogManager.MediaCatalogCallback<SectionMetaData>() {
            @Override
            public void onSuccess(SectionMetaData responseObject) {
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            }
        });
    }

    /**
     * Fetches one entity by type, value and key name; for example, type movie with key code and
     * the value from the path. It passes the returned details unchanged to item-click navigation,
     * then signals completion.
     */
    private void getEntityForNavigation(FragmentActivity mContext, String type, String pathId, String key) {
        YuppTVSDK.getInstance().getMediaManager().getEntityDetail(type, pathId, key, new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
            @Override
            public void onSuccess(WrapperDetailResponse responseObject) {
                NavigationUtils.performItemClickNavigation(mContext, responseObject.getDetails(), source, null);
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                // On failure completion is signalled and the popup is shown.
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
                YuppLog.d(TAG, "#APP_REC#getEntityForNavigation#onFailure" + error.getMessage());
                // The popup receives the error message under dialog_key_message. Pressing its
                // button goes to the home screen, and dismissing it does nothing more.
                HashMap mPopupMessage = new HashMap<>();
                mPopupMessage.put("dialog_key_message", error.getMessage());
                NavigationUtils.showDialog(mContext, DialogType.DIALOG_FAILURE_POPUP, mPopupMessage, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        NavigationUtils.navigateToHome(mContext);
                    }

                    @Override
                    public void onDismiss() {
                    }

                });
            }
        });
    }


    /**
     * Deep-link counterpart of getEntityForNavigation. It navigates through
     * performRecommendationNavigation and stores an EPG day offset first, and its failure handling
     * matches the banner version.
     */
    private void getEntityForNavigation_deeplink(FragmentActivity mContext, String type, String pathId, String key) {
        YuppTVSDK.getInstance().getMediaManager().getEntityDetail(type, pathId, key, new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
            @Override
            public void onSuccess(WrapperDetailResponse responseObject) {


                // Non-EPG details fall back to a day offset of "0"
                try {
                    // The cast throws for any non-EPG result, such as a movie, and the catch also
                    // covers missing details. dayCode is assigned before the navigation call
                    // below, so it already holds this response's value during that call.
                    EPG epg = (EPG) responseObject.getDetails();
                    YuppLog.e("dayoffset :: ", "+++" + epg.getDayoffser());
                    NavigationUtils.dayCode = String.valueOf(epg.getDayoffser());
                } catch (Exception ex) {
                    NavigationUtils.dayCode = "0";
                }
                NavigationUtils.performRecommendationNavigation(mContext, responseObject.getDetails(), source, null);


                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                // Completion is signalled before the failure popup is built and shown.
                if (mBannerNavigationListener != null)
                    mBannerNavigationListener.onBannerParsingCompleted();
                YuppLog.d(TAG, "#APP_REC#getEntityForNavigation#onFailure" + error.getMessage());
                HashMap mPopupMessage = new HashMap<>();
                mPopupMessage.put("dialog_key_message", error.getMessage());
                NavigationUtils.showDialog(mContext, DialogType.DIALOG_FAILURE_POPUP, mPopupMessage, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        NavigationUtils.navigateToHome(mContext);
                    }

                    @Override
                    public void onDismiss() {
                    }

                });
            }
        });
    }

    /**
     * Returns the index of the first home menu whose code matches page, ignoring case, with
     * minitheatre treated as movies. No match gives 0, which is the same as a match on the first
     * tab. For example, with menus [home, movies, tv], page minitheatre gives 1. Both page and the
     * stored home menu list must be non-null.
     */
    private int getCurrentPagePosition(String page) {
        List<Menu> homeMenuList = YuppTVSDK.getInstance().getPreferenceManager().getHomeMenu();
        int tabPosition = 0;
        if (page.equalsIgnoreCase("minitheatre")) {
            page = "movies";
        }
        for (int i = 0; i < homeMenuList.size(); i++) {
            if (homeMenuList.get(i).getCode().equalsIgnoreCase(page)) {
                tabPosition = i;
                break;
            }
        }
        return tabPosition;
    }

    /**
     * String.split drops trailing empty strings but keeps the leading one. So "/tvshows/abc/"
     * gives ["", "tvshows", "abc"], "/a//b" gives ["", "a", "", "b"], and "/" gives an empty
     * array.
     */
    private static String[] getPathMap(String path) {
        return path.split("/");
    }

    /**
     * Single callback marking the end of a navigation attempt. It is called after success, after
     * failure and when nothing matches, and it carries no result.
     */
    public interface BannerNavigationListener {
        void onBannerParsingCompleted();
    }

}
