package com.evberen.tvapp.recommendation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.evberen.tvapp.recommendation.RecommendationsService;
import com.evberen.tvapp.recommendation.model.RecommendedProgram;
import com.evberen.tvapp.recommendation.model.RecommendedProgramService;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.SectionData;
import com.evberen.yupptvsdk.model.WrapperDetailResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher recommendations: the user's continue-watching items become recommendation cards
 * (posted by RecommendationsService), and a card, a launcher extra or a partner deep link opens
 * its content through the same route as the app's own recommendations.
 */
public class RecommendationHelper {
    private static final String TAG = "RecommendationHelper";
    private static final String SECTION_CONTINUE_WATCHING = "continue-watching";
    private static final int COUNT = 10;

    private static RecommendationHelper instance;

    /**
     * Told when the content to open cannot be found.
     */
    public interface RecommendationListener {
        void onFailure();
    }

    public static synchronized RecommendationHelper getInstance() {
        if (instance == null) {
            instance = new RecommendationHelper();
        }
        return instance;
    }

    /**
     * Fetches the recommendations for the current user (none when signed out) and posts them.
     */
    public void getRecommendedData(Activity activity) {
        updateRecommendationsApi(activity);
    }

    public void updateRecommendationsApi(final Context context) {
        final Context appContext = context.getApplicationContext();
        YuppTVSDK sdk = YuppTVSDK.getInstance();
        if (sdk == null) {
            return;
        }
        if (sdk.getPreferenceManager().getLoggedUser() == null) {
            publish(appContext, new ArrayList<>());
            return;
        }
        sdk.getMediaManager().getSectionsData(SECTION_CONTINUE_WATCHING, "latest", COUNT, -1, new MediaCatalogManager.MediaCatalogCallback<List<SectionData>>() {
            @Override
            public void onSuccess(List<SectionData> sections) {
                List<RecommendedProgram> programs = new ArrayList<>();
                for (SectionData section : sections) {
                    if (section.getData() == null) continue;
                    for (Object item : section.getData()) {
                        if (item instanceof ContinueWatching) {
                            programs.add(toProgram((ContinueWatching) item));
                        }
                    }
                }
                publish(appContext, programs);
            }

            @Override
            public void onFailure(Error error) {
                YuppLog.e(TAG, "#updateRecommendationsApi#onFailure " + (error != null ? error.getMessage() : null));
            }
        });
    }

    private static RecommendedProgram toProgram(ContinueWatching item) {
        ContinueWatching.TargetInfo target = item.getTargetInfo();
        int contentId = target != null && target.getContentId() != null ? target.getContentId() : 0;
        double progress = target != null && target.getSeekInfo() != null ? target.getSeekInfo().getProgress() : 0;
        String image = item.getImageUrl() == null ? "" : item.getImageUrl();
        return new RecommendedProgram(contentId, item.getTitle(), "",
                target != null ? target.getContentType() : "", target != null ? target.getContentCode() : "",
                contentId, image, image, image, 0, progress);
    }

    private void publish(Context context, List<RecommendedProgram> programs) {
        RecommendedProgramService.store(context, programs);
        try {
            context.startService(new Intent(context, RecommendationsService.class));
        } catch (IllegalStateException e) {
            // Background start is refused on newer releases; the next foreground update posts them.
            YuppLog.e(TAG, "#publish " + e.getMessage());
        }
    }

    public void stopUpdateRecommendationService(Context context) {
        context.stopService(new Intent(context, RecommendationsService.class));
    }

    /**
     * The card text: the description, else how much has been watched.
     */
    public String getRecommendationDescription(RecommendedProgram program) {
        if (program.getDescription() != null && !program.getDescription().isEmpty()) {
            return program.getDescription();
        }
        if (program.getProgress() > 0) {
            return (int) program.getProgress() + "% watched";
        }
        return "";
    }

    /**
     * Opens the content by its code, or by its id when there is no code.
     */
    public void navigateRecommendation(Activity activity, String contentCode, String contentType, int contentId, int id,
                                       double progress, RecommendationListener listener) {
        if (contentCode != null && !contentCode.isEmpty()) {
            open(activity, entityType(contentType), contentCode, "code", listener);
        } else {
            open(activity, entityType(contentType), String.valueOf(contentId), "id", listener);
        }
    }

    /**
     * A partner deep link: its path ("/live/play", "/catchup/play", "/episode/play",
     * "/tvshow/details", "/movie/details") tells the content type; catch-up goes by id.
     */
    public void navigateRecommendation_PartnerDeepLink(Activity activity, String code, String path, int id, int id2,
                                                       double progress, RecommendationListener listener) {
        String segment = path == null ? "" : Uri.parse(path).getPathSegments().isEmpty() ? "" : Uri.parse(path).getPathSegments().get(0);
        switch (segment) {
            case "live":
                open(activity, "channel", code, "code", listener);
                break;
            case "catchup":
                open(activity, "epg", String.valueOf(id), "id", listener);
                break;
            case "episode":
                open(activity, "episode", code, "code", listener);
                break;
            case "tvshow":
                open(activity, "tvshow", code, "code", listener);
                break;
            case "movie":
                open(activity, "movie", code, "code", listener);
                break;
            default:
                fail(activity, listener);
                break;
        }
    }

    private static String entityType(String contentType) {
        if (contentType == null) return "";
        String type = PlayerUtils.getEntityType(contentType);
        if (!type.equals("none")) return type;
        if (contentType.equalsIgnoreCase("live-channel")) return "channel";
        return contentType;
    }

    private void open(final Activity activity, String entityType, String identifier, String identifierType, final RecommendationListener listener) {
        YuppTVSDK sdk = YuppTVSDK.getInstance();
        if (sdk == null || identifier == null || identifier.isEmpty()) {
            fail(activity, listener);
            return;
        }
        sdk.getMediaManager().getEntityDetail(entityType, identifier, identifierType, new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
            @Override
            public void onSuccess(WrapperDetailResponse response) {
                if (response == null || response.getDetails() == null) {
                    fail(activity, listener);
                    return;
                }
                NavigationUtils.performRecommendationNavigation((FragmentActivity) activity, response.getDetails(),
                        AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, listener);
                activity.finish();
            }

            @Override
            public void onFailure(Error error) {
                fail(activity, listener);
            }
        });
    }

    private static void fail(Activity activity, RecommendationListener listener) {
        if (listener != null) {
            listener.onFailure();
        } else {
            NavigationUtils.navigateToHome(activity);
        }
    }
}
