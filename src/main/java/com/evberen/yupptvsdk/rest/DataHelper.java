/*
 * Turns raw JSON replies from the SDK's REST calls into model objects and hands them to the
 * calling manager's success or failure callback. Each public handler parses the reply text and
 * decides success from a status flag; the FreedoCast handler uses a "summary" id instead. It then
 * switches on the ResponseType to pick the JSON path to read and the Gson model class for the
 * result. Shared helpers map JSON objects and arrays to models, and two hand-built mappers choose
 * a model class from a type string found inside the data. Some cases first write the reply, or
 * part of it, into the PreferenceManager, so stored user, session, config and menu data follow the
 * latest server reply.
 */
package com.evberen.yupptvsdk.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.evberen.yupptvsdk.enums.ResponseType;
import com.evberen.yupptvsdk.managers.FreedoCast.FreedoCastManager;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManagerImp;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.ActivateFreeTrialResponse;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.CatchupDay;
import com.evberen.yupptvsdk.model.CatchupResponse;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ChannelEPGResponse;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.Country;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.ErrorData;
import com.evberen.yupptvsdk.model.Filter;
import com.evberen.yupptvsdk.model.FreeTrial;
import com.evberen.yupptvsdk.model.Language;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.MovieSections;
import com.evberen.yupptvsdk.model.MoviesResponse;
import com.evberen.yupptvsdk.model.PackageExpiryResponse;
import com.evberen.yupptvsdk.model.SearchResponse;
import com.evberen.yupptvsdk.model.SectionData;
import com.evberen.yupptvsdk.model.SectionMetaData;
import com.evberen.yupptvsdk.model.Session;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.SuggestionItem;
import com.evberen.yupptvsdk.model.TMPackage;
import com.evberen.yupptvsdk.model.TMPackageOrderResponse;
import com.evberen.yupptvsdk.model.TMResponse;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TVShowSeasonEpResponse;
import com.evberen.yupptvsdk.model.TvRecommendationResponse;
import com.evberen.yupptvsdk.model.UpdateCardResponse;
import com.evberen.yupptvsdk.model.UserAccountResponse;
import com.evberen.yupptvsdk.model.UserLinkedDevices;
import com.evberen.yupptvsdk.model.UserPreferences;
import com.evberen.yupptvsdk.model.UserTransactionResponse;
import com.evberen.yupptvsdk.model.VerifyOTPResponse;
import com.evberen.yupptvsdk.model.VoucherResponse;
import com.evberen.yupptvsdk.model.WrapperDetailResponse;
import com.evberen.yupptvsdk.model.YuppFlixMovieDetailsResponse;
import com.evberen.yupptvsdk.model.channeldetails.ChannelDetailsResponse;
import com.evberen.yupptvsdk.model.freedocast.Account;
import com.evberen.yupptvsdk.model.freedocast.BroadcastResponse;
import com.evberen.yupptvsdk.model.guide.EPGChannelResponse;
import com.evberen.yupptvsdk.model.guide.EPGDay;
import com.evberen.yupptvsdk.model.guide.EPGGuideResponse;
import com.evberen.yupptvsdk.model.lycaresponce;
import com.evberen.yupptvsdk.model.menu.MenuResponse;
import com.evberen.yupptvsdk.model.network.GrouplistResponse;
import com.evberen.yupptvsdk.model.network.NetworkChannel;
import com.evberen.yupptvsdk.model.network.NetworkChannelDetailResponse;
import com.evberen.yupptvsdk.model.network.NetworkEntity;
import com.evberen.yupptvsdk.model.network.NetworkPlaylistResponse;
import com.evberen.yupptvsdk.model.network.NtwrkChannelCategoryResponse;
import com.evberen.yupptvsdk.model.packages.AddOnsPackageResponse;
import com.evberen.yupptvsdk.model.packages.PackageTransactionDetails;
import com.evberen.yupptvsdk.model.payment.CardFieldsResponse;
import com.evberen.yupptvsdk.model.payment.IapPackagesList;
import com.evberen.yupptvsdk.model.payment.IapPackchannellist;
import com.evberen.yupptvsdk.model.payment.Iappackdurationslist;
import com.evberen.yupptvsdk.model.payment.PackageContent;
import com.evberen.yupptvsdk.model.payment.PackageResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.PaymentTransactionStatus;
import com.evberen.yupptvsdk.model.payment.SonylivUpgradePackTransaction;
import com.evberen.yupptvsdk.model.payment.StatusResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;
import com.evberen.yupptvsdk.model.payment.sonylivUpgardePaymentStatus;
import com.evberen.yupptvsdk.model.payment.sonylivUpgradePackDetails;
import com.evberen.yupptvsdk.model.retail.RetailPackageActivationResponse;
import com.evberen.yupptvsdk.model.retail.RetailPackageDetailsResponse;
import com.evberen.yupptvsdk.model.retail.RetailPackageLanguageResponse;
import com.evberen.yupptvsdk.model.retail.RetailPackageResponse;
import com.evberen.yupptvsdk.model.roadblock.RoadBlockResponse;
import com.evberen.yupptvsdk.model.showdetail.TVShowDetailResponse;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.FreedocastStreamResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.stream.StreamKeyResponse;
import com.evberen.yupptvsdk.model.user.CurrentPackageResponse;
import com.evberen.yupptvsdk.model.user.LinkedUser;
import com.evberen.yupptvsdk.model.user.RemoteChannels;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserConsent;
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList;
import com.evberen.yupptvsdk.model.user.UserResponse;
import com.evberen.yupptvsdk.utils.YuppLog;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler casts its result to the callback's T without a check, so a caller must declare the
 * T that matches the ResponseType it passes. A mismatch surfaces as a ClassCastException where the
 * caller uses the value, not inside this class. The user, media, status and payment handlers read
 * an envelope shaped like {"status":1,"response":...} on success and
 * {"status":0,"error":{"code":..,"message":..}} on failure.
 */
