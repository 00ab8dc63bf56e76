/*
 * Stand-in for androidx.recommendation's ContentRecommendation (no registry serves it): the
 * content of a TV home-screen recommendation card, and the notification that posts it.
 */
package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

public final class ContentRecommendation {
    public static final int CONTENT_INTENT_TYPE_ACTIVITY = 1;
    public static final String CONTENT_TYPE_MOVIE = "android.contentType.movie";
    public static final String CONTENT_TYPE_VIDEO = "android.contentType.video";
    /** The bundle in the notification's extras that holds the card's content types and running time. */
    private static final String EXTRA_CONTENT_INFO = "android.CONTENT_INFO_EXTENSIONS";
    private static final String KEY_CONTENT_TYPE = "android.contentType";
    private static final String KEY_RUNNING_TIME = "android.contentLength";

    private final Builder mBuilder;

    private ContentRecommendation(Builder builder) {
        mBuilder = builder;
    }

    public Notification getNotificationObject(Context context) {
        Builder b = mBuilder;
        Notification.Builder notification = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(b.mTitle)
                .setContentText(b.mText)
                .setSmallIcon(b.mBadgeIcon)
                .setLargeIcon(b.mContentImage)
                .setColor(b.mColor)
                .setLocalOnly(true)
                .setOngoing(true);
        if (b.mProgressMax > 0) {
            notification.setProgress(b.mProgressMax, b.mProgress, false);
        }
        if (b.mContentIntent != null) {
            notification.setContentIntent(PendingIntent.getActivity(context, b.mContentRequestCode,
                    b.mContentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                    b.mContentIntentOptions));
        }
        Bundle contentInfo = new Bundle();
        contentInfo.putStringArray(KEY_CONTENT_TYPE, b.mContentTypes);
        contentInfo.putLong(KEY_RUNNING_TIME, b.mRunningTime);
        Bundle extras = new Bundle();
        extras.putBundle(EXTRA_CONTENT_INFO, contentInfo);
        if (b.mBackgroundImageUri != null) {
            extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, b.mBackgroundImageUri);
        }
        return notification.addExtras(extras).build();
    }

    public static final class Builder {
        private int mBadgeIcon;
        private String mTitle;
        private String mText;
        private Bitmap mContentImage;
        private int mColor;
        private int mProgressMax;
        private int mProgress;
        private long mRunningTime;
        private String mBackgroundImageUri;
        private String[] mContentTypes;
        private Intent mContentIntent;
        private int mContentRequestCode;
        private Bundle mContentIntentOptions;

        public Builder setBadgeIcon(int iconResourceId) {
            mBadgeIcon = iconResourceId;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            mContentImage = image;
            return this;
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        /** A max of 0 shows no progress bar. */
        public Builder setProgress(int max, int progress) {
            mProgressMax = max;
            mProgress = progress;
            return this;
        }

        public Builder setRunningTime(long length) {
            mRunningTime = length;
            return this;
        }

        public Builder setBackgroundImageUri(String imageUri) {
            mBackgroundImageUri = imageUri;
            return this;
        }

        public Builder setContentTypes(String[] types) {
            mContentTypes = types;
            return this;
        }

        /** Only CONTENT_INTENT_TYPE_ACTIVITY: the card starts the intent's activity. */
        public Builder setContentIntentData(int intentType, Intent intent, int requestCode,
                Bundle options) {
            if (intentType != CONTENT_INTENT_TYPE_ACTIVITY) {
                throw new IllegalArgumentException("Unsupported intent type " + intentType);
            }
            mContentIntent = intent;
            mContentRequestCode = requestCode;
            mContentIntentOptions = options;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
