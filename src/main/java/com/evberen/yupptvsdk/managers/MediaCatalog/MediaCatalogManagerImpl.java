package com.evberen.yupptvsdk.managers.MediaCatalog;

import android.content.Context;
import android.util.Base64;

import com.evberen.yupptvsdk.enums.ResponseType;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.enums.Product;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.CatchupResponse;
import com.evberen.yupptvsdk.model.ChannelEPGResponse;
import com.evberen.yupptvsdk.model.Country;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Language;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.MoviesResponse;
import com.evberen.yupptvsdk.model.SearchResponse;
import com.evberen.yupptvsdk.model.SectionData;
import com.evberen.yupptvsdk.model.SectionMetaData;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TMPackage;
import com.evberen.yupptvsdk.model.TMPackageOrderResponse;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TVShowSeasonEpResponse;
import com.evberen.yupptvsdk.model.WrapperDetailResponse;
import com.evberen.yupptvsdk.model.YuppFlixMovieDetailsResponse;
import com.evberen.yupptvsdk.model.channeldetails.ChannelDetailsResponse;
import com.evberen.yupptvsdk.model.guide.EPGChannelResponse;
import com.evberen.yupptvsdk.model.guide.EPGDay;
import com.evberen.yupptvsdk.model.guide.EPGGuideResponse;
import com.evberen.yupptvsdk.model.menu.MenuResponse;
import com.evberen.yupptvsdk.model.packages.AddOnsPackageResponse;
import com.evberen.yupptvsdk.model.retail.RetailPackageLanguageResponse;
import com.evberen.yupptvsdk.model.roadblock.RoadBlockResponse;
import com.evberen.yupptvsdk.model.showdetail.TVShowDetailResponse;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;
import com.evberen.yupptvsdk.utils.SessionListner;
import com.evberen.yupptvsdk.utils.YuppLog;

import java.util.List;

/**
 * Sends the catalog calls to the server's "catalog/" routes and parses the replies with
 * DataHelper. An error with code 401 (expired session) is also told to the session listener.
 */
public class MediaCatalogManagerImpl implements MediaCatalogManager {

    private static final int SESSION_EXPIRED = 401;

    private final Context mContext;
    private final PreferenceManager preferenceManager;
    private final StatusManager statusManager;
    private SessionListner sessionListner;

    public MediaCatalogManagerImpl(Context context, PreferenceManager preferenceManager, StatusManager statusManager) {
        this.mContext = context;
        this.preferenceManager = preferenceManager;
        this.statusManager = statusManager;
    }

    private <T> void call(String method, String route, final ResponseType type, final MediaCatalogCallback<T> callback, Object... params) {
        final MediaCatalogCallback<T> watched = new MediaCatalogCallback<T>() {
            @Override
            public void onSuccess(T response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Error error) {
                if (error.getCode() == SESSION_EXPIRED && sessionListner != null) {
                    sessionListner.onSessionExpired(error);
                }
                callback.onFailure(error);
            }
        };
        RestAdapter.getInstance(mContext).request(method, "catalog/" + route, params, new RestAdapter.Listener() {
            @Override
            public void onResponse(String body) {
                DataHelper.getInstance(mContext).getMediaResponseData(body, type, watched);
            }

            @Override
            public void onFailure(Error error) {
                watched.onFailure(error);
            }
        });
    }

    @Override
    public void sessionListener(SessionListner listener) {
        this.sessionListner = listener;
    }