public class DataHelper {

    /**
     * Shared instance created lazily by getInstance; once it exists, the Context passed on later
     * calls is ignored.
     */
    private static DataHelper mInstance = null;
    private Context mContext;
    /**
     * Static and replaced by every construction, so the instance built last decides which
     * PreferenceManagerImp all handlers write to.
     */
    private static PreferenceManager preferenceManager;

    /**
     * Package-private, so code outside this package gets an instance only through getInstance.
     */
    DataHelper(Context context) {
        mContext = context;
        preferenceManager = new PreferenceManagerImp(context);
    }

    /**
     * The first caller's context wins. Example: a first call with context A builds the instance
     * and its preference manager from A; a later call with context B returns that same instance,
     * still writing through A's preference manager.
     */
    public static DataHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataHelper(context);
        }
        return mInstance;
    }

    /**
     * Runs each element through Gson into pojoClass and returns a raw ArrayList that callers cast
     * to their element type. An element that is not an object, or that Gson cannot map, is logged
     * and skipped, so the list can be shorter than the array. Example: [{..}, "x", {..}] yields
     * two models. An empty array yields an empty list.
     */
    private <T> ArrayList getDataFromArray(JSONArray mResultSet, Class<T> pojoClass) {
        ArrayList arrayList = new ArrayList();
        arrayList.clear();

        Object Data;
        Gson gson = new Gson();
        for (int i = 0; i < mResultSet.length(); i++) {
            try {
                JSONObject row = mResultSet.getJSONObject(i);
                // Each row is turned back into text and parsed again by Gson. Fields missing from
                // the row keep the model's default values, and extra fields are ignored.
                Data = gson.fromJson(row.toString(), pojoClass);
                arrayList.add(Data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }

    /**
     * Overload for arrays of plain values. Each element is read with getString, which in org.json
     * coerces a number such as 5 to "5". Elements that cannot be read are logged and skipped. It
     * is used for the FreedoCast search suggestion list.
     */
    private <T> ArrayList getDataFromArray(JSONArray mResultSet) {
        ArrayList arrayList = new ArrayList();
        arrayList.clear();

        Object Data;
        for (int i = 0; i < mResultSet.length(); i++) {
            try {
                Data = mResultSet.getString(i);
                arrayList.add(Data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }

    /**
     * Handles user and account replies along three paths: the two sign-in types,
     * AndroidIdToBuildSerial with its own "ID"/"Description" envelope, and all other types using
     * the status envelope. A reply that is not a JSON object fails at once with code -1 and the
     * exception text, before any preference is written.
     */
    public <T> void getUserResponseData(String response, ResponseType type, UserManager.UserCallback<T> callback) {
        YuppLog.error("responseObject", "+++" + response);
        JSONObject responseObject = null;

        try {
            responseObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(new Error(-1, e.toString()));
            return;
        }
        // On status 1, the whole "response" object is stored as the logged-in user, and the
        // mobile-operator flag is set from which of the two sign-in types came in. On status 0,
        // the server error is reported and the method returns before onSuccess.
        if (type == ResponseType.UserSignInResponse || type == ResponseType.UserMobileOperatorSignInResponse) {
            try {
                // A status other than 0 or 1, or a JSONException while reading these fields (for
                // example a missing "status"), is only printed. Control then still reaches
                // onSuccess below, with nothing stored.
                if (responseObject.getInt("status") == 1) {
                    preferenceManager.setLoggedInUser(responseObject.getJSONObject("response")
                            .toString());
                    if (type == ResponseType.UserMobileOperatorSignInResponse)
                        preferenceManager.setIsMobileOperatorUser(true);
                    else
                        preferenceManager.setIsMobileOperatorUser(false);
                } else if (responseObject.getInt("status") == 0) {
                    JSONObject errorObject = responseObject.getJSONObject("error");
                    callback.onFailure(new Error(errorObject.getInt("code"), errorObject.getString("message")));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Maps the whole envelope, not just "response", into UserResponse, so the model
            // receives the status next to the user data.
            callback.onSuccess((T) getDataFromJSONObject(responseObject, UserResponse.class));
        } else if (type == ResponseType.AndroidIdToBuildSerial) {
            // An "ID" of "1" (compared ignoring case) succeeds with the "Description" text. Any
            // other ID fails, with the ID parsed as the error code. Example:
            // {"ID":"3","Description":"x"} gives Error(3, "x"). The return keeps the fallback
            // failure below from also firing.
            try {
                if (responseObject.has("ID")) {
                    String statusCode = responseObject.getString("ID");
                    if (statusCode.equalsIgnoreCase("1")) {
                        callback.onSuccess((T) responseObject.getString("Description"));
                    } else {
                        callback.onFailure(new Error(Integer.parseInt(statusCode), responseObject.getString("Description")));
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when the reply has no "ID" key or when reading it threw. The failure uses
            // code -1 and an empty message.
            callback.onFailure(new Error(-1, ""));
        } else {
            // responses without a status field are wrapped as successful ones
            if (!responseObject.has("status")) {
                // Example: {"message":"done"} becomes {"status":1,"response":{"message":"done"}},
                // so UserMessageResponse yields "done". A reply that already has "status" keeps
                // its own shape, including its error block.
                responseObject = new JSONObject();
                try {
                    responseObject.put("status", 1);
                    responseObject.put("response", new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                YuppLog.error("status ", "+++" + responseObject.getInt("status"));
                if (responseObject.getInt("status") == 1) {
                    // Each case reads its own path under the envelope. A ResponseType needs a case
                    // here to get any callback on a status-1 reply.
                    switch (type) {

                        case decryptionapi:
                            callback.onSuccess((T) responseObject.getJSONObject("response").getString("data"));
                            break;
                        case UserOTPResponse:
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), VerifyOTPResponse.class));
                            break;
                        case UserSignUPResponse:
                            // Returns the raw "response" JSONObject, not a model, and stores
                            // nothing. The media handler maps and stores the same type
                            // differently.
                            callback.onSuccess((T) responseObject.getJSONObject("response"));
                            break;
                        case UserMessageResponse:
                            callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                            break;
                        case UserObjectResponse:
                            // The stored copy is written before mapping. If Gson fails, the
                            // preferences are still refreshed, and the callback receives null.
                            preferenceManager.setLoggedInUser(responseObject.getJSONObject("response")
                                    .toString());
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), User.class));
                            break;
                        case UserVouchersResponse:
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), VoucherResponse.class));
                            break;
                        case UserTransactionsHistoryResponse:
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), UserTransactionResponse.class));
                            break;
                        case UserToRemoveSuccessOfUserObject:
                            // Writes an empty string as the stored user and resets the
                            // mobile-operator flag before reporting the server's message. Later
                            // reads of the stored user then find no user data.
                            preferenceManager.setLoggedInUser("");
                            preferenceManager.setIsMobileOperatorUser(false);
                            callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                            break;
                        case UserAccountDetailsResponse:
                            preferenceManager.setUserAccountResponse(responseObject.getJSONObject("response")
                                    .toString());
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), UserAccountResponse.class));
                            break;
                        case UserAddressUpdate:
                            // A fixed message; the reply body is not read for this type.
                            callback.onSuccess((T) " Address Updated Succesfully");
                            break;
                        case GetUserPreference:
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), UserPreferences.class));
                            break;
                        case UpdateUserPreference:
                            callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                            break;
                        case UpdateCardDetails:
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), UpdateCardResponse.class));
                            break;
                        case GetLinkedDevices:
                            // Here "response" must be an array. An object in its place throws a
                            // JSONException and the caller gets code -1.
                            callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), UserLinkedDevices.class));
                            break;
                        case LinkedUserDetails:
                            // The linked user is stored on success and set to null on any non-1
                            // status for this type, so the stored value follows the last reply.
                            preferenceManager.setLinkedUser(responseObject.getJSONObject("response").toString());
                            callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), LinkedUser.class));
                            break;
                        case UnlinkUserDetails:
                            callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                            break;
                        case GetUserRemoteLinkChannels:
                            callback.onSuccess((T) responseObject.getJSONObject("response"));
                            break;
                        case UnlinkUserRemoteLinkChannels:
                            callback.onSuccess((T) responseObject.getJSONObject("response"));
                            break;
                        case GetRemoteChannelsListForSubscriber:
                            // The list is parsed once into RemoteChannelList items for the
                            // preferences. Then the whole envelope is mapped again into
                            // RemoteChannels for the callback, so the callback's model and the
                            // stored list come from separate Gson passes over the same data.
                            ArrayList mResultSet = getDataFromArray(responseObject.getJSONArray("response"), RemoteChannels.RemoteChannelList.class);
                            preferenceManager.setRemoteChannelList(mResultSet);
                            YuppLog.error("TAG", "Remote Channels : " + preferenceManager.getRemoteChannelList());
                            callback.onSuccess((T) getDataFromJSONObject(responseObject, RemoteChannels.class));
                            break;
                        case getCurrentPackageDetailsOfUser:
                            // Maps the whole envelope, not the "response" object.
                            callback.onSuccess((T) getDataFromJSONObject(responseObject, CurrentPackageResponse.class));
                            break;
                    }
                } else {
                    // Cleared before the error block is read, so the stored linked user is already
                    // null even if a missing "error" then throws.
                    if (type == ResponseType.LinkedUserDetails)
                        preferenceManager.setLinkedUser(null);
                    // Any non-1 status needs an "error" object with "code" and "message". If
                    // either is missing, the catch below reports code -1 instead.
                    JSONObject errorObject = responseObject.getJSONObject("error");
                    callback.onFailure(new Error(errorObject.getInt("code"), errorObject.getString("message")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key or wrong JSON type on any case path ends here, with code -1 and
                // the exception text as the message.
                callback.onFailure(new Error(-1, e.toString()));
            }
        }

    }

    /**
     * Media catalog handler. Unlike the user handler, a parse failure does not return at once:
     * responseObject stays null, and the null check further down reports it. The countries reply
     * is a bare array and is wrapped into the status envelope first.
     */
    public <T> void getMediaResponseData(String response, ResponseType type, MediaCatalogManager.MediaCatalogCallback<T> callback) {
        YuppLog.error("responseObject", "+++" + response);

        JSONObject responseObject = null;

        // the countries API returns a bare array, wrap it like the other responses
        if (type == ResponseType.countriesResponse) {
            JSONArray mArray = null;
            try {
                // If the body is not a JSON array, mArray stays null. org.json's put removes a key
                // when given null, so the later getJSONArray("response") throws and the caller
                // gets code -1.
                mArray = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            responseObject = new JSONObject();
            try {
                responseObject.put("status", 1);
                responseObject.put("response", mArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A parse failure leaves responseObject null, which becomes the "null exception"
                // failure below.
                responseObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The same status-less wrapping as the user handler. Wrapped countries replies already
        // carry "status", so they pass through unchanged.
        if (responseObject != null && !responseObject.has("status")) {
            responseObject = new JSONObject();
            try {
                responseObject.put("status", 1);
                responseObject.put("response", new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            if (responseObject == null) {
                callback.onFailure(new Error(-1, "null exception"));
            } else if (responseObject.getInt("status") == 1) {
                switch (type) {
                    case SearchSuggestionsResponse:
                        // Only the "title" string of each suggestion is kept, so the callback
                        // receives a list of Strings, not SuggestionItem models.
                        callback.onSuccess((T) getSearchSuggestions(responseObject.getJSONObject("response").getJSONArray("suggestions"), SuggestionItem.class));
                        break;
                    case SearchResultsResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), SearchResponse.class));
                        break;
                    case premiummovieslist:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), MoviesResponse.class));
                        break;
                    case MovieDetailResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), MovieDetailResponse.class));
                        break;
                    case WrapperDetailResponse:
                        // The details class is chosen from the reply's own "entityType" by
                        // getWrapperDetail, not by the ResponseType.
                        callback.onSuccess((T) getWrapperDetail(responseObject.getJSONObject("response")));
                        break;
                    case StreamResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), StreamResponse.class));
                        break;
                    case premierstreamResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), PremierStreamResponse.class));
                        break;
                    case sectionDataResponse:
                        // Each section row is mapped by hand so its "data" array can use the model
                        // class named by that row's "dataType".
                        callback.onSuccess((T) getSectionDataList(responseObject.getJSONArray("response")));
                        break;
                    case SectionsMetaDataResponse:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), SectionMetaData.class));
                        break;
                    case singleSectionMetaData:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), SectionMetaData.class));
                        break;
                    case countriesResponse:
                        // Stores the wrapped envelope, including the added status, while the
                        // languages case below stores the raw reply text. Code that reads these
                        // two preferences back sees different shapes.
                        preferenceManager.setCountriesfromAPI(responseObject.toString());
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), Country.class));
                        break;
                    case languagesResponse:
                        preferenceManager.setServerLanguageResponse(response);
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), Language.class));
                        break;
                    case YuppFlixMovieDetailsResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), YuppFlixMovieDetailsResponse.class));
                        break;
                    case YuppFlixMoviesForTVResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), MovieSections.class));
                        break;
                    case YuppFlixMoviesResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), MoviesResponse.class));
                        break;
                    case ChannelDetailsResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), ChannelDetailsResponse.class));
                        break;
                    case ChannelStreamResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), ChannelStreamResponse.class));
                        break;
                    case CatchupItemResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), CatchupResponse.class));
                        break;
                    case BannersResponse:
                        // Banners sit one level deeper, under response.banners.
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONObject("response").getJSONArray("banners"), Banner.class));
                        break;
                    case ChannelEpgResponse:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), ChannelEPGResponse.class));
                        break;

                    case basemenuResponse:
                        preferenceManager.setBaseMenu((responseObject.getJSONObject("response")).toString());
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), MenuResponse.class));
                        break;

                    case FiltersResponse:
                        // Filters likewise sit under response.filters.
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONObject("response").getJSONArray("filters"), Filter.class));
                        break;
                    case RecommendationForTVResponse:
                        // Maps the whole envelope, not the "response" object.
                        callback.onSuccess((T) getDataFromJSONObject(responseObject, TvRecommendationResponse.class));
                        break;

                    // In this handler, UserSignUPResponse stores the user and maps it to User. The
                    // user handler returns the raw JSONObject for the same type.
                    case UserSignUPResponse:
                        preferenceManager.setLoggedInUser(responseObject.getJSONObject("response")
                                .toString());
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), User.class));
                        break;
                    case UserObjectResponse:
                        preferenceManager.setLoggedInUser(responseObject.getJSONObject("response")
                                .toString());
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), User.class));
                        break;


                    case decryptionapi:
                        callback.onSuccess((T) responseObject.getJSONObject("response").getString("data"));
                        break;
                    case tvshowdetailresponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), TVShowDetailResponse.class));
                        break;
                    case tvshowseasonepisoderesponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), TVShowSeasonEpResponse.class));
                        break;
                    case tvShowEpisodeDetailsResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), TVShowEpisodes.class));
                        break;
                    case guideepgresponse:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), EPGGuideResponse.class));
                        break;
                    case epgchannelresponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), EPGChannelResponse.class));
                        break;
                    case epgdates:
                        // Stores the whole envelope text, status included, before mapping the day
                        // list.
                        preferenceManager.setEPGDates((responseObject).toString());
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), EPGDay.class));
                        break;
                    case catchupDates:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), CatchupDay.class));
                        break;
                    case sendstreamkeyorsendverification:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), StreamKeyResponse.class));
                        break;
                    case tvshowsEpisodesAutoplay:
                        // Episodes are read from response.episodes, not from "response" itself.
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONObject("response").getJSONArray("episodes"), TVShowEpisodes.class));
                        break;

                    case roadBlockResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), RoadBlockResponse.class));
                        break;
                    case altDRMLicenseResponse:
                        // Read with getString, which coerces a nested object or array to its JSON
                        // text, so the callback always gets a String.
                        callback.onSuccess((T) responseObject.getString("response"));
                        break;
                    case altBalajiTermsResponse:
                        callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                        break;

                    case networkGroupListResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), GrouplistResponse.class));
                        break;
                    case networkchannelDetailsResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), NetworkChannelDetailResponse.class));
                        break;
                    case networkchannelCategoryVideosResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), NtwrkChannelCategoryResponse.class));
                        break;
                    case networkplaylistResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), NetworkPlaylistResponse.class));
                        break;
                    case networkVideoslistResponse:
                        // The list sits two levels down, at response.videos.videos. A missing
                        // level throws and becomes code -1.
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONObject("response").getJSONObject("videos").getJSONArray("videos"), NetworkEntity.class));
                        break;
                    case networkEntityObjectResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), NetworkEntity.class));
                        break;
                    case retailPackageDetailsResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), RetailPackageDetailsResponse.class));
                        break;
                    case retailPackageLanguagesResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), RetailPackageLanguageResponse.class));
                        break;

                    case yuppPackagesListResponse:
                        // Maps the whole envelope, not just "response".
                        callback.onSuccess((T) getDataFromJSONObject(responseObject, AddOnsPackageResponse.class));
                        break;

                    case TMpackagesListResponse:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), TMPackage.class));
                        break;

                    case TMPackageOrderResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), TMPackageOrderResponse.class));
                        break;

                }


            } else {
                // A non-1 status needs "error.code" and "error.message". A missing key falls to
                // the catch below with code -1.
                JSONObject errorObject = responseObject.getJSONObject("error");
                callback.onFailure(new Error(errorObject.getInt("code"), errorObject.getString("message")));
            }


        } catch (JSONException e) {
            // No stack trace is printed on this path; only the exception text reaches the caller.
            callback.onFailure(new Error(-1, e.toString()));
        }
    }

    /**
     * Passes the InputStream through unread only for epgchannel_repsonse; other types call neither
     * callback. The log line shows the stream object's toString, not its content. The stream is
     * not read or closed here, so the callback takes over closing it.
     */
    public <T> void getNewUserResponseData(InputStream response, ResponseType type, UserManager.NewUserCallback<T> callback) {
        YuppLog.error("responseObject", "+++" + response);
        if (type == ResponseType.epgchannel_repsonse) {
            callback.onSuccess(response);
        }
    }

    /**
     * Status, config and session handler. A reply that is not a JSON object fails at once with
     * code -1.
     */
    public <T> void getStatusManagerResponseData(String response, ResponseType type, StatusManager.StatusCallback<T> callback) {
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(new Error(-1, e.toString()));
            return;
        }


        try {
            // The status-less wrapping sits inside the outer try, so a later missing key on any
            // path still reaches the -1 failure at the end.
            if (!responseObject.has("status")) {
                responseObject = new JSONObject();
                try {
                    responseObject.put("status", 1);
                    responseObject.put("response", new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            YuppLog.debug("status ", "+++" + responseObject.getInt("status"));
            YuppLog.debug("api_response ", "+++" + response);

            if (responseObject.getInt("status") == 1) {
                switch (type) {
                    case appconfig_response:
                        // Content partners are stored before "clientConfigs" is read. If that key
                        // is missing, the first write still happens and the exception is logged
                        // and reported through onFailure.
                        preferenceManager.setContentPartners((responseObject.getJSONObject("response")).toString());
                        preferenceManager.setConfigurationData(responseObject.getJSONObject("response").getJSONObject("clientConfigs").toString());

                        // AppConfig maps the full "response" object, clientConfigs included, after
                        // both preference writes above.
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), AppConfig.class));
                        break;
                    case activatefreetrialresponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), ActivateFreeTrialResponse.class));
                        break;
                    case freetrialexpiredmessage:
                        callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                        break;
                    case freetrialresponse:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("response"), FreeTrial.class));
                        break;
                    case trialuserremovepublicidresponse:
                        callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                        break;
                    case pdsresponse:
                        // Read with getString, so an object value arrives as its JSON text.
                        callback.onSuccess((T) responseObject.getString("response"));
                        break;
                    case decryptionapi:
                        callback.onSuccess((T) responseObject.getJSONObject("response").getString("data"));
                        break;
                    case setUserConsent:
                        callback.onSuccess((T) responseObject.getJSONObject("response").getString("message"));
                        break;
                    case getUserConsent:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), UserConsent.class));
                        break;
                    case source_request_token:
                        // Returns only the "token" string from the response object.
                        callback.onSuccess((T) responseObject.getJSONObject("response").getString("token"));
                        break;
                    case createLogin:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), lycaresponce.class));
                        break;
                    case Authenticate:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), StatusResponse.class));
                        break;
                    case sendstreamkeyorsendverification:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), StreamKeyResponse.class));
                        break;
                    case storeCustomerCLIResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), PackageExpiryResponse.class));
                        break;
                    case updateuserdetailsecomClienttresponse:
                        break;
                    case retailPackageActivationResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), RetailPackageResponse.class));
                        break;
                    case getUserTMActivationRequestID:
                        break;

                    case sendOTPResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), TMResponse.class));
                        break;
                    case activateTMReponse:
                        break;
                    case getsessionresponse:
                        // Session info is stored before mapping, so the preferences hold the
                        // server's JSON even if Gson mapping fails.
                        preferenceManager.setSessionInfo(responseObject.getJSONObject("response").toString());
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), Session.class));
                        break;
                    case freedocssession:
                        break;
                    case epgAvailableSource:

                        break;


                }


            } else {
                // The failure always carries "error.code" and "error.message". If either is
                // missing, the outer catch reports code -1 instead.
                JSONObject errorObject = responseObject.getJSONObject("error");
                Error error = new Error(errorObject.getInt("code"), errorObject.getString("message"));
                try {
                    if (errorObject.has("data")) {
                        ErrorData mData = new ErrorData();
                        if (errorObject.getJSONObject("data").has("cookieMessage")) {
                            // Example: an error {"code":5,"message":"m","data":{"cookieUrl":"u"}}
                            // gives Error(5, "m") whose data has only the cookie URL set. The
                            // cookie message stays unset.
                            mData.setCookieMessage(errorObject.getJSONObject("data").getString("cookieMessage"));
                        }
                        if (errorObject.getJSONObject("data").has("cookieUrl")) {
                            mData.setCookieUrl(errorObject.getJSONObject("data").getString("cookieUrl"));
                        }
                        error.setData(mData);

                    }
                } catch (Exception e) {
                    // extra error data is optional
                }
                // Reached whether or not the optional data block could be read, because its own
                // catch swallows any problem there.
                callback.onFailure(error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(new Error(-1, e.toString()));
        }
    }

    /**
     * Payment handler. Six ResponseTypes are mapped from the whole reply with no status check. The
     * others go through the status envelope, with extra error data only for one type. A reply that
     * is not a JSON object fails at once with code -1.
     */
    public <T> void getPaymentManagerResponseData(String response, ResponseType type, PaymentManager.PaymentCallback<T> callback) {
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(new Error(-1, e.toString()));
            return;
        }


        try {
            // Each of these six types maps the entire reply and returns, so the status-based code
            // below never runs for them.
            if (type.equals(ResponseType.cardFieldsResponse)) {
                callback.onSuccess((T) getDataFromJSONObject(responseObject, CardFieldsResponse.class));
                return;
            } else if (type.equals(ResponseType.GetYuppFlixPackageContent)) {
                callback.onSuccess((T) getDataFromJSONObject(responseObject, PackageContent.class));
                return;
            } else if (type.equals(ResponseType.PackageTransactionDetailsResponse)) {
                callback.onSuccess((T) getDataFromJSONObject(responseObject, PackageTransactionDetails.class));
                return;
            } else if (type.equals(ResponseType.iappacklist_response)) {
                callback.onSuccess((T) getDataFromJSONObject(responseObject, IapPackagesList.class));
                return;
            } else if (type.equals(ResponseType.iappackchannellist_response)) {
                callback.onSuccess((T) getDataFromJSONObject(responseObject, IapPackchannellist.class));
                return;
            } else if (type.equals(ResponseType.iappackdurationlist_response)) {
                callback.onSuccess((T) getDataFromJSONObject(responseObject, Iappackdurationslist.class));
                return;
            }

            // With no wrapping step, a reply missing "status" throws here and is reported as a failure.
            YuppLog.error("status ", "+++" + responseObject.getInt("status"));
            // Unlike the other handlers, there is no wrapping of status-less replies here; see the
            // comment above.
            if (responseObject.getInt("status") == 1) {
                switch (type) {
                    case encodeTransactionIDResponse:
                        break;
                    case packagesListResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), PackageResponse.class));
                        break;

                    case upgardePackTransactionResp:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), SonylivUpgradePackTransaction.class));
                        break;

                    case BuyPremierMoive:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), PaymentResponse.class));
                        break;

                    case tranactionStatus:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), TransactionResponse.class));
                        break;

                    case paymentTransactionStatus:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), PaymentTransactionStatus.class));
                        break;

                    case GetYuppFlixPackageResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), YuppflixPackageResponse.class));
                        break;
                    case BuyYuppFlixPackage:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), PaymentResponse.class));
                        break;

                    case BuyYuppFlixPackageWithCard:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), PaymentResponse.class));
                        break;

                    case BuySonyPackageUpgrade:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), sonylivUpgardePaymentStatus.class));
                        break;

                    case SonyLivUpgardePackageDetails:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), sonylivUpgradePackDetails.class));
                        break;

                    case retailPackageActivationResponse:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("response"), RetailPackageActivationResponse.class));
                        break;

                    case iappaymentreceiptid_response:
                        // Read with getString, so the callback receives text even when "response"
                        // holds an object.
                        callback.onSuccess((T) responseObject.getString("response"));
                        break;


                }


            } else {
                // Only GetYuppFlixPackageResponse failures may carry "targetUrl" and "targetPage"
                // in error.data. Every other type reports only the code and message.
                if (type.equals(ResponseType.GetYuppFlixPackageResponse)) {
                    JSONObject errorObject = responseObject.getJSONObject("error");
                    Error error = new Error(errorObject.getInt("code"), errorObject.getString("message"));

                    try {
                        if (errorObject.has("data")) {
                            ErrorData mData = new ErrorData();
                            if (errorObject.getJSONObject("data").has("targetUrl")) {
                                mData.setTargetUrl(errorObject.getJSONObject("data").getString("targetUrl"));
                            }
                            if (errorObject.getJSONObject("data").has("targetPage")) {
                                mData.setTargetPage(errorObject.getJSONObject("data").getString("targetPage"));
                            }
                            // Example: data {"targetPage":"p"} sets only the target page; the
                            // target URL stays unset on the ErrorData.
                            error.setData(mData);

                        }
                    } catch (Exception e) {
                        // extra error data is optional
                    }

                    // Reached whether or not the data block parsed, since its own catch swallows
                    // any problem there.
                    callback.onFailure(error);
                } else {
                    JSONObject errorObject = responseObject.getJSONObject("error");
                    callback.onFailure(new Error(errorObject.getInt("code"), errorObject.getString("message")));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing "error", "code" or "message" on the failure paths also ends here, with
            // code -1.
            callback.onFailure(new Error(-1, e.toString()));
        }
    }

    /**
     * Builds one SectionData per row. Each row needs "dataType", "name", "code", "lang",
     * "lastIndex" and "count". One try wraps the whole loop, so a JSONException on any row stops
     * it: earlier rows are returned, and the failing and later rows are dropped.
     */
    private <T> ArrayList getSectionDataList(JSONArray mResultSet) {
        ArrayList arrayList = new ArrayList();
        arrayList.clear();
        SectionData Data;

        try {
            for (int i = 0; i < mResultSet.length(); i++) {
                Data = new SectionData();
                JSONObject row = (JSONObject) mResultSet.get(i);

                Data.setDataType(row.getString("dataType"));
                Data.setName(row.getString("name"));
                Data.setCode(row.getString("code"));
                Data.setLang(row.getString("lang"));
                Data.setLastIndex(row.getInt("lastIndex"));
                Data.setCount(row.getInt("count"));

                // Compared ignoring case. Example: a row with dataType "Movie" matches "movie",
                // and its "data" array is mapped to Movie models.
                if (Data.getDataType().equalsIgnoreCase("epg")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), EPG.class));
                } else if (Data.getDataType().equalsIgnoreCase("channel")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), Channel.class));
                } else if (Data.getDataType().equalsIgnoreCase("movie")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), Movie.class));
                } else if (Data.getDataType().equalsIgnoreCase("tvshow")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), TVShow.class));
                } else if (Data.getDataType().equalsIgnoreCase("tvshowepisode")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), TVShowEpisodes.class));
                } else if (Data.getDataType().equalsIgnoreCase("continuewatching")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), ContinueWatching.class));
                } else if (Data.getDataType().equalsIgnoreCase("entity")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), NetworkEntity.class));
                } else if (Data.getDataType().equalsIgnoreCase("networkchannel")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), NetworkChannel.class));
                } else if (Data.getDataType().equalsIgnoreCase("section")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), SectionMetaData.class));
                } else if (Data.getDataType().equalsIgnoreCase("favourites")) {
                    Data.setData(getDataFromArray(row.getJSONArray("data"), UserFavAndWatchList.class));
                }

                // Added even when dataType matched none of the branches. In that case the row's
                // data is never set.
                arrayList.add(Data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Collects only the "title" string of each row. Rows that are not objects or have no title are
     * skipped silently, without logging, so the list can be shorter than the input.
     */
    private <T> ArrayList getSearchSuggestions(JSONArray mResultSet, Class<T> pojoClass) {
        ArrayList arrayList = new ArrayList();
        arrayList.clear();

        Gson gson = new Gson();
        for (int i = 0; i < mResultSet.length(); i++) {
            try {
                JSONObject row = mResultSet.getJSONObject(i);
                arrayList.add(
                        row.getString("title"));
            } catch (Exception e) {

            }
        }

        return arrayList;
    }

    /**
     * Builds a WrapperDetailResponse whose details class is picked from the row's "entityType",
     * ignoring case. Several types share a class: "movie" and "fdfs" map to Movie, and
     * "bazaarvideo", "newsclip", "playlist" and "grouplist" all map to NetworkEntity.
     */
    private WrapperDetailResponse getWrapperDetail(JSONObject row) {

        WrapperDetailResponse model = new WrapperDetailResponse();
        try {
            model.setEntityType(row.getString("entityType"));
            // A missing "isFavourite" throws after entityType is set, so the model comes back with
            // its type but no details.
            model.setFavourite(row.getBoolean("isFavourite"));

            if (model.getEntityType().equalsIgnoreCase("epg")) {
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), EPG.class));
            } else if (model.getEntityType().equalsIgnoreCase("channel")) {
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), Channel.class));
            } else if (model.getEntityType().equalsIgnoreCase("movie") || model.getEntityType().equalsIgnoreCase("fdfs")) {
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), Movie.class));
            } else if (model.getEntityType().equalsIgnoreCase("tvshow")) {
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), TVShow.class));
            } else if (model.getEntityType().equalsIgnoreCase("episode")) {
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), TVShowEpisodes.class));
            } else if (model.getEntityType().equalsIgnoreCase("bazaarvideo") || model.getEntityType().equalsIgnoreCase("newsclip")) {
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), NetworkEntity.class));
            } else if (model.getEntityType().equalsIgnoreCase("playlist") || model.getEntityType().equalsIgnoreCase("grouplist")) {
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), NetworkEntity.class));
            } else if (model.getEntityType().equalsIgnoreCase("bazaarchannel")) {
                // An entityType matching no branch leaves the details unset, without an error.
                model.setDetails(getDataFromJSONObject(row.getJSONObject("details"), NetworkChannel.class));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Always returns a model, never null, even when reading stopped partway through.
        return model;
    }

    /**
     * Maps one JSON object to pojoClass through Gson and returns it as Object for the caller to
     * cast. If Gson throws, for example on a field whose type does not match, the error is printed
     * and null is returned, so callbacks fed from here can receive null on success.
     */
    public <T> Object getDataFromJSONObject(JSONObject row, Class<T> pojoClass) {
        Object model = null;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(row.toString(), pojoClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }


    /**
     * FreedoCast handler, with a different envelope: success is decided by summary.id == 1, and
     * the payload sits under "data", not "response". A reply without "summary" throws and reaches
     * the -1 failure below.
     */
    public <T> void getFreedocastResponseData(String response, ResponseType type, FreedoCastManager.Callback<T> callback) {
        JSONObject responseObject = null;
        try {
            responseObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(new Error(-1, e.toString()));
            return;
        }


        try {

            // Example: {"summary":{"id":1},"data":[...]} succeeds.
            // {"summary":{"id":7,"description":"d"}} fails with Error(7, "d").
            if (responseObject.getJSONObject("summary").getInt("id") == 1) {
                switch (type) {
                    case freedo_accounts_response:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("data"), Account.class));
                        break;
                    case freedo_player_suggestions_response:
                    // Player suggestions fall through to the broadcast case, so both yield
                    // BroadcastResponse lists.
                    case freedo_broadcast_response:
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("data"), BroadcastResponse.class));
                        break;
                    case freedo_stream_response:
                        callback.onSuccess((T) getDataFromJSONObject(responseObject.getJSONObject("data"), FreedocastStreamResponse.class));
                        break;
                    case freedo_search_suggestions_response:
                        // Search suggestions are plain values, read through the string overload
                        // into a list of Strings.
                        callback.onSuccess((T) getDataFromArray(responseObject.getJSONArray("data")));
                        break;


                }

            } else {
                // The summary id becomes the error code, and summary.description the message.
                callback.onFailure(new Error(responseObject.getJSONObject("summary").getInt("id"), responseObject.getJSONObject("summary").getString("description")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Missing or mistyped keys on any path, including "data", end here with code -1.
            callback.onFailure(new Error(-1, e.toString()));
        }
    }
}
