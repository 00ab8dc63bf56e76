package com.evberen.yupptvsdk.managers.MediaCatalog;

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
import com.evberen.yupptvsdk.utils.SessionListner;

import java.util.List;

/**
 * Catalog calls: menus, sections, channels, guide, movies, shows, search and packages. Each
 * reports through its callback on the main thread, except getALTDRMLicense, which blocks.
 */
public interface MediaCatalogManager {

    void sessionListener(SessionListner listener);

    /**
     * Fetches a DRM licence for a key request on the calling thread; null when it fails.
     */
    byte[] getALTDRMLicense(String keyRequest, String drmType, int streamId);

    void getBanners(String targetPage, String bannerType, String partner, int count, MediaCatalogCallback<List<Banner>> callback);

    void getBaseMenuVersion(int apiVersion, MediaCatalogCallback<MenuResponse> callback);

    void getSectionsMetadata(String targetPage, MediaCatalogCallback<List<SectionMetaData>> callback);

    void getSingleSectionMetaData(String sectionId, MediaCatalogCallback<SectionMetaData> callback);

    void getSectionsData(String sectionCodes, String sort, int count, int lastIndex, MediaCatalogCallback<List<SectionData>> callback);

    void getCountries(MediaCatalogCallback<List<Country>> callback);

    void getLanguages(MediaCatalogCallback<List<Language>> callback);

    void getRoadBlocks(MediaCatalogCallback<RoadBlockResponse> callback);

    void migrateExistingUser(String apiKey, MediaCatalogCallback<User> callback);

    void getEntityDetail(String entityType, String identifier, String identifierType, MediaCatalogCallback<WrapperDetailResponse> callback);

    void getEpisodeDetail(String type, String first, String second, String third, MediaCatalogCallback<WrapperDetailResponse> callback);

    void getChannelDetails(String channelCode, int days, MediaCatalogCallback<ChannelDetailsResponse> callback);

    void getChannelEPG(String channelCode, int dayCode, int count, MediaCatalogCallback<List<ChannelEPGResponse>> callback);

    void getChannelStreamUrl(int channelId, MediaCatalogCallback<ChannelStreamResponse> callback);

    void getEPGStreamUrl(int programId, MediaCatalogCallback<ChannelStreamResponse> callback);

    void getSuggestedChannels(int id, int count, String isFav, MediaCatalogCallback<CatchupResponse> callback);

    void getChannelsGuideEPG(String channelIds, long startTime, long endTime, int offset, MediaCatalogCallback<List<EPGGuideResponse>> callback);

    void getEPGChannels(String languages, int count, int lastIndex, MediaCatalogCallback<EPGChannelResponse> callback);

    void getEPGDates(int timeZoneOffset, MediaCatalogCallback<List<EPGDay>> callback);

    void getMovieStream(int movieId, MediaCatalogCallback<StreamResponse> callback);

    void getPremierMovieStream(String streamKey, int playBackType, MediaCatalogCallback<PremierStreamResponse> callback);

    void getPremiumMovieDetails(String movieCode, MediaCatalogCallback<MovieDetailResponse> callback);

    void getPremiumMoviesList(int count, int lastIndex, MediaCatalogCallback<MoviesResponse> callback);

    void getYuppflixMovies(String sort, String code, String genre, String languages, int count, int lastIndex, MediaCatalogCallback<MoviesResponse> callback);

    void getYuppFlixMovieDetails(String movieCode, MediaCatalogCallback<YuppFlixMovieDetailsResponse> callback);

    void getMovieRecommendations(String movieCode, MediaCatalogCallback<MoviesResponse> callback);

    void getMovieRecommendations(String code, String contentSection, MediaCatalogCallback<MoviesResponse> callback);

    void getTVShowDetails(String showCode, int count, MediaCatalogCallback<TVShowDetailResponse> callback);

    void getTVShowSeasonEpisodes(int showId, int seasonId, int lastIndex, int count, MediaCatalogCallback<TVShowSeasonEpResponse> callback);

    void getTvShowEpisodeDetails(String episodeId, MediaCatalogCallback<TVShowEpisodes> callback);

    void getTVShowEpisodeStream(int tvShowId, int episodeId, MediaCatalogCallback<StreamResponse> callback);

    void getTVShowsAutoPlayEpisodes(int episodeId, int page, MediaCatalogCallback<List<TVShowEpisodes>> callback);

    void getSearchResults(String query, String contentType, int page, Product product, MediaCatalogCallback<SearchResponse> callback);

    void getSearchSuggestions(String query, MediaCatalogCallback<List<String>> callback);

    void getPackageAddonsList(MediaCatalogCallback<AddOnsPackageResponse> callback);

    void getRetailPackageLanguages(MediaCatalogCallback<RetailPackageLanguageResponse> callback);

    void getRetailPackageDetails(String packageIds, MediaCatalogCallback<AddOnsPackageResponse> callback);

    void getTMPackages(MediaCatalogCallback<List<TMPackage>> callback);

    void getTMPackagesOrder(String verificationCode, String orderId, String tmId, String packageId, String voucher, String email, MediaCatalogCallback<TMPackageOrderResponse> callback);

    interface MediaCatalogCallback<T> {
        void onSuccess(T response);

        void onFailure(Error error);
    }
}
