package com.evberen.tvapp.ui.fragment.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MovieDetailResponse;

/**
 * Details of a premium (pay-per-view) movie: its texts and price, Watch now, which plays it
 * through the premium stream route, and Buy, which opens card payment (sign-in first when
 * nobody is signed in; India and Fire TV get the subscribe message instead).
 */
public class PremiumMovieDetailsFragment extends Fragment {
    private static final String TAG = PremiumMovieDetailsFragment.class.getSimpleName();

    private String movieCode, screenSource;
    private MovieDetail movieDetail;
    private ImageView background;
    private TextView title, metadata, description, price, error;
    private Button watchNow, buy;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            movieCode = getArguments().getString(Constants.ITEM_CODE);
            screenSource = getArguments().getString(Constants.SCREEN_SOURCE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_premium_movie_details, container, false);
        background = view.findViewById(R.id.premium_movie_background);
        title = view.findViewById(R.id.premium_movie_title);
        metadata = view.findViewById(R.id.premium_movie_metadata);
        description = view.findViewById(R.id.premium_movie_description);
        price = view.findViewById(R.id.premium_movie_price);
        error = view.findViewById(R.id.premium_movie_error);
        watchNow = view.findViewById(R.id.premium_movie_watch_now);
        buy = view.findViewById(R.id.premium_movie_buy);
        progressBar = view.findViewById(R.id.premium_movie_progress);
        String backgroundUrl = getArguments() != null ? getArguments().getString(Constants.KEY_URL) : null;
        if (backgroundUrl != null && !backgroundUrl.isEmpty()) {
            Glide.with(getActivity()).load(backgroundUrl).into(background);
        }
        watchNow.setOnClickListener(v -> {
            if (movieDetail != null) {
                NavigationUtils.performItemClickNavigation(getActivity(), movieDetail, AnalyticsUtils.SCREEN_SOURCE_MOVIE_DETAILS, movieCode);
            }
        });
        buy.setOnClickListener(v -> {
            if (movieDetail == null) return;
            if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN.getValue(), AnalyticsUtils.SCREEN_SOURCE_MOVIE_DETAILS);
            } else if (YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN")
                    || DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                // As on the other details screens, India and Fire TV get no in-app purchase.
                NavigationUtils.subscriptionForIndia(getActivity());
            } else {
                NavigationUtils.navigateToBuyMovieWithCard(getActivity(), String.valueOf(movieDetail.getId()), movieDetail.getCode(), AnalyticsUtils.SCREEN_SOURCE_MOVIE_DETAILS);
            }
        });
        loadDetails();
        return view;
    }

    private void loadDetails() {
        progressBar.setVisibility(View.VISIBLE);
        YuppTVSDK.getInstance().getMediaManager().getPremiumMovieDetails(movieCode, new MediaCatalogManager.MediaCatalogCallback<MovieDetailResponse>() {
            @Override
            public void onSuccess(MovieDetailResponse response) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                movieDetail = response.getMovieDetails();
                if (movieDetail == null) {
                    showError(getString(R.string.content_not_found));
                    return;
                }
                title.setText(movieDetail.getName());
                metadata.setText(join(movieDetail.getLanguage(), movieDetail.getGenre()));
                description.setText(movieDetail.getDescription());
                if (response.getPurchaseInfo() != null) {
                    price.setText(join(response.getPurchaseInfo().getCurrency(), response.getPurchaseInfo().getPrice()));
                }
                if ((getArguments() == null || getArguments().getString(Constants.KEY_URL, "").isEmpty())
                        && movieDetail.getBackgroundImage() != null) {
                    Glide.with(getActivity()).load(movieDetail.getBackgroundImage()).into(background);
                }
                watchNow.setVisibility(View.VISIBLE);
                buy.setVisibility(View.VISIBLE);
                requestFocusFragment();
            }

            @Override
            public void onFailure(Error e) {
                YuppLog.e(TAG, "#getPremiumMovieDetails#onFailure " + e.getMessage());
                if (isAdded()) showError(e.getMessage());
            }
        });
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    public void requestFocusFragment() {
        if (watchNow != null && watchNow.getVisibility() == View.VISIBLE) {
            watchNow.requestFocus();
        }
    }

    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) return second == null ? "" : second;
        if (second == null || second.isEmpty()) return first;
        return first + " | " + second;
    }
}
