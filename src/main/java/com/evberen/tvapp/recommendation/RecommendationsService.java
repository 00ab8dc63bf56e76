/*
 * Rebuilds the app's home-screen recommendations from a freshly fetched program list, posting one
 * notification per program through the androidx recommendation builder. On each intent,
 * onHandleIntent clears earlier notifications and calls buildMedia to refill the shared static
 * list. It then loops over that list, downloading a card bitmap and filling the builder, and stops
 * the update service through RecommendationHelper when done. On Fire TV devices extra
 * Amazon-specific extras are added to each notification.
 */
package com.evberen.tvapp.recommendation;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recommendation.app.ContentRecommendation;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.recommendation.model.RecommendedProgram;
import com.evberen.tvapp.recommendation.model.RecommendedProgramService;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.activity.SplashActivity;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.enums.Device;

import java.util.List;

public class RecommendationsService extends IntentService {

    /**
     * Obtained once in onCreate and reused by every onHandleIntent call.
     */
    private NotificationManager mNotificationManager;
    private static final String TAG = "RecommendationsSvc";
    /**
     * Holds the most recent result of buildMedia; static, so it is shared across service instances
     * and with other callers of buildMedia.
     */
    private static List<RecommendedProgram> list;
    /**
     * Overwritten with the list size on every run, so its initial value of 3 has no effect once
     * onHandleIntent has run.
     */
    private static int MAX_RECOMMENDATIONS = 3;

    public RecommendationsService() {
        super("RecommendationService");
    }

