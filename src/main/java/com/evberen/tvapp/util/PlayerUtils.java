/*
 * Turns the app's content models (channels, programme guide entries, movies, episodes, search
 * results, resume and favourite entries) into stream requests on the YuppTVSDK media and status
 * managers, and reports each outcome through a StatusListener. The listener usually gets an art
 * URL first and then one asynchronous response, which is either a stream object, a list or an
 * Error. Wrapper items are first looked up as entity details, and the details are fed back into
 * getStreamResponse. Around this sit helpers for display text and player type, ad URL templating,
 * storing the advertising ID in preferences and reading it back, and the preview-limit dialogs.
 * The static fields isFav, sourceObj and channelCode are shared by every call and keep only the
 * value from the latest callback.
 */
package com.evberen.tvapp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evberen.firetv.R;
import com.evberen.tvapp.data.db_helper.DatabaseHandler;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ContentType;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ChannelEPGResponse;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TrailerInfo;
import com.evberen.yupptvsdk.model.WrapperDetailResponse;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.stream.AdDetails;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.stream.SeekInfo;
import com.evberen.yupptvsdk.model.stream.StreamKeyResponse;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static except getAdvertisingId, which needs an instance. Most helpers take a
 * plain Object and branch on its runtime type, so a type that is not listed falls through to an
 * empty string, null, -1 or no callback at all.
 */
public class PlayerUtils {

    /**
     * Player kinds returned by getPlayerType. MOVIE_TRAILER_PLAYER is never returned by that
     * method, because TrailerInfo maps to MOVIE_PLAYER.
     */
    public static final int UNIDENTIFIED_PLAYER = 0;
    public static final int LIVETV_PLAYER = 1;
    public static final int CATCHUPTV_PLAYER = 2;
    public static final int MOVIE_PLAYER = 3;
    public static final int TV_SHOW_PLAYER =4;
    public static final int MOVIE_TRAILER_PLAYER = 5;

    private static int HEADER_ID;
    public static ChannelEPGResponse channelEPGResponse;

    /**
     * Favourite flag from the most recent successful entity-detail lookup, whichever caller
     * started it. Each lookup overwrites it, so read it only after the matching callback has run.
     */
    private static boolean  isFav;
    private static int startDay = -1;

    /**
     * Scratch analytics bundle for the first preview dialog. A new Bundle is assigned before each
     * event is tracked, so an earlier event's attributes never carry over.
     */
    private static Bundle mbundle;
    public static boolean getFav() {
        return isFav;
    }
    public static void setFav(boolean isFav) {
        PlayerUtils.isFav = isFav;
    }

    /**
     * Maps a search source type, ignoring case, to the entity type expected by getEntityDetail.
     * For example "CatchupChannel" and "livechannel" both give "channel", while "livevod" gives
     * "epg". Unknown types give "none". type must not be null, because equalsIgnoreCase is called
     * on it.
     */
    public static String getEntityType(String type){
        String strEntityType = "none";
        if (type.equalsIgnoreCase("movie")) {
            strEntityType = "movie";
        }
        else if (type.equalsIgnoreCase("premiummovie")) {
            strEntityType = "fdfs";
        }
        else if (type.equalsIgnoreCase("catchupchannel")){
            strEntityType = "channel";
        }
        else if (type.equalsIgnoreCase("livechannel")){
            strEntityType = "channel";
        }
        else if (type.equalsIgnoreCase("catchupvod")){
            strEntityType = "epg";
        }
        else if (type.equalsIgnoreCase("livevod")){
            strEntityType = "epg";
        }
        return strEntityType;
    }
    /**
     * Gives the kind of key used to look up a source type: "code" for movies and channels, "id"
     * for the vod types. Any unmatched type also falls back to "id". This must stay in step with
     * getIdentifier, which reads the matching field.
     */
    public static String getIdentifierType(String type){
        String strEntityType ="id";
        if (type.equalsIgnoreCase("movie")) {
            strEntityType = "code";
        }
        else if (type.equalsIgnoreCase("premiummovie")) {
            strEntityType = "code";
        }
        else if (type.equalsIgnoreCase("catchupchannel")){
            strEntityType = "code";
        }
        else if (type.equalsIgnoreCase("livechannel")){
            strEntityType = "code";
        }
        else if (type.equalsIgnoreCase("catchupvod")){
            strEntityType = "id";
        }
        else if (type.equalsIgnoreCase("livevod")){
            strEntityType = "id";
        }
        return strEntityType;
    }
    /**
     * Reads the key that getIdentifierType names for the same source type: the code for movies and
     * channels, the id for the vod types. For example, a "livechannel" item returns its data code.
     * Unknown source types return "none" rather than null.
     */
    public static String getIdentifier(SearchItem searchItem){
        String strEntityIdentifier = "none";
        String type = searchItem.getTarget().getSourceType();
        if (type.equalsIgnoreCase("movie")) {
            strEntityIdentifier = searchItem.getTarget().getData().getCode();
        }
        else if (type.equalsIgnoreCase("premiummovie")) {
            strEntityIdentifier = searchItem.getTarget().getData().getCode();
        }
        else if (type.equalsIgnoreCase("catchupchannel")){
            strEntityIdentifier = searchItem.getTarget().getData().getCode();
        }
        else if (type.equalsIgnoreCase("livechannel")){
            strEntityIdentifier = searchItem.getTarget().getData().getCode();
        }
        else if (type.equalsIgnoreCase("catchupvod")){
            strEntityIdentifier = searchItem.getTarget().getData().getId();
        }
        else if (type.equalsIgnoreCase("livevod")){
            strEntityIdentifier = searchItem.getTarget().getData().getId();
        }
        return strEntityIdentifier;
    }


