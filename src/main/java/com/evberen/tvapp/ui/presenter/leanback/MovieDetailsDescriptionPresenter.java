package com.evberen.tvapp.ui.presenter.leanback;

import android.view.View;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.evberen.yupptvsdk.model.MovieDetail;

/**
 * The description beside a movie's poster: its name, language and genre, and the story. The
 * story can take the focus; a click on it calls the listener (the details screen shows the whole
 * text).
 */
public class MovieDetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {
    private final String mMovieType;
    private View.OnClickListener mDescriptionOnClickListener;
    private ViewHolder mViewHolder;
    private boolean mFocus;

    public MovieDetailsDescriptionPresenter() {
        this(null);
    }

    /**
     * @param movieType the movie's type, shown before its language and genre
     */
    public MovieDetailsDescriptionPresenter(String movieType) {
        mMovieType = movieType;
    }

    public void setMovieDescriptionOnClickListener(View.OnClickListener listener) {
        mDescriptionOnClickListener = listener;
        if (mViewHolder != null) {
            mViewHolder.getBody().setOnClickListener(listener);
        }
    }

    /**
     * Gives the focus to the story (true) or leaves it where it is (false).
     */
    public void setFocus(boolean focus) {
        mFocus = focus;
        if (mViewHolder != null && focus) {
            mViewHolder.getBody().requestFocus();
        }
    }

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        mViewHolder = viewHolder;
        if (item instanceof MovieDetail) {
            MovieDetail movie = (MovieDetail) item;
            viewHolder.getTitle().setText(movie.getName());
            StringBuilder subtitle = new StringBuilder();
            for (String part : new String[]{mMovieType, movie.getLanguage(), movie.getGenre()}) {
                if (part != null && !part.isEmpty()) {
                    subtitle.append(subtitle.length() > 0 ? " | " : "").append(part);
                }
            }
            viewHolder.getSubtitle().setText(subtitle);
            viewHolder.getBody().setText(movie.getDescription());
        }
        viewHolder.getBody().setFocusable(true);
        viewHolder.getBody().setOnClickListener(mDescriptionOnClickListener);
        if (mFocus) {
            viewHolder.getBody().requestFocus();
        }
    }
}
