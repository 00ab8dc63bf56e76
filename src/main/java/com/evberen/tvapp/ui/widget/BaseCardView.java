package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberen.firetv.R;

/**
 * What the row cards share: a fixed size, children laid out in code, a "View All" face and the
 * focus_overlay view on top that the presenters paint when the card is selected.
 */
abstract class BaseCardView extends FrameLayout {
    static final int TEXT_COLOR = Color.WHITE;
    static final int SCRIM_COLOR = 0xB3000000;
    static final int PREMIUM_COLOR = 0xFFFFC107;
    static final int LIVE_COLOR = 0xFFE53935;

    private final TextView mViewAllView;

    BaseCardView(Context context, int widthDp, int heightDp) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(dp(widthDp), dp(heightDp)));
        mViewAllView = label(Gravity.CENTER, 18, "View All", 0xFF37474F);
        mViewAllView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewAllView.setVisibility(GONE);
    }

    /**
     * Adds the view-all face and the focus overlay; each card calls it after its own children, so
     * both lie on top.
     */
    void finishLayout() {
        addView(mViewAllView);
        View focusOverlay = new View(getContext());
        focusOverlay.setId(R.id.focus_overlay);
        addView(focusOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void changeCardDimensions(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Turns the card into the row's "View All" tile: the content is hidden under the label.
     */
    public void showViewAll() {
        mViewAllView.setVisibility(VISIBLE);
    }

    public void hideViewAll() {
        mViewAllView.setVisibility(GONE);
    }

    int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    ImageView image(int gravity, int widthDp, int heightDp, ImageView.ScaleType scaleType) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(scaleType);
        int width = widthDp < 0 ? LayoutParams.MATCH_PARENT : dp(widthDp);
        int height = heightDp < 0 ? LayoutParams.MATCH_PARENT : dp(heightDp);
        addView(imageView, new LayoutParams(width, height, gravity));
        return imageView;
    }

    TextView text(int gravity, int sizeSp, int backgroundColor) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setSingleLine(true);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        textView.setPadding(dp(6), dp(2), dp(6), dp(2));
        textView.setBackgroundColor(backgroundColor);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return textView;
    }

    /**
     * A small tag with a word on a coloured ground, such as "LIVE" or an age rating.
     */
    TextView label(int gravity, int sizeSp, String word, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(word);
        textView.setTextColor(color == PREMIUM_COLOR ? Color.BLACK : TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(4), dp(1), dp(4), dp(1));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(2));
        textView.setBackground(background);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return textView;
    }

    TextView addLabel(int gravity, String word, int color) {
        TextView textView = label(gravity, 11, word, color);
        ((LayoutParams) textView.getLayoutParams()).setMargins(dp(4), dp(4), dp(4), dp(4));
        textView.setVisibility(GONE);
        addView(textView);
        return textView;
    }

    ImageView partnerLogo() {
        ImageView imageView = image(Gravity.TOP | Gravity.END, 48, 24, ImageView.ScaleType.FIT_CENTER);
        ((LayoutParams) imageView.getLayoutParams()).setMargins(dp(4), dp(4), dp(4), dp(4));
        imageView.setVisibility(GONE);
        return imageView;
    }

    /**
     * The premium tag shows on premium content the user has not subscribed to.
     */
    static void showPremium(TextView premiumTag, boolean isPremium, boolean isSubscribed) {
        premiumTag.setVisibility(isPremium && !isSubscribed ? VISIBLE : GONE);
    }
}
