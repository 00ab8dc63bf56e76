/*
 * Binds movie cards in a Leanback row. A Movie item gets its title, a Glide-loaded poster with a
 * partner-dependent fallback, an optional partner logo and an age rating badge, while the string
 * "viewAll" turns the card into a view-all tile. onCreateViewHolder loads both fallback drawables
 * into fields that onBindViewHolder reads, so create must precede bind. onUnbindViewHolder clears
 * the poster so recycled cards do not keep old art.
 */
package com.evberen.tvapp.ui.presenter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.MovieCardView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.Movie;

/**
 * Generates card views on demand and binds Movie objects to them.
 */
public class MoviePresenter extends Presenter {

    private static final String TAG = "MoviePresenter";
    /**
     * Default fallback poster, used as both placeholder and error image.
     */
    private Drawable mDefaultCardImage;
    /**
     * Fallback poster used instead of the default when the movie's partner matches one specific
     * partner value.
     */
    private Drawable mDefaultAltBalajiCardImage;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_movie);
        mDefaultAltBalajiCardImage = parent.getResources().getDrawable(R.drawable.alt_balaji_movies_empty);
        MovieCardView movieCardView = new MovieCardView(parent.getContext()) {
            @Override
            @SuppressLint("NewApi")
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay)
                        .setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state) : null);
            }
        };

        movieCardView.setFocusable(true);
        movieCardView.setFocusableInTouchMode(true);
        return new ViewHolder(movieCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        YuppLog.d(TAG, "onBindViewHolder");
        MovieCardView movieCardView = (MovieCardView) viewHolder.view;
        if (item instanceof Movie) {

            Movie movie = (Movie) item;

            // Undoes any view-all state left on a recycled card before the movie data is filled
            // in.
            movieCardView.hideViewAll();
            movieCardView.setMovieCardTitle(movie.getName());

            Drawable cardImage = mDefaultCardImage;
            // The partner comparison ignores case; a null partner keeps the default image.
            if (movie.getPartner() != null && movie.getPartner().equalsIgnoreCase("alt-balaji")){
                cardImage = mDefaultAltBalajiCardImage;
            }

            Glide.with(viewHolder.view.getContext())
                    .load(movie.getIconUrl())
                    .centerCrop()
                    .error(cardImage)
                    .placeholder(cardImage)
                    .crossFade()
                    .into(movieCardView.getMovieImageView());

            YuppLog.e(TAG, "AppPartner  :: " + movie.getPartner());

            // The logo shows only when the configuration flag for movies contains the character
            // "1", so "1" and "10" both enable it; anything else hides the logo view.
            if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForMovie().contains("1")) {
                NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), movieCardView.getMoviePartnerLogo(), movie.getPartner(), false);
            } else {
                movieCardView.getMoviePartnerLogo().setVisibility(View.GONE);
            }

            // Colour value 0 is fully transparent.
            movieCardView.setBackgroundColor(0);
            movieCardView.getMovieImageView().setVisibility(View.VISIBLE);
            // The badge appears only for a non-null, non-empty rating and is hidden otherwise, so
            // a recycled card does not keep an earlier badge.
            if (movie.getAgeRating() != null && movie.getAgeRating().length() != 0) {
                movieCardView.getAgeratingTxt().setText(movie.getAgeRating());
                movieCardView.getAgeratingTxt().setVisibility(View.VISIBLE);
            } else {
                movieCardView.getAgeratingTxt().setVisibility(View.GONE);
            }
        }else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            movieCardView.showViewAll();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        MovieCardView movieCardView = (MovieCardView) viewHolder.view;
        movieCardView.setMovieImage(null);
    }
}