    @Override
    public void onCreate() {
        YuppLog.d(TAG, "#APP_REC#onCreate");
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        YuppLog.d(TAG, "#APP_REC#onHandleIntent");
        // Clears every notification this app has posted, so recommendations from a previous run
        // don't remain beside the new ones, whose ids restart at 1.
        mNotificationManager.cancelAll();
        buildMedia(this);
        // With no list, the earlier recommendations stay cleared and the service stops without
        // posting anything.
        if (list == null) {
            RecommendationHelper.getInstance().stopUpdateRecommendationService(this);
            return;
        }
        // Setting the cap to the list size lets every program be posted; with 5 programs the loop
        // posts ids 1 to 5 and breaks after the fifth.
        MAX_RECOMMENDATIONS = list.size();
        // One builder serves every program. A setter called in only one branch, such as the
        // background image, keeps its last value for later programs.
        ContentRecommendation.Builder builder = new ContentRecommendation.Builder()
                .setBadgeIcon(R.drawable.evberen_pushnotification);

        // A single slot, refilled with the movie or video type for each program.
        String[] contentTypes = new String[1];
        // Also used as the notification id, starting at 1
        int count = 0;

        for (RecommendedProgram program: list) {
            YuppLog.d(TAG, "#APP_REC#onHandleIntent#for");
            // Incremented before the try, so a program that fails still uses up its id and counts
            // toward the cap.
            count++;
            try {
                
                String cardImageUrl = program.getCardImageUrl();
                String cardImageUrl_16_9 = program.getCardImageUrl_16_9();
                String cardImageUrl_4_3 = program.getCardImageUrl_4_3();
                Bitmap bitmap;
                // Preference order is the 16:9 URL, then the 4:3 URL, then the default card URL. A
                // null URL throws here, and the outer catch then skips this program.
                if (!cardImageUrl_16_9.isEmpty()){
                    cardImageUrl = cardImageUrl_16_9;
                }else if (!cardImageUrl_4_3.isEmpty()){
                    cardImageUrl = cardImageUrl_4_3;
                }
                YuppLog.e(TAG, "#APP_REC#onHandleIntent#for#cardImageUrl :: "+cardImageUrl_16_9);
                YuppLog.e(TAG, "#APP_REC#onHandleIntent#for#backgroundImageUrl :: "+cardImageUrl_4_3);

                // Android TV cards are decoded at 313x176 and other devices at 448x252. If the
                // fallback load also throws, the outer catch skips the program.
                if (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) {
                    try {
                        //Blocking download; onHandleIntent runs on a worker thread
                        bitmap = Glide.with(getApplicationContext())
                                .load(cardImageUrl)
                                .asBitmap()
                                .into(313,176)
                                .get();
                    } catch(Exception e) {
                        //Fall back to the bundled placeholder image
                        bitmap = Glide.with(getApplicationContext())
                                .load(R.drawable.us_empty_state_image_content)
                                .asBitmap()
                                .into(313,176)
                                .get();
                    }
                } else {
                    try {
                        bitmap = Glide.with(getApplicationContext())
                                .load(cardImageUrl)
                                .asBitmap()
                                .into(448, 252)
                                .get();
                    } catch(Exception e) {
                        bitmap = Glide.with(getApplicationContext())
                                .load(R.drawable.us_empty_state_image_content)
                                .asBitmap()
                                .into(448, 252)
                                .get();
                    }
                }

                YuppLog.d(TAG, "#APP_REC#onHandleIntent#for#if:: "+program.getDuration());
                builder.setText(RecommendationHelper.getInstance().getRecommendationDescription(program))
                        .setTitle(program.getTitle())
                        .setContentIntentData(ContentRecommendation.CONTENT_INTENT_TYPE_ACTIVITY, buildPendingIntent(program), 1, null)
                        .setColor(getResources().getColor(R.color.us_fragment_background_color))
                        .setContentImage(bitmap);
                if(program.getContentType().equalsIgnoreCase("movie")
                        || program.getContentType().equalsIgnoreCase("premiummovie")) {
                    contentTypes[0] = ContentRecommendation.CONTENT_TYPE_MOVIE;
                    // The builder takes running time in seconds, so a duration in milliseconds
                    // such as 5400000 becomes 5400; integer division drops any remainder.
                    builder.setRunningTime(program.getDuration()/1000)
                            .setBackgroundImageUri(cardImageUrl_4_3).setContentTypes(contentTypes);
                } else {
                    contentTypes[0] = ContentRecommendation.CONTENT_TYPE_VIDEO;
                    builder.setRunningTime(program.getDuration()/1000).setContentTypes(contentTypes);
                }
                // Zero progress sets both values to 0, so no progress bar is shown. Any other
                // value is read as a percentage of 100 and truncated, so 42.7 becomes 42.
                if (program.getProgress()==0.0){
                    builder.setProgress(0, 0);
                } else{
                    builder.setProgress(100,(int)( program.getProgress()));
                }
                // The notification is read from the builder after all setters run, so it reflects
                // this program's values plus any values left over from earlier programs.
                Notification notification = builder.build().getNotificationObject(getApplicationContext());

                // These extras are written only on Fire TV. Every program is sent with caption
                // availability 0 and rank 1.
                if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                    notification.extras.putString("com.amazon.extra.DISPLAY_NAME",
                            "EvbeRen");

                    notification.extras.putString("com.amazon.extra.LONG_DESCRIPTION",
                            program.getDescription());

                    //Notify the system if this content is live.
                    if (program.getContentType().equalsIgnoreCase("live-channel")){
                        notification.extras.putInt("com.amazon.extra.LIVE_CONTENT",
                                1);
                    }else{
                        notification.extras.putInt("com.amazon.extra.LIVE_CONTENT",
                                0);
                    }

                    //Indicates whether caption information is available for this content.
                        notification.extras.putInt("com.amazon.extra.CONTENT_CAPTION_AVAILABILITY",
                                0);
                        notification.extras.putInt("com.amazon.extra.RANK",
                                1);
                }
                // The running count is the notification id. Posting again with the same id
                // replaces that notification instead of adding one.
                mNotificationManager.notify(count, notification);
            } catch (Exception e) {
            }

            if (count >= MAX_RECOMMENDATIONS) {
                break;
            }
        }

        RecommendationHelper.getInstance().stopUpdateRecommendationService(this);
    }

    /**
     * Returns a plain Intent that the builder wraps, with request code 1. The action is set to the
     * program id so each program's intent differs, and distinct PendingIntents are created instead
     * of one being reused.
     */
    private Intent buildPendingIntent(RecommendedProgram program) {

        YuppLog.d(TAG, "#APP_REC#buildPendingIntent");
        Intent detailsIntent = new Intent(this, SplashActivity.class);
        detailsIntent.putExtra(Constants.ITEM_APP_RECOMMENDATION, program);
        detailsIntent.putExtra(Constants.SCREEN_APP_RECOMMENDATION, AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION);
        // These flags start SplashActivity in a fresh task, clearing any existing one, because the
        // launch comes from outside an activity.
        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        detailsIntent.setAction(Long.toString(program.getId()));
        return detailsIntent;
    }

    /**
     * Assigns and returns in one step, so both callers and onHandleIntent see the same fetched
     * list.
     */
    public static List<RecommendedProgram> buildMedia(Context context) {
        return list = RecommendedProgramService.getFreshList(context);
    }
}