    /**
     * Central dispatcher. It branches on the item's runtime type and starts the matching SDK
     * request, and every SDK outcome reaches statusListener.onResponseReceived. An item of an
     * unlisted type produces no callback at all. MovieDetailResponse produces only artUrl when
     * Utils.isTrailer() is false. Wrapper items and search results re-enter this method with
     * resolved details, so a single call can chain several network round trips before the listener
     * hears back.
     */
    public static void getStreamResponse(final Object item,
                                         final StatusListener statusListener){
        // Resume and favourite entries carry no stream data of their own. getEntityDetails
        // resolves them to full details and then calls back into this method.
        if (item instanceof ContinueWatching || item instanceof UserFavAndWatchList){
            getEntityDetails(item,statusListener);
        } else if (item instanceof EPG) {
            EPG epg = (EPG) item;
            statusListener.artUrl(epg.getWhiteIconUrl(),false);
            // A stream type of "live", in any case, requests the running channel by channel id.
            // Any other value is treated as catch-up and requests the programme's own stream by
            // program id.
            if (epg.getStreamType().equalsIgnoreCase("live")){
                getChannelStreamURL(item,statusListener, epg.getChannelId());
            }
            else {
                getEPGStreamURL(item,statusListener,epg.getProgramId());
            }
        }  else if (item instanceof Channel) {
            Channel channel = (Channel) item;
            statusListener.artUrl(channel.getWhiteIconUrl(),false);
            if (channel.getStreamType().equalsIgnoreCase("live")){
                getChannelStreamURL(item,statusListener, channel.getChannelId());
            }
            else{
                getEPGStreamURL(item,statusListener,channel.getProgramId());
            }
        } else if (item instanceof TVShowEpisodes) {
            TVShowEpisodes tvShowEpisodes = (TVShowEpisodes) item;
            // Episodes have no icon here, so an empty URL is passed and flagged as a background
            // image.
            statusListener.artUrl("",true);
            YuppTVSDK.getInstance().getMediaManager().getTVShowEpisodeStream(tvShowEpisodes.getTvShowId(), tvShowEpisodes.getId(), new MediaCatalogManager.MediaCatalogCallback<StreamResponse>() {
                @Override
                public void onSuccess(StreamResponse response) {
                    statusListener.onResponseReceived(item,response);
                }
                @Override
                public void onFailure(Error error) {
                    // A 401 from the episode stream is reported as 500, so this path never hands
                    // the listener a 401. Other codes pass through unchanged.
                    if(error.getCode()==401){
                        error.setCode(500);
                        statusListener.onResponseReceived(item, error);
                    }else {
                        statusListener.onResponseReceived(item, error);
                    }
                }
            });
        }  else if (item instanceof ProgramEPG) {
            ProgramEPG epg = (ProgramEPG) item;
            statusListener.artUrl(epg.getWhiteIconUrl(),false);
            // ProgramEPG uses isLive() instead of a stream-type string, and its catch-up key is
            // its own id rather than a separate program id.
            if (epg.isLive()){
                getChannelStreamURL(item,statusListener, epg.getChannelId());
            }
            else {
                getEPGStreamURL(item,statusListener,epg.getId());
            }
        }
        else if (item instanceof SearchItem) {
            SearchItem searchItem = (SearchItem) item;
            String sourceType = searchItem.getTarget().getSourceType();
            String id = searchItem.getTarget().getData().getId();
            searchItem.getTarget().getData().getCode();
            statusListener.artUrl(searchItem.getDisplay().getImageUrl(),true);
            // Search results that are not EPG are resolved through getEntityDetail, using the
            // three helper mappings above. The resolved details are then dispatched again by type.
            if (!sourceType.equalsIgnoreCase(ContentType.EPG.getValue()))
            YuppTVSDK.getInstance().getMediaManager().getEntityDetail(getEntityType(sourceType), getIdentifier(searchItem),
                    getIdentifierType(sourceType), new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                        @Override
                        public void onSuccess(WrapperDetailResponse data) {
                            setFav(data.isFavourite());
                            YuppLog.e("Player  getEntityDetail ", "isFavourite" + " :: SearchItem " + getFav());
                            // A channel found through search is forced to stream type "live", so
                            // the recursive call takes the live-channel branch rather than the
                            // catch-up one.
                            if (data.getDetails() instanceof Channel) {
                                ((Channel) data.getDetails()).setStreamType("live");
                                getStreamResponse(data.getDetails(),statusListener);
                            } else {
                                getStreamResponse(data.getDetails(),statusListener);
                            }
                        }
                        @Override
                        public void onFailure(Error error) {
                            statusListener.onResponseReceived(item, error);                          }
                    });

            // EPG search results skip the detail lookup and go straight to the programme stream.
            // The id is parsed as an int, so a non-numeric id throws NumberFormatException before
            // any request is made.
            if (sourceType.equalsIgnoreCase(ContentType.EPG.getValue())) {
                statusListener.artUrl(searchItem.getDisplay().getImageUrl(),false);
                YuppTVSDK.getInstance().getMediaManager().getEPGStreamUrl(Integer.parseInt(id), new MediaCatalogManager.MediaCatalogCallback<ChannelStreamResponse>() {
                    @Override
                    public void onSuccess(ChannelStreamResponse response) {
                        statusListener.onResponseReceived(item,response);
                    }
                    @Override
                    public void onFailure(Error error) {
                        statusListener.onResponseReceived(item, error);
                    }
                });
            }
        } else if (item instanceof Movie) {
            Movie movie = (Movie) item;
            statusListener.artUrl(movie.getBackgroundImage(),true);
            getMovieStreamURL(statusListener,item,movie.getId());
        } else if (item instanceof MovieDetail) {
            MovieDetail movieDetails = (MovieDetail) item;
            statusListener.artUrl(movieDetails.getBackgroundImage(),true);
            // An empty movie type or "M" (in any case) is a regular movie. Any other type goes
            // through the premiere flow: a verification key is requested first and then used to
            // fetch the stream. getMovieType() must not return null.
            if(movieDetails.getMovieType().isEmpty() || movieDetails.getMovieType().equalsIgnoreCase("M")){
                getMovieStreamURL(statusListener,item,movieDetails.getId());
            }
            else {
                YuppTVSDK.getInstance().getStatusManager().sendverificationLink(movieDetails.getId(), true, new StatusManager.StatusCallback<StreamKeyResponse>() {
                    @Override
                    public void onSuccess(StreamKeyResponse data) {
                        int playBackType;
                        // Picks the playback type from the API level: 0 for API 19 and below, 1
                        // above. For example, a device on API 21 requests type 1.
                        if (Build.VERSION.SDK_INT <= 19) {
                            //older device
                            playBackType = 0;
                        } else {
                            //latest device
                            playBackType = 1;
                        }
                        // The stream is requested only after the key call succeeds. A failure at
                        // either step is reported with the original MovieDetail as source.
                        YuppTVSDK.getInstance().getMediaManager().getPremierMovieStream(data.getData(), playBackType, new MediaCatalogManager.MediaCatalogCallback<PremierStreamResponse>() {
                            @Override
                            public void onSuccess(PremierStreamResponse response) {
                               statusListener.onResponseReceived(item,response);
                            }
                            @Override
                            public void onFailure(Error error) {
                                statusListener.onResponseReceived(item, error);
                            }
                        });
                    }
                    @Override
                    public void onFailure(Error error) {
                        statusListener.onResponseReceived(item, error);
                    }
                });
            }
        } else if(item instanceof MovieDetailResponse){
            MovieDetailResponse movieDetailResponse= (MovieDetailResponse) item;
            statusListener.artUrl(movieDetailResponse.getMovieDetails().getBackgroundImage(),true);
            // For a trailer, the TrailerInfo is delivered synchronously as the response, and no
            // network call is made.
            if(Utils.isTrailer()) {
                statusListener.onResponseReceived(item, movieDetailResponse.getTrailerInfo());
            }
        }

    }

    /**
     * Requests a regular movie stream by id. Both outcomes are reported with the item that was
     * passed in as the source.
     */
    private static void getMovieStreamURL(StatusListener statusListener, Object item,int movieId) {
        YuppTVSDK.getInstance().getMediaManager().getMovieStream(movieId, new MediaCatalogManager.MediaCatalogCallback<StreamResponse>() {
            @Override
            public void onSuccess(StreamResponse response) {
                statusListener.onResponseReceived(item,response);
            }
            @Override
            public void onFailure(Error error) {
                statusListener.onResponseReceived(item, error);
            }
        });
    }

    /**
     * Latest channel source seen by getChannelStreamURL. It is set to the input object, then
     * replaced with the fetched details on success. Concurrent calls overwrite each other's value.
     */
    static Object sourceObj;
    /**
     * Runs in two steps. First it looks up the channel by code, which refreshes the favourite flag
     * and yields up-to-date details. Then it requests the stream by channelId. The channel code
     * comes from Channel, EPG or ProgramEPG; any other type leaves it empty, so the lookup is made
     * with an empty code.
     */
    private static void getChannelStreamURL(Object streamObj,
                                            final StatusListener statusListener, int channelId) {
        sourceObj = streamObj;
        String channelCode = "";
        if (streamObj instanceof Channel){
            Channel channel = (Channel)streamObj;
            channel.getProgramEndTime();
            channelCode = channel.getChannelCode();
        }
        else if (streamObj instanceof EPG){
            EPG epg = (EPG)streamObj;
            epg.getProgramEndTime();
            channelCode = epg.getChannelCode();
        }
        else if (streamObj instanceof ProgramEPG){
            ProgramEPG epg = (ProgramEPG)streamObj;
            channelCode = epg.getChannelCode();
            epg.getEndTime();
        }

        YuppLog.e("Player Utils","Entity requested");
        YuppTVSDK.getInstance().getMediaManager().getEntityDetail("channel", channelCode, "code",
                new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                    @Override
                    public void onSuccess(WrapperDetailResponse data) {
                        setFav(data.isFavourite());
                        YuppLog.e("Player  getEntityDetail ", "isFavourite" + " ::getChannelStreamURL " + getFav());
                        // Channel and EPG details are marked "live" so that later calls such as
                        // getPlayerType and getPlayerDescription treat the response as live.
                        if (data.getDetails() instanceof Channel) {
                            ((Channel) data.getDetails()).setStreamType("live");
                            sourceObj = data.getDetails();
                        } else if (data.getDetails() instanceof EPG){
                            ((EPG) data.getDetails()).setStreamType("live");
                            sourceObj = data.getDetails();
                        } else {
                           sourceObj = data.getDetails();
                        }
                        // On this path the listener receives the fetched details as source, not
                        // the caller's object. Code that matches responses to requests by identity
                        // must allow for this.
                        final Object source = data.getDetails();
                        YuppTVSDK.getInstance().getMediaManager().getChannelStreamUrl(channelId, new MediaCatalogManager.MediaCatalogCallback<ChannelStreamResponse>() {
                            @Override
                            public void onSuccess(ChannelStreamResponse response) {
                                statusListener.onResponseReceived(source, response);
                            }

                            @Override
                            public void onFailure(Error error) {
                                statusListener.onResponseReceived(source, error);
                            }
                        });
                    }
                    @Override
                    public void onFailure(Error error) {
                        // If the detail lookup fails, the stream is still requested, and the
                        // original object is reported as the source.
                        YuppTVSDK.getInstance().getMediaManager().getChannelStreamUrl(channelId, new MediaCatalogManager.MediaCatalogCallback<ChannelStreamResponse>() {
                            @Override
                            public void onSuccess(ChannelStreamResponse response) {
                                statusListener.onResponseReceived(streamObj, response);
                            }

                            @Override
                            public void onFailure(Error error) {
                                // Only this fallback path rewrites a 401 stream error to 500. A
                                // stream failure after a successful lookup keeps its code.
                                if(error.getCode()==401){
                                    error.setCode(500);
                                    statusListener.onResponseReceived(streamObj, error);
                                }else {
                                    statusListener.onResponseReceived(streamObj, error);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Single step: the catch-up stream is requested by program id, and both outcomes are reported
     * with the caller's object.
     */
    private static void getEPGStreamURL(Object streamObj,
                                        final StatusListener statusListener, int programId) {
        YuppTVSDK.getInstance().getMediaManager().getEPGStreamUrl(programId, new MediaCatalogManager.MediaCatalogCallback<ChannelStreamResponse>() {
            @Override
            public void onSuccess(ChannelStreamResponse response) {
                statusListener.onResponseReceived(streamObj,response);
            }

            @Override
            public void onFailure(Error error) {
                statusListener.onResponseReceived(streamObj,error);
            }
        });
    }

    /**
     * Loads the items to auto-play after the given content (next episodes or the channel's EPG for the day).
     */
    public static void getAutoPlayData(final Object suggestions, final StatusListener listener, int day) {
        // Episodes ask for the first page of auto-play episodes after the given episode, and day
        // is not used. EPG and ProgramEPG ask for that channel's guide on the given day. In every
        // branch a failure is only logged and the listener is never called, so callers must not
        // wait on a reply after an error.
        YuppLog.e("Player  auto play", "suggestions" +suggestions);
        if (suggestions instanceof TVShowEpisodes) {
            TVShowEpisodes showEpisodes = (TVShowEpisodes) suggestions;
            showEpisodes.getSeasonId();
            showEpisodes.getSeasonNumber();
            // Only page 1 is ever requested, so later pages of auto-play episodes are not fetched
            // here.
            int pageNo=1;
                int episodeId=showEpisodes.getId();
                YuppTVSDK.getInstance().getMediaManager().getTVShowsAutoPlayEpisodes(episodeId, pageNo, new MediaCatalogManager.MediaCatalogCallback< List<TVShowEpisodes> >() {
                    @Override
                    public void onSuccess(List<TVShowEpisodes> response) {
                        YuppLog.e("TVshowepisodes List :" ,"+++++++++++"+response.size());
                        listener.onResponseReceived(suggestions, response);
                    }
                    @Override
                    public void onFailure(Error error) {
                        YuppLog.e("error  :" ,"+++++++++++"+error.toString());
                    }
                });
        } else if(suggestions instanceof ProgramEPG) {
            // Writes the shared static channelCode, which is visible to any other reader of this
            // class.
            channelCode= ((ProgramEPG) suggestions).getChannelCode();
            YuppTVSDK.getInstance().getMediaManager().getChannelEPG(channelCode, day, 1, new MediaCatalogManager.MediaCatalogCallback<List<ChannelEPGResponse>>() {
                @Override
                public void onSuccess(List<ChannelEPGResponse> list) {
                    // For ProgramEPG an empty result produces no callback. Otherwise only the
                    // first response's guide, rebuilt by Utils.getUpdatedEPGList with its channel,
                    // is delivered.
                    if (list.size() > 0){
                        listener.onResponseReceived(suggestions, Utils.getUpdatedEPGList(list.get(0).getEpgs(), list.get(0).getChannel()));
                    }
                }

                @Override
                public void onFailure(Error error) {
                    YuppLog.e("failure", "++++++" + error.toString());
                }
            });

        }
        else if(suggestions instanceof EPG) {
            YuppLog.e("Player  auto play", "suggestions" +suggestions);
            channelCode= ((EPG) suggestions).getChannelCode();
            YuppTVSDK.getInstance().getMediaManager().getChannelEPG(channelCode, day, 1, new MediaCatalogManager.MediaCatalogCallback<List<ChannelEPGResponse>>() {
                @Override
                public void onSuccess(List<ChannelEPGResponse> list) {
                    // Unlike the ProgramEPG branch, an empty list is still passed to the listener
                    // as is, so this caller always gets a reply on success.
                    if (list.size() > 0) {
                        listener.onResponseReceived(suggestions, Utils.getUpdatedEPGList(list.get(0).getEpgs(), list.get(0).getChannel()));
                    } else{
                            listener.onResponseReceived(suggestions, list);
                        }
                }

                @Override
                public void onFailure(Error error) {
                    YuppLog.e("failure", "++++++" + error.toString());
                }
            });

        }

    }

    /**
     * Fills ad-tag placeholders from the content being played. Live items use the channel id with
     * content type "live", catch-up items use the program id with "vod", episodes use the show id
     * with "tvshows", and movie types keep the default "movies". An unrecognised type gets an
     * empty content type and channel id. A null or empty url returns "".
     */
    public static String replaceTimeStampInAd(Object stream, String url) {

        String channelId = "";
        String contentType = "movies";
        String langCode = "";
        if(stream instanceof EPG) {
            EPG epgStream = (EPG) stream;
            if (epgStream.getStreamType().equalsIgnoreCase("live")) {
                channelId = "" + epgStream.getChannelId();
                contentType = "live";
            } else {
                channelId = "" + epgStream.getProgramId();
                contentType = "vod";
            }
            langCode = epgStream.getLangCode();
        } else if(stream instanceof ProgramEPG) {
            ProgramEPG epgStream = (ProgramEPG) stream;
            if (epgStream.isLive()) {
                channelId = "" + epgStream.getChannelId();
                contentType = "live";
            } else {
                channelId = "" + epgStream.getId();
                contentType = "vod";

            }
            langCode = epgStream.getLangCode();
        } else if(stream instanceof Channel) {
            Channel epgStream = (Channel) stream;
            if (epgStream.getStreamType().equalsIgnoreCase("live")) {
                channelId = "" + epgStream.getChannelId();
                contentType = "live";
            } else {
                channelId = "" + epgStream.getProgramId();
                contentType = "vod";
            }
            langCode = epgStream.getLangCode();
        } else if(stream instanceof TVShowEpisodes) {
            TVShowEpisodes showEpisodes  = (TVShowEpisodes) stream;
            channelId = "" + showEpisodes.getTvShowId();
            contentType = "tvshows";
            langCode = showEpisodes.getLangCode();
        } else if(stream instanceof Movie) {
            Movie movie = (Movie) stream;
            channelId = "" + movie.getId();
            langCode = movie.getLangCode();
        } else if(stream instanceof MovieDetail) {
            MovieDetail movie = (MovieDetail) stream;
            channelId = "" + movie.getId();
            langCode = movie.getLangCode();
        } else if(stream instanceof MovieDetailResponse) {
            MovieDetailResponse movie = (MovieDetailResponse) stream;
            channelId = "" + movie.getMovieDetails().getId();
            langCode = movie.getMovieDetails().getLangCode();
        } else {
            contentType = "";
        }

        String adUrl = "";

        if(url != null && url.length() > 0) {

            String userType = "0";

            // The user type is "1" only for a logged-in user with at least one active pack. Guests
            // and users without packs give "0".
            if(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null &&
                    YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getAllActivePacksCount() > 0) {
                userType = "1";
            }

            // String.replace swaps every occurrence of each token, and a token that is absent is
            // simply skipped. Example: "ad?t=[timestamp]&c=[content_type]&id=[channel_id]" for a
            // live EPG on channel 42 gives "ad?t=<current millis>&c=live&id=42".
            adUrl = url.replace("[timestamp]", String.valueOf(System.currentTimeMillis()))
                    .replace("[user_type]", userType)
                    .replace("[lang_code]", langCode)
                    .replace("[content_type]", contentType)
                    .replace("[channel_id]", channelId);
        }

        return adUrl;
    }

    /**
     * Replaces the value of the device-ID parameter in an ad URL with the stored advertising ID.
     * Only Fire TV and Android TV device types are handled, and any other device gets the url back
     * unchanged. Any exception is swallowed, and the url is returned as modified so far.
     */
    public static String replaceIFA(Context context, String url){
        try {

            String tag = "rdid";
            // "rdid" is searched first because "did" also occurs inside "rdid". Searching "did"
            // first would split the URL in the middle of that parameter name.
            int ifaStartIndex = url.indexOf(tag);
            if(ifaStartIndex == -1) {
                tag = "did";
                ifaStartIndex = url.indexOf(tag);
            }

            if(ifaStartIndex > -1) {

                // beforeIFA keeps everything up to the tag. ifaInCaapitals keeps the remaining
                // parameters, starting at the first "&" after the tag, so only the tag's own value
                // is dropped. Example: "ad?rdid=OLD&dnt=0" with stored ID "abc" becomes
                // "ad?rdid=abc&dnt=0". With no "&" after the tag, everything after it is dropped
                // and tag=ID is appended.
                String beforeIFA = url.substring(0, ifaStartIndex); // base url
                String afterIFA = url.substring(ifaStartIndex);
                String ifaInCaapitals = "";
                if(afterIFA.indexOf("&") > -1) {
                    ifaInCaapitals = afterIFA.substring(afterIFA.indexOf("&"));
                }

                //Device type FIRE OS
                if(DeviceConfiguration.DEVICE_ID == Device.FIRETV) {

                    String advertisingID = PreferenceUtils.instance(context).getStringPreference("pref_key_advertising_id");
                    YuppLog.e("PlayerUtils", "#replaceIFA#FIRETV#advertisingID :: " + advertisingID);

                    // With no stored ID the tag is left alone, and only a literal "dnt=0" is
                    // switched to "dnt=1". This switch happens only when a device-ID tag was
                    // found.
                    if(advertisingID == null || advertisingID.isEmpty()) {
                        //No advertising ID, switch dnt=0 to dnt=1 if it is in the url
                        if(url.contains("dnt=0")) {
                            url = url.replace("dnt=0", "dnt=1");
                        }
                    } else {
                        //Valid advertisingID
                        return beforeIFA + tag + "=" + advertisingID + ifaInCaapitals;
                    }

                } else if(DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) { //Device type Android TV
                    // Same handling as the Fire TV branch, reading the same preference key.
                    String advertisingID = PreferenceUtils.instance(context).getStringPreference("pref_key_advertising_id");
                    YuppLog.e("PlayerUtils", "#replaceIFA#ANDROIDTV#advertisingID :: " + advertisingID);

                    if(advertisingID == null || advertisingID.isEmpty()) {
                        //No advertising ID, switch dnt=0 to dnt=1 if it is in the url
                        if(url.contains("dnt=0")) {
                            url = url.replace("dnt=0", "dnt=1");

                        }
                    } else {
                        //Valid advertisingID
                        return beforeIFA + tag + "=" + advertisingID + ifaInCaapitals;
                    }

                }

            }
        } catch (Exception ex) {
        }
        return url;
    }

    /**
     * Refreshes the stored advertising ID. The preference is cleared first, so a previous ID never
     * survives a failed or limited lookup. On Fire TV the value is written synchronously. On
     * Android TV it is written later by a background task, so replaceIFA called right after this
     * may still find no ID.
     */
    public void getAdvertisingId(Context context) {

        try {
            PreferenceUtils.instance(context).setStringPreference("pref_key_advertising_id", null);
            // Device type Android TV
            if(DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) {

                // Runs the Google Play services lookup on an AsyncTask, because that lookup blocks
                // and must not run on the main thread.
                new GetAndroidTVAdvertisingID(context).execute();

                //Device type FIRE OS
            } else  if(DeviceConfiguration.DEVICE_ID == Device.FIRETV) {

                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    // A non-zero limit_ad_tracking setting means tracking is limited, so no ID is
                    // stored. If the setting is missing, getInt throws, the exception is caught,
                    // and the preference stays cleared.
                    boolean limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0;
                    YuppLog.e("PlayerUtils", "#getAdvertisingId#FIRETV#limitAdTracking :: " + limitAdTracking);

                    if(!limitAdTracking) {

                        //get and read advertising_id from settings
                        String advertisingID = Settings.Secure.getString(contentResolver, "advertising_id");
                        YuppLog.e("PlayerUtils", "#replaceIFA#FIRETV#advertisingID :: " + advertisingID);

                        if(advertisingID == null || advertisingID.isEmpty()) {
                            PreferenceUtils.instance(context).setStringPreference("pref_key_advertising_id", null);
                        } else {
                            //Store advertising id in the preference
                            PreferenceUtils.instance(context).setStringPreference("pref_key_advertising_id", advertisingID);
                        }
                    } else {
                        PreferenceUtils.instance(context).setStringPreference("pref_key_advertising_id", null);
                    }
                } catch (Exception e) {
                }

            } else {
                PreferenceUtils.instance(context).setStringPreference("pref_key_advertising_id", null);
            }
        } catch (Exception ex) {
            PreferenceUtils.instance(context).setStringPreference("pref_key_advertising_id", null);
        }
    }

    /**
     * Find the correct type of player based on whether the stream is live or catch up
     */
    public static int getPlayerType(Object content) {
        // Live checks mirror getStreamResponse: streamType "live" for EPG and Channel, isLive()
        // for ProgramEPG. MovieDetailResponse, SearchItem and wrapper types all return
        // UNIDENTIFIED_PLAYER. TrailerInfo counts as a movie.
        if (content instanceof EPG) {
            EPG epg = (EPG) content;
            if (epg.getStreamType().equalsIgnoreCase("live")) {
                return LIVETV_PLAYER;
            } else {
                return CATCHUPTV_PLAYER;
            }
        } else if (content instanceof ProgramEPG) {
            ProgramEPG epg = (ProgramEPG) content;
            if (epg.isLive()) {
                return LIVETV_PLAYER;
            } else {
                return CATCHUPTV_PLAYER;
            }
        } else if (content instanceof Channel) {
            Channel channel = (Channel) content;
            if (channel.getStreamType().equalsIgnoreCase("live")) {
                return LIVETV_PLAYER;
            } else {
                return CATCHUPTV_PLAYER;
            }
        }else if (content instanceof TVShowEpisodes) {
            return TV_SHOW_PLAYER;
        } else if(content instanceof Movie || content instanceof MovieDetail || content instanceof TrailerInfo) {
            return MOVIE_PLAYER;
        }
        return UNIDENTIFIED_PLAYER;
    }

    /**
     * Records the channel id and language of live-capable content in the recent-channels table.
     * Other content types open and close the handler without writing anything. Exceptions are
     * swallowed, so a failed write is silent.
     */
    public static void saveResentChannel(Context context, Object content) {
        try {
            DatabaseHandler databaseHandler = new DatabaseHandler(context);

            if (content instanceof EPG) {
                EPG epg = (EPG) content;
                databaseHandler.addRecentChannel(epg.getChannelId(), epg.getLangCode());
            } else if (content instanceof Channel) {
                Channel channel = (Channel) content;
                databaseHandler.addRecentChannel(channel.getChannelId(), channel.getLangCode());
            } else if (content instanceof ProgramEPG) {
                ProgramEPG epg = (ProgramEPG) content;
                databaseHandler.addRecentChannel(epg.getChannelId(), epg.getLangCode());
            }

            databaseHandler.close();
        } catch (Exception e) {
        }
    }

    /**
     * Picks the dark channel icon for channel-type content, the display image for search results,
     * and the target map's icon for favourites. It returns null for other types or when a getter
     * throws. The preview dialogs use this value as their image URL.
     */
    public static String getChannelImage(Object content) {
        try {
            if (content instanceof EPG) {
                return ((EPG)content).getBlackIconUrl();
            } else if(content instanceof ProgramEPG) {
                return ((ProgramEPG) content).getBlackIconUrl();
            } else if(content instanceof Channel) {
                return ((Channel) content).getBlackIconUrl();
           } else if(content instanceof SearchItem){
                SearchItem item = (SearchItem) content;
                return item.getDisplay().getImageUrl();
            } else if (content instanceof UserFavAndWatchList) {
                return ((UserFavAndWatchList)content).getTargetMap().getBlackIconUrl();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Covers more types than getChannelImage, adding movies and shows, which use their icon URL.
     * It leaves out SearchItem and UserFavAndWatchList, which return null here.
     */
    public static String getContentImageURL(Object content) {
        try {
            if (content instanceof EPG) {
                return ((EPG)content).getBlackIconUrl();
            } else if(content instanceof ProgramEPG) {
                return ((ProgramEPG) content).getBlackIconUrl();
            } else if(content instanceof Channel) {
                return ((Channel) content).getBlackIconUrl();
            } else if(content instanceof Movie) {
                return ((Movie) content).getIconUrl();
            } else if(content instanceof MovieDetail) {
                return ((MovieDetail) content).getIconUrl();
            } else if(content instanceof MovieDetailResponse) {
                return ((MovieDetailResponse) content).getMovieDetails().getIconUrl();
            } else if (content instanceof TVShow) {
                return ((TVShow) content).getIconUrl();
            } else if (content instanceof TVShowEpisodes) {
                return ((TVShowEpisodes) content).getIconUrl();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Channel-type content shows the current programme name rather than the channel name, except
     * favourites, which show the target's channel name. Unknown types give "".
     */
    public static String getPlayerShowName(Object content) {
        if (content instanceof Channel) {
            return ((Channel) content).getProgramName();
        } else if (content instanceof EPG) {
            return ((EPG) content).getProgramName();
        } else if(content instanceof Movie) {
            return ((Movie) content).getName();
        } else if(content instanceof MovieDetail) {
            return ((MovieDetail) content).getName();
        } else if(content instanceof MovieDetailResponse) {
            return ((MovieDetailResponse) content).getMovieDetails().getName();
        } else if(content instanceof ProgramEPG) {
            return ((ProgramEPG) content).getName();
        } else if(content instanceof TVShow) {
            return ((TVShow) content).getName();
        } else if(content instanceof TVShowEpisodes) {
            return ((TVShowEpisodes) content).getName();
        } else if(content instanceof UserFavAndWatchList) {
            return ((UserFavAndWatchList) content).getTargetMap().getChannelName();
        }
        return "";
    }

    /**
     * The returned key differs by type: the channel code for Channel, the channel id as text for
     * EPG, the programme id for ProgramEPG, the episode id for episodes, and the code for movies
     * and shows. Unknown types give "".
     */
    public static String getPlayerContentCode(Object content) {
        if(content instanceof Channel) {
            return ((Channel) content).getChannelCode();
        } else if(content instanceof EPG) {
            return String.valueOf(((EPG) content).getChannelId());
        } else if(content instanceof Movie) {
            return ((Movie) content).getCode();
        } else if(content instanceof MovieDetail) {
            return ((MovieDetail) content).getCode();
        } else if(content instanceof MovieDetailResponse) {
            return ((MovieDetailResponse) content).getMovieDetails().getCode();
        } else if(content instanceof ProgramEPG) {
            return String.valueOf(((ProgramEPG) content).getId());
        } else if(content instanceof TVShow) {
            return ((TVShow) content).getCode();
        } else if(content instanceof TVShowEpisodes) {
            return String.valueOf(((TVShowEpisodes) content).getId());
        }
        return "";
    }

    /**
     * For Channel and EPG this returns the current programme id, not the channel id. Unknown types
     * return -1, so callers can tell when nothing matched.
     */
    public static int getPlayItemId(Object content) {
        if(content instanceof Channel) {
            return ((Channel) content).getProgramId();
        } else if(content instanceof EPG) {
            return ((EPG) content).getProgramId();
        } else if(content instanceof Movie) {
            return ((Movie) content).getId();
        } else if(content instanceof MovieDetail) {
            return ((MovieDetail) content).getId();
        } else if(content instanceof MovieDetailResponse) {
            return ((MovieDetailResponse) content).getMovieDetails().getId();
        } else if(content instanceof ProgramEPG) {
            return ((ProgramEPG) content).getId();
        } else if(content instanceof TVShow) {
            return ((TVShow) content).getId();
        } else if(content instanceof TVShowEpisodes) {
            return ((TVShowEpisodes) content).getId();
        }
        return -1;
    }
    /**
     * Movies and MovieDetail return an empty subtitle on purpose, as does any unlisted type.
     * MovieDetailResponse also falls through to "".
     */
    public static String getPlayerSubtitle(Object content){
        if (content instanceof Channel) {
            return ((Channel) content).getDescription();
        } else if(content instanceof EPG) {
            return ((EPG) content).getChannelDescription();
        } else if(content instanceof Movie || content instanceof MovieDetail ) {
            return "";
        } else if(content instanceof ProgramEPG) {
            return ((ProgramEPG) content).getChannelName();
        } else if(content instanceof TVShow) {
            return ((TVShow) content).getDescription();
        } else if(content instanceof TVShowEpisodes) {
            return ((TVShowEpisodes) content).getSubtitle();
        } else if(content instanceof UserFavAndWatchList) {
            return ((UserFavAndWatchList) content).getDescription();
        }

        return "";
    }

    /**
     * Live content shows its channel name. Catch-up content shows a time-range line built by
     * getCatchUpDescription. Which one is used is decided by getPlayerType, so the stream type set
     * earlier by getChannelStreamURL matters here.
     */
    public static String getPlayerDescription(Object content) {
        int type = getPlayerType(content);
        boolean isLive = type == LIVETV_PLAYER;
        if (content instanceof Channel) {
            return isLive ? ((Channel) content).getChannelName() :
                    getCatchUpDescription(content);
        } else if (content instanceof EPG) {
            return isLive ? ((EPG) content).getChannelName() :
                    getCatchUpDescription(content);
        } else if(content instanceof Movie || content instanceof MovieDetail) {
            return "";
        } else if(content instanceof ProgramEPG) {
            return isLive ? ((ProgramEPG) content).getChannelName() :
                    getCatchUpDescription(content);
        } else if(content instanceof TVShow) {
            return ((TVShow) content).getDescription();
        } else if(content instanceof TVShowEpisodes) {
            return ((TVShowEpisodes) content).getTvShowName();
        }
        return "";
    }

    /**
     * Builds "start - end | display zone | date". Start and end are formatted by DateUtils in the
     * channel's time zone, and the date comes from the start time. Each type reads its own start
     * and end getters. Other types give "".
     */
    private static String getCatchUpDescription(Object content) {
        if (content instanceof Channel) {
            Channel channel = (Channel) content;
            return DateUtils.millisecondsTo24HourFormat(
                    channel.getProgramStartTime(), channel.getChannelTimeZone())
                    + " - " +
                    DateUtils.millisecondsTo24HourFormat(
                            channel.getProgramEndTime(), channel.getChannelTimeZone())
                    + " | " + channel.getDisplayZone() + " | " +
                    DateUtils.getOrdinalIndicatorDate(channel.getProgramStartTime());
        } else if (content instanceof ProgramEPG) {
            ProgramEPG epg = (ProgramEPG) content;
            return DateUtils.millisecondsTo24HourFormat(
                    epg.getStartTime(), epg.getChannelTimeZone())
                    + " - " +
                    DateUtils.millisecondsTo24HourFormat(
                            epg.getEndTime(), epg.getChannelTimeZone())
                    + " | " + epg.getDisplayZone() + " | " +
                    DateUtils.getOrdinalIndicatorDate(epg.getStartTime());
        } else if (content instanceof EPG) {
            EPG epg = (EPG) content;
            return DateUtils.millisecondsTo24HourFormat(
                    epg.getProgramStartTime(), epg.getChannelTimeZone())
                    + " - " +
                    DateUtils.millisecondsTo24HourFormat(
                            epg.getProgramEndTime(), epg.getChannelTimeZone())
                    + " | " + epg.getDisplayZone() + " | " +
                    DateUtils.getOrdinalIndicatorDate(epg.getProgramStartTime());
        }
        return "";
    }

    /**
     * Public and static; the only writer in this class is getAutoPlayData.
     */
    public static String channelCode;
    /**
     * Converts a resume or favourite entry into the (type, identifier, identifierType) triple that
     * getEntityDetail needs, then feeds the resolved details back into getStreamResponse. Any
     * other item type leaves all three null and still makes the request.
     */
    private static void getEntityDetails(final Object item,
                                         final StatusListener statusListener) {
        String type = null;
        String identifier = null;
        String identifierType = null;
        if (item instanceof ContinueWatching) {
            ContinueWatching continueWatching = (ContinueWatching) item;
            ContinueWatching.TargetInfo targetInfo = continueWatching.getTargetInfo();
            // A TV show entry is looked up as an "episode" by its numeric content id.
            if (targetInfo.getContentType().equalsIgnoreCase(ContentType.TVSHOW.getValue())) {
                type = "episode";
                identifier = targetInfo.getContentId().toString();
                identifierType = "id";
            } else {
                type = targetInfo.getContentType();
                ContinueWatching.TargetMap targetMap = continueWatching.getTargetMap();
                identifierType = "code";
                // "live" entries become a "channel" lookup by code. EPG entries are looked up by
                // id. Every other content type is passed through as the entity type and looked up
                // by content code.
                if (type.equalsIgnoreCase("live")) {
                    type = "channel";
                    // Resume entries read the channel code from the target map, while favourites
                    // read the content code from the target info.
                    identifier = targetMap.getChannelCode();
                } else if (targetInfo.getContentType().equalsIgnoreCase(ContentType.EPG.getValue())) {
                    type = targetInfo.getContentType();
                    identifier = targetInfo.getContentId().toString();
                    identifierType = "id";
                } else {
                    type = targetInfo.getContentType();
                    identifier = targetInfo.getContentCode();
                }
            }
        } else if (item instanceof UserFavAndWatchList) {
            UserFavAndWatchList PlayerPageResponse = (UserFavAndWatchList) item;
            UserFavAndWatchList.TargetInfo targetInfo = PlayerPageResponse.getTargetInfo();
            if (targetInfo.getContentType().equalsIgnoreCase(ContentType.TVSHOW.getValue())) {
                type = "episode";
                identifier = targetInfo.getContentId().toString();
                identifierType = "id";
            } else {
                type = targetInfo.getContentType();
                // This is the same object as targetInfo, fetched a second time.
                UserFavAndWatchList.TargetInfo liveTargetInfo = PlayerPageResponse.getTargetInfo();
                identifierType = "code";
                if (type.equalsIgnoreCase("live")) {
                    type = "channel";
                    identifier = liveTargetInfo.getContentCode();
                } else if (targetInfo.getContentType().equalsIgnoreCase(ContentType.EPG.getValue())) {
                    type = targetInfo.getContentType();
                    identifier = targetInfo.getContentId().toString();
                    identifierType = "id";
                } else {
                    type = targetInfo.getContentType();
                    identifier = targetInfo.getContentCode();
                }
            }
        }

        YuppTVSDK.getInstance().getMediaManager().getEntityDetail(type, identifier,
                identifierType,
                new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                    @Override
                    public void onSuccess(WrapperDetailResponse data) {
                        setFav(data.isFavourite());
                        YuppLog.e("Player  getEntityDetail ", "isFavourite" + " :: " + getFav());
                        // Unlike the search path, no stream type is forced here. A resolved
                        // Channel keeps the stream type that came from the server.
                        getStreamResponse(data.getDetails(),statusListener);
                    }
                    @Override
                    public void onFailure(Error error) {
                        statusListener.onResponseReceived(item, error);
                    }
                });
    }


    /**
     * Callback used by all stream requests. artUrl usually comes first. The response may be a
     * stream object, a TrailerInfo, a List or an Error, so implementations must check its type.
     * The source can be freshly fetched details rather than the object originally requested.
     */
    public interface StatusListener {
        void onResponseReceived(Object source, Object response);
        void artUrl(String url,boolean isBackgroundImage);
    }

    /**
     * Only a StreamResponse (movies and episodes) carries a resume point. Other response types,
     * and seek values of zero or below, give position 0.
     */
    public static int getSeekPosition(Object data){
        int positionMS = 0;
        if (data instanceof StreamResponse){
            StreamResponse streamResponse = (StreamResponse) data;
            SeekInfo seekInfo = streamResponse.getContinueWatchInfo().getSeekInfo();
            if (seekInfo.getSeekInMilliSec() > 0){
                positionMS = seekInfo.getSeekInMilliSec();
            }
        }
        return positionMS;
    }

    /**
     * Uses only the first ad in the list. It returns null when ads are switched off, the list is
     * missing or empty, or the first entry is null.
     */
    public static String getAdUrl(AdDetails details) {
        if(details == null || !details.getShowAds()) {
            return null;
        } else if(details.getAds() == null || details.getAds().size() == 0) {
            //Ads are not available
            return null;
        } else {
            AdDetails.Ad adDetail = (AdDetails.Ad) details.getAds().get(0);
            if(adDetail == null) {
                return null;
            }
            return adDetail.getAdUrl();
        }
    }

    /**
     * Background lookup of the Android TV advertising ID. The context is held weakly, so a pending
     * task does not keep it alive. If the context has been collected, nothing is written.
     */
    private static class GetAndroidTVAdvertisingID extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> mContextWeakReference;

        GetAndroidTVAdvertisingID(Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {

            Context context = mContextWeakReference.get();
            if(context != null) {
                AdvertisingIdClient.Info ifaInfo = null;
                try {
                    ifaInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String advertisingID = null;
                try {
                    // If the lookup above failed, ifaInfo is null. The resulting exception is
                    // caught here, and null is stored.
                    boolean limitAdTracking = ifaInfo.isLimitAdTrackingEnabled();
                    YuppLog.e("PlayerUtils", "#getAdvertisingId#ANDROIDTV#limitAdTracking :: " + limitAdTracking);

                    if(!limitAdTracking) {
                        advertisingID = ifaInfo.getId();
                    } else {
                        advertisingID = null;
                    }
                } catch (Exception ex) {
                    advertisingID = null;
                }

                //Store advertising id in the preference
                PreferenceUtils.instance(context).setStringPreference("pref_key_advertising_id", advertisingID);
            }
            return null;
        }
    }

    /**
     * Shows the stream-message dialog with a custom message and the mobile-verified flag. Button
     * tags are compared, ignoring case, with localized action strings. Every action except
     * subscribe, and any unmatched tag, ends by closing the player. The close casts to
     * MainActivity when the activity is not a PlayerActivity, so mActivity must be one of the two.
     */
    public static void showPreviewLimitExceededPopUp(Object content, final String msg, final boolean isMobileVerified, final FragmentActivity mActivity, final String screenSource) {

        HashMap<String, String> data = new HashMap();
        data.put("dialog_key_stream_is_mobile_verified",isMobileVerified?"true":"false");
        data.put("dialog_key_image_url", getChannelImage(content));
        data.put("dialog_key_heading", "Your preview limit has been exhausted!!");
        data.put("dialog_key_message", msg);
        data.put("dialog_key_set_cancelable","true");

        NavigationUtils.showDialog(mActivity, DialogType.DIALOG_STREAM_MESSAGE, data, new DialogListener(){

            // Tells onDismiss whether a button already handled the exit. It is set before the tag
            // check, so even a button without a tag suppresses the dismiss handling.
            boolean isActionClicked = false;
            @Override
            public void onButtonClicked(Button buttonView) {
                isActionClicked = true;
                if(buttonView.getTag()!=null) {
                    String tag = (String)buttonView.getTag();
                    //subscribe tag to be checked from the resource string using strings.xml
                    if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_subscribe))) {
                        // Subscribe returns early. A PlayerActivity is left open behind the
                        // packages screen, and only MainActivity exits its player.
                        NavigationUtils.navigateToPackages(mActivity, AnalyticsUtils.EVENT_PLAYER);
                        if(mActivity instanceof  MainActivity) {
                            ((MainActivity)mActivity).exitPlayer();
                        }
                        return;
                    } else if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_sign_in))) {
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, Constants.SOURCE_PLAYER);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);
                        NavigationUtils.navigateToSignIn(mActivity, ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), Constants.SOURCE_PLAYER);
                    } else if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_sign_up))) {
                        NavigationUtils.navigateToSignUp(mActivity, Constants.SOURCE_PLAYER);
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, Constants.SOURCE_PLAYER);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);
                    } else if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_continue_browsing))) {

                        //If app recommendation, navigate to home
                        if(screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                            NavigationUtils.navigateToHome(mActivity);
                        }
                    } else  if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_verify))) {
                        User user =  YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                        // A user who already has a mobile number is sent to verify it, and
                        // otherwise to add one. getLoggedUser() must not be null here.
                        if(user.getMobile()!=null && !user.getMobile().isEmpty()){
                            NavigationUtils.navigateToUpdateMobile(mActivity,ScreenType.MOBILE_VERIFY, Constants.SOURCE_PLAYER);
                        }else {
                            NavigationUtils.navigateToUpdateMobile(mActivity,ScreenType.UPDATE_MOBILE, Constants.SOURCE_PLAYER);
                        }
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, Constants.SOURCE_PLAYER);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
                    }

                    if(mActivity instanceof PlayerActivity)
                        ((PlayerActivity) mActivity).finish();
                    else
                        ((MainActivity)mActivity).exitPlayer();
                }
            }

            @Override
            public void onDismiss() {
                // Dismissing without pressing a button goes home for app-recommendation sources,
                // and otherwise closes the player the same way a button does.
                if (!isActionClicked) {
                    if(screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                        NavigationUtils.navigateToHome(mActivity);
                    } else {
                        if (mActivity instanceof PlayerActivity)
                            ((PlayerActivity) mActivity).finish();
                        else
                            ((MainActivity) mActivity).exitPlayer();
                    }
                }
            }
        });
    }

    /**
     * Variant without a custom heading or message. It adds a live-stream flag from getPlayerType
     * and always reports mobile as unverified. Sign-in and sign-up here pass a null source and
     * track no analytics events, and there is no verify action.
     */
    public static void  showPreviewLimitExceededPopUp(Object content, final FragmentActivity mActivity, final String screenSource) {

        HashMap<String, String> data = new HashMap();
        data.put("dialog_key_stream_is_live",getPlayerType(content)==LIVETV_PLAYER ?"true":"false");
        data.put("dialog_key_stream_is_mobile_verified","false");
        data.put("dialog_key_image_url", getChannelImage(content));
        data.put("dialog_key_message", "Your preview limit has been exhausted!!");
        data.put("dialog_key_set_cancelable","true");

        NavigationUtils.showDialog(mActivity, DialogType.DIALOG_STREAM_MESSAGE, data, new DialogListener(){

            boolean isActionClicked = false;
            @Override
            public void onButtonClicked(Button buttonView) {
                isActionClicked = true;
                if(buttonView.getTag()!=null) {
                    String tag = (String)buttonView.getTag();

                    //subscribe tag to be checked from the resource string using strings.xml
                    if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_subscribe))) {
                        NavigationUtils.navigateToPackages(mActivity, AnalyticsUtils.EVENT_PLAYER);
                        if(mActivity instanceof  MainActivity) {
                            ((MainActivity)mActivity).exitPlayer();
                        }
                        // As in the other overload, subscribe exits only a MainActivity player and
                        // skips the common close below.
                        return;
                    } else if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_sign_in))) {
                        NavigationUtils.navigateToSignIn(mActivity, ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), null);
                    } else if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_sign_up))) {
                        NavigationUtils.navigateToSignUp(mActivity, null);
                    } else if(tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_continue_browsing))) {

                        //If app recommendation, navigate to home
                        if(screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                            NavigationUtils.navigateToHome(mActivity);
                        }
                    }

                    // Reached by sign-in, sign-up, continue browsing and any unmatched tag.
                    if(mActivity instanceof PlayerActivity)
                        ((PlayerActivity) mActivity).finish();
                    else
                        ((MainActivity)mActivity).exitPlayer();
                }
            }

            @Override
            public void onDismiss() {
                if (!isActionClicked) {
                    if(screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                        NavigationUtils.navigateToHome(mActivity);
                    } else {
                        if (mActivity instanceof PlayerActivity)
                            ((PlayerActivity) mActivity).finish();
                        else
                            ((MainActivity) mActivity).exitPlayer();
                    }
                }
            }
        });
    }

    public static String getFormattedDuration(String totalDuration){

        // totalDuration is a count of seconds. Non-numeric text throws NumberFormatException, and
        // values beyond int range wrap when cast.
        int duration = (int) Long.parseLong(totalDuration);

        // Splits the seconds into whole hours, leftover minutes and leftover seconds. Example:
        // "3725" gives 1 hour, 2 minutes and 5 seconds.
        int hours = duration / (60*60);
        int minutes = (duration - (hours*60*60)) / 60;
        int seconds = duration - ((hours*60*60)) - (minutes*60);

        String output = "";

        // Only the largest non-zero unit is shown, and the rest is dropped. "3725" gives "1
        // hours", "125" gives "2 minutes", and "45" or "0" give "45 seconds" and "0 seconds".
        if(hours > 0) {
            output = output + hours + " hours";
        } else if(minutes> 0) {
            output = output + minutes + " minutes";
        } else {
            output = output + seconds + " seconds";
        }
        return output;
    }
}