    /**
     * The licence comes back Base64-encoded as the "response" text.
     */
    @Override
    public byte[] getALTDRMLicense(String keyRequest, String drmType, int streamId) {
        try {
            String body = RestAdapter.getInstance(mContext).execute("POST", "catalog/getALTDRMLicense",
                    new Object[]{"keyRequest", keyRequest, "drmType", drmType, "streamId", streamId});
            final String[] licence = new String[1];
            DataHelper.getInstance(mContext).getMediaResponseData(body, ResponseType.altDRMLicenseResponse, new MediaCatalogCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    licence[0] = response;
                }

                @Override
                public void onFailure(Error error) {
                    YuppLog.error("getALTDRMLicense", error.getMessage());
                }
            });
            return licence[0] == null ? null : Base64.decode(licence[0], Base64.DEFAULT);
        } catch (Exception e) {
            YuppLog.error("getALTDRMLicense", e.toString());
            return null;
        }
    }

    @Override
    public void getBanners(String targetPage, String bannerType, String partner, int count, MediaCatalogCallback<List<Banner>> callback) {
        call("GET", "getBanners", ResponseType.BannersResponse, callback, "targetPage", targetPage, "bannerType", bannerType, "partner", partner, "count", count);
    }

    @Override
    public void getBaseMenuVersion(int apiVersion, MediaCatalogCallback<MenuResponse> callback) {
        call("GET", "getBaseMenuVersion", ResponseType.basemenuResponse, callback, "apiVersion", apiVersion);
    }

    @Override
    public void getSectionsMetadata(String targetPage, MediaCatalogCallback<List<SectionMetaData>> callback) {
        call("GET", "getSectionsMetadata", ResponseType.SectionsMetaDataResponse, callback, "targetPage", targetPage);
    }

    @Override
    public void getSingleSectionMetaData(String sectionId, MediaCatalogCallback<SectionMetaData> callback) {
        call("GET", "getSingleSectionMetaData", ResponseType.singleSectionMetaData, callback, "sectionId", sectionId);
    }

    @Override
    public void getSectionsData(String sectionCodes, String sort, int count, int lastIndex, MediaCatalogCallback<List<SectionData>> callback) {
        call("GET", "getSectionsData", ResponseType.sectionDataResponse, callback, "sectionCodes", sectionCodes, "sort", sort, "count", count, "lastIndex", lastIndex);
    }

    @Override
    public void getCountries(MediaCatalogCallback<List<Country>> callback) {
        call("GET", "getCountries", ResponseType.countriesResponse, callback);
    }

    @Override
    public void getLanguages(MediaCatalogCallback<List<Language>> callback) {
        call("GET", "getLanguages", ResponseType.languagesResponse, callback);
    }

    @Override
    public void getRoadBlocks(MediaCatalogCallback<RoadBlockResponse> callback) {
        call("GET", "getRoadBlocks", ResponseType.roadBlockResponse, callback);
    }

    @Override
    public void migrateExistingUser(String apiKey, MediaCatalogCallback<User> callback) {
        call("POST", "migrateExistingUser", ResponseType.UserObjectResponse, callback, "apiKey", apiKey);
    }

    @Override
    public void getEntityDetail(String entityType, String identifier, String identifierType, MediaCatalogCallback<WrapperDetailResponse> callback) {
        call("GET", "getEntityDetail", ResponseType.WrapperDetailResponse, callback, "entityType", entityType, "identifier", identifier, "identifierType", identifierType);
    }

    @Override
    public void getEpisodeDetail(String type, String first, String second, String third, MediaCatalogCallback<WrapperDetailResponse> callback) {
        call("GET", "getEpisodeDetail", ResponseType.WrapperDetailResponse, callback, "type", type, "first", first, "second", second, "third", third);
    }

    @Override
    public void getChannelDetails(String channelCode, int days, MediaCatalogCallback<ChannelDetailsResponse> callback) {
        call("GET", "getChannelDetails", ResponseType.ChannelDetailsResponse, callback, "channelCode", channelCode, "days", days);
    }

    @Override
    public void getChannelEPG(String channelCode, int dayCode, int count, MediaCatalogCallback<List<ChannelEPGResponse>> callback) {
        call("GET", "getChannelEPG", ResponseType.ChannelEpgResponse, callback, "channelCode", channelCode, "dayCode", dayCode, "count", count);
    }

    @Override
    public void getChannelStreamUrl(int channelId, MediaCatalogCallback<ChannelStreamResponse> callback) {
        call("GET", "getChannelStreamUrl", ResponseType.ChannelStreamResponse, callback, "channelId", channelId);
    }

    @Override
    public void getEPGStreamUrl(int programId, MediaCatalogCallback<ChannelStreamResponse> callback) {
        call("GET", "getEPGStreamUrl", ResponseType.ChannelStreamResponse, callback, "programId", programId);
    }

    @Override
    public void getSuggestedChannels(int id, int count, String isFav, MediaCatalogCallback<CatchupResponse> callback) {
        call("GET", "getSuggestedChannels", ResponseType.CatchupItemResponse, callback, "id", id, "count", count, "isFav", isFav);
    }

    @Override
    public void getChannelsGuideEPG(String channelIds, long startTime, long endTime, int offset, MediaCatalogCallback<List<EPGGuideResponse>> callback) {
        call("GET", "getChannelsGuideEPG", ResponseType.guideepgresponse, callback, "channelIds", channelIds, "startTime", startTime, "endTime", endTime, "offset", offset);
    }

    @Override
    public void getEPGChannels(String languages, int count, int lastIndex, MediaCatalogCallback<EPGChannelResponse> callback) {
        call("GET", "getEPGChannels", ResponseType.epgchannelresponse, callback, "languages", languages, "count", count, "lastIndex", lastIndex);
    }

    @Override
    public void getEPGDates(int timeZoneOffset, MediaCatalogCallback<List<EPGDay>> callback) {
        call("GET", "getEPGDates", ResponseType.epgdates, callback, "timeZoneOffset", timeZoneOffset);
    }

    @Override
    public void getMovieStream(int movieId, MediaCatalogCallback<StreamResponse> callback) {
        call("GET", "getMovieStream", ResponseType.StreamResponse, callback, "movieId", movieId);
    }

    @Override
    public void getPremierMovieStream(String streamKey, int playBackType, MediaCatalogCallback<PremierStreamResponse> callback) {
        call("GET", "getPremierMovieStream", ResponseType.premierstreamResponse, callback, "streamKey", streamKey, "playBackType", playBackType);
    }

    @Override
    public void getPremiumMovieDetails(String movieCode, MediaCatalogCallback<MovieDetailResponse> callback) {
        call("GET", "getPremiumMovieDetails", ResponseType.MovieDetailResponse, callback, "movieCode", movieCode);
    }

    @Override
    public void getPremiumMoviesList(int count, int lastIndex, MediaCatalogCallback<MoviesResponse> callback) {
        call("GET", "getPremiumMoviesList", ResponseType.premiummovieslist, callback, "count", count, "lastIndex", lastIndex);
    }

    @Override
    public void getYuppflixMovies(String sort, String code, String genre, String languages, int count, int lastIndex, MediaCatalogCallback<MoviesResponse> callback) {
        call("GET", "getYuppflixMovies", ResponseType.YuppFlixMoviesResponse, callback, "sort", sort, "code", code, "genre", genre, "languages", languages, "count", count, "lastIndex", lastIndex);
    }

    @Override
    public void getYuppFlixMovieDetails(String movieCode, MediaCatalogCallback<YuppFlixMovieDetailsResponse> callback) {
        call("GET", "getYuppFlixMovieDetails", ResponseType.YuppFlixMovieDetailsResponse, callback, "movieCode", movieCode);
    }

    @Override
    public void getMovieRecommendations(String movieCode, MediaCatalogCallback<MoviesResponse> callback) {
        call("GET", "getMovieRecommendations", ResponseType.YuppFlixMoviesResponse, callback, "movieCode", movieCode);
    }

    @Override
    public void getMovieRecommendations(String code, String contentSection, MediaCatalogCallback<MoviesResponse> callback) {
        call("GET", "getMovieRecommendations", ResponseType.YuppFlixMoviesResponse, callback, "code", code, "contentSection", contentSection);
    }

    @Override
    public void getTVShowDetails(String showCode, int count, MediaCatalogCallback<TVShowDetailResponse> callback) {
        call("GET", "getTVShowDetails", ResponseType.tvshowdetailresponse, callback, "showCode", showCode, "count", count);
    }

    @Override
    public void getTVShowSeasonEpisodes(int showId, int seasonId, int lastIndex, int count, MediaCatalogCallback<TVShowSeasonEpResponse> callback) {
        call("GET", "getTVShowSeasonEpisodes", ResponseType.tvshowseasonepisoderesponse, callback, "showId", showId, "seasonId", seasonId, "lastIndex", lastIndex, "count", count);
    }

    @Override
    public void getTvShowEpisodeDetails(String episodeId, MediaCatalogCallback<TVShowEpisodes> callback) {
        call("GET", "getTvShowEpisodeDetails", ResponseType.tvShowEpisodeDetailsResponse, callback, "episodeId", episodeId);
    }

    @Override
    public void getTVShowEpisodeStream(int tvShowId, int episodeId, MediaCatalogCallback<StreamResponse> callback) {
        call("GET", "getTVShowEpisodeStream", ResponseType.StreamResponse, callback, "tvShowId", tvShowId, "episodeId", episodeId);
    }

    @Override
    public void getTVShowsAutoPlayEpisodes(int episodeId, int page, MediaCatalogCallback<List<TVShowEpisodes>> callback) {
        call("GET", "getTVShowsAutoPlayEpisodes", ResponseType.tvshowsEpisodesAutoplay, callback, "episodeId", episodeId, "page", page);
    }

    @Override
    public void getSearchResults(String query, String contentType, int page, Product product, MediaCatalogCallback<SearchResponse> callback) {
        call("GET", "getSearchResults", ResponseType.SearchResultsResponse, callback, "query", query, "contentType", contentType, "page", page, "product", product.getValue());
    }

    @Override
    public void getSearchSuggestions(String query, MediaCatalogCallback<List<String>> callback) {
        call("GET", "getSearchSuggestions", ResponseType.SearchSuggestionsResponse, callback, "query", query);
    }

    @Override
    public void getPackageAddonsList(MediaCatalogCallback<AddOnsPackageResponse> callback) {
        call("GET", "getPackageAddonsList", ResponseType.yuppPackagesListResponse, callback);
    }

    @Override
    public void getRetailPackageLanguages(MediaCatalogCallback<RetailPackageLanguageResponse> callback) {
        call("GET", "getRetailPackageLanguages", ResponseType.retailPackageLanguagesResponse, callback);
    }

    /** The packages that a retail box's language names, by their comma-separated ids. */
    @Override
    public void getRetailPackageDetails(String packageIds, MediaCatalogCallback<AddOnsPackageResponse> callback) {
        call("GET", "getRetailPackageDetails", ResponseType.yuppPackagesListResponse, callback, "packageIds", packageIds);
    }

    @Override
    public void getTMPackages(MediaCatalogCallback<List<TMPackage>> callback) {
        call("GET", "getTMPackages", ResponseType.TMpackagesListResponse, callback);
    }

    @Override
    public void getTMPackagesOrder(String verificationCode, String orderId, String tmId, String packageId, String voucher, String email, MediaCatalogCallback<TMPackageOrderResponse> callback) {
        call("POST", "getTMPackagesOrder", ResponseType.TMPackageOrderResponse, callback, "verificationCode", verificationCode, "orderId", orderId, "tmId", tmId, "packageId", packageId, "voucher", voucher, "email", email);
    }
}
