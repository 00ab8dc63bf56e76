/*
 * Shows one movie's details screen inside a leanback details fragment. It reads the movie code, a
 * background URL and a source label from its arguments, fetches the movie's details, and builds an
 * overview row with a poster and action buttons, followed by cast and recommendation rows. Action
 * clicks lead to sign-in, playback, adding to or removing from the watchlist, or a purchase flow:
 * it checks mobile and card status, fetches the package, buys it, then polls the transaction until
 * success, failure or a 60-second timeout. The reloadingPage flag decides whether a fresh details
 * response rebuilds every row or only refreshes the action buttons. onResume, onActivityResult and
 * the payment dialogs set that flag before refetching.
 */
package com.evberen.tvapp.ui.fragment.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.firetv.R;
import com.evberen.tvapp.data.factory.RowAdapterFactory;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.ErrorCallback;
import com.evberen.tvapp.ui.presenter.DetailsListRowPresenter;
import com.evberen.tvapp.ui.presenter.leanback.MovieDetailsDescriptionPresenter;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.tvapp.ui.widget.helper.YuppListRow;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.tvapp.util.leanback.DetailsFragment;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.ContentType;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.enums.TargetPage;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MoviesResponse;
import com.evberen.yupptvsdk.model.YuppFlixMovieDetailsResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;
import com.evberen.yupptvsdk.model.user.User;

import java.util.HashMap;
import java.util.List;

/**
 * Owns the child DetailsFragment and its row adapter. It also keeps the latest details response,
 * because the action handlers, the payment polling and analytics all read requestedMovieDetails
 * and requestedMovieDetailResponse after the first fetch.
 */
public class YuppFlixMovieDetailsFragment extends BaseFragment {

    private final String TAG = YuppFlixMovieDetailsFragment.class.getSimpleName();

    /**
     * Ids of the overview row actions. The click listener set in setupDetailsOverviewRowPresenter
     * dispatches on these values, so each id must stay distinct. Both watchlist labels share
     * ACTION_WATCH_List.
     */
    private static final int ACTION_SIGN_IN = 0;
    private static final int ACTION_WATCH_NOW = 1;
    private static final int ACTION_SUBSCRIBE = 2;
    private static final int ACTION_WATCH_TRAILER = 3;
    private static final int ACTION_START_OVER = 4;
    private static final int ACTION_WATCH_List = 5;

    /**
     * Arguments captured in onAttach and read in initFragment for the source label, background URL
     * and movie code.
     */
    private Bundle mBundle;
    private View fragmentView;
    /**
     * Child fragment that renders mAdapter. It is reused from the child fragment manager when one
     * already exists.
     */
    private DetailsFragment mDetailsFragment;
    FragmentActivity mActivity;
    /**
     * Screen size, filled in initFragment. updateBackground uses it to size the background image
     * target to the full display.
     */
    private DisplayMetrics mMetrics;
    private ImageView backgroundImage;
    /**
     * Created only when the overview row is first built. It stays null on a reload or a failed
     * fetch, which makes setupUI skip the delayed focus.
     */
    private MovieDetailsDescriptionPresenter movieDetailsDescriptionPresenter;
    /**
     * Poster size read from resources in initFragment. These fields are static, so every instance
     * shares the last values read.
     */
    private static int DETAIL_THUMB_WIDTH;
    private static int DETAIL_THUMB_HEIGHT;
    /**
     * Built once on the first successful fetch. Later reloads only swap its actions. A non-null
     * actions adapter on it is what onResume treats as "page already built".
     */
    private DetailsOverviewRow detailsOverviewRow;
    /**
     * Kept so addDetailsOverviewRowActions can remove the previous buttons before adding
     * replacements. Without them, each reload would stack duplicate buttons.
     */
    private Action watchTrailerAction, playButtonAction, startOverAction;
    private CustomDialogFragment dialogFragment;
    /**
     * Poll step for the transaction status. It is kept in a field so the timer and the status
     * branches can remove any pending post of it.
     */
    private Runnable transactionStatusRunnable;
    private YuppFlixMovieDetailsResponse requestedMovieDetailResponse;
    private ClassPresenterSelector mPresenterSelector;
    private ArrayObjectAdapter mAdapter;
    private MoviesResponse movieRecommendation;
    /**
     * Both come from the arguments. movieCode keys the details and recommendation requests.
     * backgroundImageURL is shown until the details supply their own background.
     */
    private String backgroundImageURL, movieCode;
    private Action addWatchListAction;
    /**
     * Local watchlist state. It is seeded from the response's favourite flag, then flipped only
     * after the add or delete API call reports back. The watchlist click reads it to choose
     * between "add" and "delete".
     */
    private boolean isAddToWatchList = false;
    /**
     * Package last fetched for purchase. setCleverTapPaymentEvent reads its name, currency and
     * price, and skips the event while it is null.
     */
    YuppflixPackageResponse yuppFlixPackageContent;
    /**
     * Button labels cached in initFragment. mobileVerificationDialogListener compares the clicked
     * button's tag with updateMobileNumber to choose the update or the verify screen.
     */
    String updateMobileNumber;
    String proceedMobileNumber;
    MovieDetail requestedMovieDetails;
    /**
     * When true, setupUI only rebuilds the overview actions instead of adding rows again. Once
     * set, it is never reset to false here.
     */
    private boolean reloadingPage = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The polling runnable runs there.
     */
    private Handler transactionStatusHandler = new Handler();
    /**
     * Guards referenceTransactionPopUp so a second tap does not start another package request
     * while one is pending.
     */
    private boolean apiIsInProcess = false;
    /**
     * Analytics and navigation source label. It stays null when the arguments carry no
     * SCREEN_SOURCE.
     */
    String sourceScreen;

    @Override
    public void onAttach(@NonNull Context context) {
        // Activity and arguments are captured here because initFragment, called from onCreateView,
        // reads both.
        super.onAttach(context);
        mActivity = getActivity();
        mBundle = getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When MainActivity reports player state 2, focus is handed to the docked player.
        if (mActivity instanceof MainActivity && ((MainActivity) mActivity).getPlayerCurrentState() == 2)
            ((MainActivity) mActivity).requestFocusDockPlayer();

        YuppLog.e(TAG," FragmentVisibility " + fragmentView.getVisibility());
        // Restores the root view after toggleFragmentVisibility(false) hid it.
        if(fragmentView != null && fragmentView.getVisibility() == View.GONE )
            toggleFragmentVisibility(true);

        // The actions adapter exists only after setupDetailsOverviewRow has run. A resume before
        // the first response arrives therefore skips this. Later resumes refetch the details and
        // refresh only the buttons, for example after returning from playback or payment screens.
        if(detailsOverviewRow != null && detailsOverviewRow.getActionsAdapter() != null) {
            reloadingPage = true;
            requestMovieDetails();
        }
    }

    /**
     * requireView throws when the fragment has no view. The catch lets callers ask for focus at
     * any point in the lifecycle.
     */
    public void requestFocusFragment(){
        try {
            requireView().requestFocus();
        } catch(Exception ignored) {}
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        YuppLog.e(TAG, "onActivityResult :: " + requestCode);
        // Only a successful player result with a Movie extra navigates to that movie. Every other
        // request code or result refreshes the user first.
        if (requestCode == Constants.REQUEST_CODE_PLAYER_ACTIVITY && resultCode == Activity.RESULT_OK) {
            try {
                // A null data intent ends in the catch, so nothing happens.
                Movie movie = data.getParcelableExtra(Constants.ITEM);
                if(movie != null){
                    NavigationUtils.performItemClickNavigation(getActivity(), movie, sourceScreen, null);
                }
            }catch (Exception ignored){}
        } else {
            // User info is fetched before reloading so the next details request reflects any
            // sign-in or card change. If this call fails, no reload happens.
            YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                @Override
                public void onSuccess(User success) {
                    if (!isAdded()) {
                        return;
                    }
                    // After card entry the buttons are refreshed. After sign-in or sign-up, a
                    // preference also records that data should be reloaded. Other request codes
                    // only refresh the user.
                    if(requestCode == Constants.REQUEST_CODE_CARD_DETAILS) {
                        reloadingPage = true;
                        requestMovieDetails();
                    }else if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP) {
                        PreferenceUtils.instance(mActivity)
                                .setBooleanPreference("pref_key_reload_data", true);
                        reloadingPage = true;
                        requestMovieDetails();
                    }
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                }
            });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreateView");
        // initFragment must run first: it sets mMetrics, mDetailsFragment, movieCode and
        // backgroundImageURL. setupAdapter must come before requestMovieDetails because setupUI
        // adds rows to mAdapter.
        fragmentView = inflater.inflate(R.layout.us_fragment_premium_movie, container, false);
        initFragment(fragmentView);
        // Shows the background passed in the arguments until the details response supplies its
        // own.
        updateBackground(backgroundImageURL);
        setupAdapter();
        requestMovieDetails();
        return fragmentView;
    }

    private void initFragment(View view) {
        initBasicViews(view);
        // Progress stays visible until requestMovieDetails gets a response.
        showProgress(true);
        backgroundImage = view.findViewById(R.id.backgroundImage);
        // getDimension returns the resource sizes in pixels. setupDetailsOverviewRow later passes
        // them through Utils.convertDpToPixel to size the poster target.
        DETAIL_THUMB_WIDTH = (int) getResources().getDimension(R.dimen.movie_poster_width);
        DETAIL_THUMB_HEIGHT = (int) getResources().getDimension(R.dimen.movie_poster_height);

        // Missing arguments make mBundle null. The exception is caught and leaves sourceScreen,
        // backgroundImageURL and movieCode null.
        try {
            if (mBundle.containsKey(Constants.SCREEN_SOURCE)) {
                YuppLog.e("TAG", "sourceScreen :: " + mBundle.getString(Constants.SCREEN_SOURCE));
                // Appends the details label unless the source already contains it, so repeated
                // navigation does not stack suffixes. For example, "Home" becomes "Home - "
                // followed by SCREEN_SOURCE_MOVIE_DETAILS, while a source that already holds that
                // label is kept as it is.
                if (!mBundle.getString(Constants.SCREEN_SOURCE).contains(AnalyticsUtils.SCREEN_SOURCE_MOVIE_DETAILS)) {
                    sourceScreen = mBundle.getString(Constants.SCREEN_SOURCE) + " - " + AnalyticsUtils.SCREEN_SOURCE_MOVIE_DETAILS;
                } else {
                    sourceScreen = mBundle.getString(Constants.SCREEN_SOURCE);
                }
            }
            backgroundImageURL = mBundle.getString(Constants.KEY_URL);
            movieCode = mBundle.getString(Constants.ITEM_CODE);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Reuses the child fragment that already exists after recreation instead of adding a
        // second one.
        if (getChildFragmentManager().findFragmentById(R.id.details_fragment) == null) {
            mDetailsFragment = new DetailsFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.details_fragment, mDetailsFragment).commit();
        } else {
            mDetailsFragment = (DetailsFragment) getChildFragmentManager().findFragmentById(R.id.details_fragment);
        }

        mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        // Cached so the dialog listener can compare button tags against the same strings used as
        // labels.
        updateMobileNumber = getString(R.string.action_update);
        proceedMobileNumber = getString(R.string.action_proceed);
    }

    protected void updateBackground(String screenshotUrl) {
        // Loads the image center-cropped into a target sized to the screen, then sets it as the
        // view's background drawable rather than its image.
        Glide.with(mActivity)
                .load(screenshotUrl)
                .centerCrop()
                .into(new SimpleTarget<GlideDrawable>(mMetrics.widthPixels, mMetrics.heightPixels) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        backgroundImage.setBackground(resource);
                    }
                });
    }

    private void setupAdapter() {
        // Starts with no presenters. setupDetailsOverviewRowPresenter and setupListRowPresenter
        // register one per row class before rows are shown.
        mPresenterSelector = new ClassPresenterSelector();
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        mDetailsFragment.setAdapter(mAdapter);
    }

    private void requestMovieDetails() {
        // Also runs for retries and reloads. The branch setupUI takes depends on reloadingPage at
        // the time the response arrives.
        showProgress(true);
        YuppTVSDK.getInstance().getMediaManager().getYuppFlixMovieDetails(movieCode, new MediaCatalogManager.MediaCatalogCallback<YuppFlixMovieDetailsResponse>() {
            @Override
            public void onSuccess(YuppFlixMovieDetailsResponse response) {
                // The fields are stored even when the fragment is detached. Only the UI update is
                // skipped in that case.
                requestedMovieDetailResponse = response;
                isAddToWatchList = requestedMovieDetailResponse.getFavourite();
                requestedMovieDetails = requestedMovieDetailResponse.getMovieDetails();
                if (isAdded()) {
                    setupUI();
                }
                // Runs whether or not the fragment is attached.
                showProgress(false);
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                // On failure the watchlist state resets to not added, and the error layout offers
                // a retry. The retry calls this method again with the same reloadingPage value.
                if (!isAdded()) {
                    return;
                }
                showProgress(false);
                isAddToWatchList = false;
                showBaseErrorLayout(true, error.getMessage(), "", new ErrorCallback() {
                    @Override
                    public void onRetryClicked() {
                        requestMovieDetails();
                    }
                });
            }
        });
    }

    /**
     * The first load builds rows in order: overview, cast, then recommendations. The
     * recommendations arrive asynchronously and are appended after whatever the adapter holds by
     * then. The click listener is attached once.
     */
    private void setupUI(){
        // The background is refreshed on every response, including reloads.
        updateBackground(requestedMovieDetails.getBackgroundImage());
        if (!reloadingPage) {
            setupDetailsOverviewRow();
            setupDetailsOverviewRowPresenter();
            setupCastingListRow();
            getRecommendations();
            setupListRowPresenter();
            mDetailsFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
        }else {
            // Reload path: it assumes detailsOverviewRow and its presenter already exist and only
            // swaps their actions.
            addDetailsOverviewRowActions();
        }

        // Focus moves to the description 800 ms later, through a new Handler bound to the current
        // thread's looper. The presenter is null when the overview was never built.
        if (movieDetailsDescriptionPresenter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    movieDetailsDescriptionPresenter.setFocus(true);
                }
            }, 800);
        }
    }

    /**
     * Fetched once per first build. A failure is ignored, so the screen simply has no
     * recommendation row.
     */
    private void getRecommendations() {
        YuppTVSDK.getInstance().getMediaManager().getMovieRecommendations(movieCode, new MediaCatalogManager.MediaCatalogCallback<MoviesResponse>() {
            @Override
            public void onSuccess(MoviesResponse response) {
                if (!isAdded()) {
                    return;
                }
                movieRecommendation = response;
                setupRecommendedListRow();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
            }
        });
    }

    private void setupDetailsOverviewRow() {
        // The row wraps the movie details, which the description presenter renders. It starts with
        // a placeholder image.
        detailsOverviewRow = new DetailsOverviewRow(requestedMovieDetails);
        detailsOverviewRow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.us_empty_state_image_movie));
        // Actions are added before the row goes into the adapter, so the first bind already shows
        // the buttons.
        addDetailsOverviewRowActions();

        // runOnUiThread runs the block at once when already on the UI thread, otherwise it posts
        // it. Glide is started from the UI thread either way.
        requireActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The converted width and height size the Glide target that receives the poster.
                int width = Utils.convertDpToPixel(mActivity.getApplicationContext(), DETAIL_THUMB_WIDTH);
                int height = Utils.convertDpToPixel(mActivity.getApplicationContext(), DETAIL_THUMB_HEIGHT);
                Glide.with(mActivity)
                        .load(requestedMovieDetails.getIconUrl())
                        .centerCrop()
                        .error(R.drawable.us_empty_state_image_movie)
                        .placeholder(R.drawable.us_empty_state_image_movie)
                        .into(new SimpleTarget<GlideDrawable>(width, height) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // After swapping the poster, the whole adapter range is notified
                                // so the overview presenter rebinds and shows the new image.
                                detailsOverviewRow.setImageDrawable(resource);
                                mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                            }
                        });
            }
        });

        // On the first build the adapter is empty here, so the overview row is item 0, ahead of
        // the cast and recommendation rows.
        mAdapter.add(detailsOverviewRow);
    }

    private void addDetailsOverviewRowActions(){
        // Old play and start-over actions are removed first. On a reload this keeps exactly one
        // primary button, and it drops start-over when the new response no longer qualifies.
        if(playButtonAction!= null){
            detailsOverviewRow.removeAction(playButtonAction);
        }
        if(startOverAction!= null){
            detailsOverviewRow.removeAction(startOverAction);
        }
        // Play button status decides the primary action. 1 gives Watch Now with a play icon, 2
        // gives Subscribe, and any other value gives Sign In. The label always comes from the
        // server text. For example, status 2 with text "Rent" becomes an ACTION_SUBSCRIBE button
        // labelled "Rent".
        int status = requestedMovieDetailResponse.getPlayButtonInfo().getStatus();
        if (status == 1) {
            playButtonAction = new Action(
                    ACTION_WATCH_NOW, null, requestedMovieDetailResponse.getPlayButtonInfo().getText(),
                    ResourcesCompat.getDrawable(getResources(), R.drawable.us_ic_play, getActivity().getTheme()));
        } else if (status == 2) {
            playButtonAction = new Action(
                    ACTION_SUBSCRIBE, null, requestedMovieDetailResponse.getPlayButtonInfo().getText());
        } else{
            playButtonAction = new Action(
                    ACTION_SIGN_IN, null, requestedMovieDetailResponse.getPlayButtonInfo().getText());
        }
        // Index 0 keeps the primary action first, even on a reload where the watchlist button is
        // still in the row.
        detailsOverviewRow.addAction(0, playButtonAction);

        // Start over is offered only for a playable movie with a saved resume position
        try {
            if (status==1 && requestedMovieDetailResponse.getContinueWatchInfo() != null
                    && requestedMovieDetailResponse.getContinueWatchInfo().getSeekInfo() != null
                    && requestedMovieDetailResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec().intValue() > 0) {
                startOverAction = new Action(
                        ACTION_START_OVER, null, getString(R.string.action_start_over),
                        ResourcesCompat.getDrawable(getResources(), R.drawable.us_ic_play, getActivity().getTheme()));
                detailsOverviewRow.addAction(startOverAction);
            }
            // The watchlist button is rebuilt from the response's favourite flag. Any exception in
            // this block is swallowed, leaving the play button already added in place.
            setAddWatchListBtn(requestedMovieDetailResponse.getFavourite());
        }catch (Exception e){

        }
    }

    /**
     * Removes the previous watchlist action, then appends a new one at the end. It shows the add
     * label and icon when not in the list, and the remove ones when it is. Both variants use
     * ACTION_WATCH_List, so the click handler relies on isAddToWatchList rather than on the label.
     */
    private void setAddWatchListBtn(boolean isAddedToWatchLists){
        if(addWatchListAction != null){
            detailsOverviewRow.removeAction(addWatchListAction);
        }
        if(!isAddedToWatchLists){
            addWatchListAction = new Action(
                    ACTION_WATCH_List, null, getString(R.string.action_add_watch_list),
                    ResourcesCompat.getDrawable(getResources(), R.drawable.us_ic_addtowatchlist, requireActivity().getTheme()));
        }else {
            addWatchListAction = new Action(
                    ACTION_WATCH_List, null, getString(R.string.action_remove_watch_list),
                    ResourcesCompat.getDrawable(getResources(), R.drawable.us_ic_remove_watchlist, requireActivity().getTheme()));
        }
        detailsOverviewRow.addAction(addWatchListAction);
    }

    private void setupDetailsOverviewRowPresenter() {
        // Passes the movie type to the description presenter when known. Otherwise it uses the
        // presenter's default constructor.
        if (requestedMovieDetails != null && requestedMovieDetails.getMovieType() != null) {
            movieDetailsDescriptionPresenter = new MovieDetailsDescriptionPresenter(requestedMovieDetails.getMovieType());
        } else {
            movieDetailsDescriptionPresenter = new MovieDetailsDescriptionPresenter();
        }

        DetailsOverviewRowPresenter detailsOverviewRowPresenter = new DetailsOverviewRowPresenter(movieDetailsDescriptionPresenter);
        // Clicking the description opens a read-more popup with the full description from the
        // stored response and a close label.
        movieDetailsDescriptionPresenter.setMovieDescriptionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> dialogData = new HashMap<>();
                dialogData.put("dialog_key_message", requestedMovieDetailResponse.getMovieDetails().getDescription());
                dialogData.put("dialog_key_action_label", getString(R.string.action_close));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_READ_MORE, dialogData, null);
            }
        });

        // A transparent row background lets backgroundImage show through behind the overview.
        detailsOverviewRowPresenter.setBackgroundColor(getResources().getColor(R.color.us_transparent));
        detailsOverviewRowPresenter.setStyleLarge(true);
        detailsOverviewRowPresenter.setOnActionClickedListener(action -> {
            // Dispatch on action id. Sign-in and subscribe come from the primary button, Watch Now
            // and Start Over lead to playback, and the watchlist id toggles the list.
            if (action.getId() == ACTION_SIGN_IN) {
                navigationSignIn();
            } else if (action.getId() == ACTION_SUBSCRIBE) {
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MOVIE_DETAILS, TargetPage.YUPPFLIX_MOVIES.getValue(),
                        0, requestedMovieDetails, null, AnalyticsUtils.EVENT_SUBSCRIBE, sourceScreen);
                // The user is read at click time. A null user ends the flow after the package
                // request without showing anything.
                User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                // Fetches the movie's package before deciding the purchase path. The response is
                // also used for the proceed-click analytics event.
                YuppTVSDK.getInstance().getPaymentManager().getYuppFlixPackageDetails(requestedMovieDetails.getId(), new PaymentManager.PaymentCallback<YuppflixPackageResponse>() {
                    @Override
                    public void onSuccess(YuppflixPackageResponse success) {

                        // Stored for setCleverTapPaymentEvent. It is only stored while attached,
                        // but the analytics and the dialogs below still run.
                        if (isAdded()) {
                            yuppFlixPackageContent = success;
                        }
                        CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(
                                sourceScreen, requestedMovieDetails.getId()+"", success.getName(),
                                success.getCurrency(), success.getProRatedPrice().toString(), Constants.MOVIE_PACK_PURCHASE, null);
                        if (loggedUser != null) {
                            int mobileStatus;
                            mobileStatus = loggedUser.getMobileStatus();
                            // Mobile status 0 means verification comes first. When a number is on
                            // file, the dialog asks to verify it with the proceed label. Otherwise
                            // it asks to add one with the update label, and
                            // mobileVerificationDialogListener later tells the two apart.
                            if (mobileStatus == 0) {
                                String updateMobileMessage;
                                String buttonLabel;
                                if (loggedUser.getMobile() != null && !loggedUser.getMobile().isEmpty()) {
                                    updateMobileMessage = getString(R.string.before_subscribe_verify_mobile_number);
                                    buttonLabel = proceedMobileNumber;
                                } else {
                                    updateMobileMessage = getString(R.string.before_subscribe_update_mobile_number);
                                    buttonLabel = updateMobileNumber;
                                }
                                HashMap<String, String> dialogData = new HashMap<>();
                                dialogData.put("dialog_key_message", updateMobileMessage);
                                dialogData.put("dialog_key_action_label", buttonLabel);
                                dialogData.put("dialog_key_set_cancelable", "true");
                                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_MOBILE_VERIFICATION, dialogData, mobileVerificationDialogListener);
                            } else {
                                // The same variable is reused for card status. 0 leads to the
                                // card-entry branch, and anything else to the purchase with the
                                // stored card.
                                mobileStatus = loggedUser.getCardStatus();
                                if (mobileStatus == 0) {
                                    // Outside session country "IN" and off Fire TV, a valid TM id
                                    // goes straight to packages. Without one, a prompt leads to
                                    // the payment info screen. Other cases get the subscription
                                    // message.
                                    if (!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") &&
                                            DeviceConfiguration.DEVICE_ID != Device.FIRETV) {
                                        boolean isTMVerified = NavigationUtils.getTMValidID(getActivity());
                                        if (isTMVerified) {
                                            NavigationUtils.navigateToPackages(getActivity(), sourceScreen);
                                        } else {
                                            HashMap<String, String> dialogData = new HashMap<>();
                                            dialogData.put("dialog_key_message", getString(R.string.before_subscribe_add_credit_card));
                                            dialogData.put("dialog_key_action_label", getString(R.string.action_proceed));
                                            dialogData.put("dialog_key_set_cancelable", "true");
                                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, dialogData, new DialogListener() {
                                                @Override
                                                public void onButtonClicked(Button button) {
                                                    try {
                                                        PreferenceUtils utils = PreferenceUtils.instance(mActivity);
                                                        String isDockEnabled = utils.getStringPreference("pref_key_is_dock_enabled");
                                                        // Exits the docked player before leaving for payment
                                                        // when the dock preference is "true". A missing
                                                        // preference or a non-MainActivity host ends in the
                                                        // catch.
                                                        if (isDockEnabled.equalsIgnoreCase("true")) {
                                                            ((MainActivity) mActivity).exitPlayer();
                                                        }
                                                    }catch (Exception exception){}

                                                    // The payment info screen receives the source, name
                                                    // and id of this movie.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                                                    bundle.putString(Constants.KEY_Name, requestedMovieDetails.getName());
                                                    bundle.putString(Constants.KEY_ID, String.valueOf(requestedMovieDetails.getId()));
                                                    NavigationUtils.navigateToPaymentInfoForYuppFlix(getActivity(),bundle);
                                                }

                                                @Override
                                                public void onDismiss() {
                                                }
                                            });
                                        }
                                    } else {
                                        subscriptionForIndia();
                                    }
                                } else {
                                    // With a card on file, and outside "IN" and off Fire TV,
                                    // purchase goes through referenceTransactionPopUp. Otherwise
                                    // the subscription message is shown.
                                    if (!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") &&
                                            DeviceConfiguration.DEVICE_ID != Device.FIRETV)
                                        referenceTransactionPopUp();
                                    else
                                        subscriptionForIndia();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        // Error code 1000 routes to packages only when the target page contains
                        // "packages". A session-expired code shows the session dialog. Any other
                        // error is ignored.
                        if (error.getCode() != null && error.getCode() == 1000) {
                            if (error.getData() != null && error.getData().getTargetPage() != null && error.getData().getTargetPage().contains("packages")) {
                                if (!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") &&
                                        DeviceConfiguration.DEVICE_ID != Device.FIRETV) {
                                    NavigationUtils.navigateToPackages(getActivity(), sourceScreen);
                                } else {
                                    subscriptionForIndia();
                                }
                            }
                        }else if(error.getCode() != null && error.getCode() == Constants.SESSION_EXPIRED){
                            HashMap<String, String> dialogData = new HashMap<>();
                            dialogData.put("dialog_key_message", error.getMessage());
                            dialogData.put("dialog_key_action_label", getString(R.string.action_okay));
                            NavigationUtils.showSessionExpireDialog(mActivity, dialogData, true);
                        }
                    }
                });
            } else if (action.getId() == ACTION_WATCH_NOW || action.getId() == ACTION_START_OVER) {
                // Watch Now and Start Over share this path. A signed-out user gets no response,
                // and an unverified mobile gets the same verification dialog used by the subscribe
                // path.
                User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                if (loggedUser != null) {
                    int mobileStatus = loggedUser.getMobileStatus();
                    if (mobileStatus == 0) {
                        String updateMobileMessage;
                        String buttonLabel;
                        if (loggedUser.getMobile() != null && !loggedUser.getMobile().isEmpty()) {
                            updateMobileMessage = getString(R.string.before_subscribe_verify_mobile_number);
                            buttonLabel = proceedMobileNumber;
                        } else {
                            updateMobileMessage = getString(R.string.before_subscribe_update_mobile_number);
                            buttonLabel = updateMobileNumber;
                        }
                        HashMap<String, String> dialogData = new HashMap<>();
                        dialogData.put("dialog_key_message", updateMobileMessage);
                        dialogData.put("dialog_key_action_label", buttonLabel);
                        dialogData.put("dialog_key_set_cancelable", "true");
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_MOBILE_VERIFICATION, dialogData, mobileVerificationDialogListener);
                    } else {
                        // The flag is reset to false on every play, then set true only for Start
                        // Over, so a stale true from an earlier click never carries over.
                        PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_start_over", false);
                        if (action.getId() == ACTION_START_OVER) {
                            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_start_over", true);
                        }

                        AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.DETAILS, "Yuppflix",
                                0, requestedMovieDetails, null, AnalyticsUtils.EVENT_WATCH_NOW, sourceScreen);
                        // For one partner code, when the dock is enabled and the ExoPlayer
                        // preference is "false", the docked player is exited and playback opens in
                        // the external player. Any exception, such as a missing preference, falls
                        // back to normal navigation.
                        if (requestedMovieDetails.getPartner() != null && !requestedMovieDetails.getPartner().isEmpty() && requestedMovieDetails.getPartner().equalsIgnoreCase("alt-balaji")) {
                            try {
                                PreferenceUtils utils = PreferenceUtils.instance(mActivity);
                                String isDockEnabled = utils.getStringPreference("pref_key_is_dock_enabled");
                                String isExoPlayerEnabled = utils.getStringPreference("pref_key_is_exo_player_enabled");
                                if (isDockEnabled.equalsIgnoreCase("true") && isExoPlayerEnabled.equalsIgnoreCase("false")) {
                                    ((MainActivity) mActivity).exitPlayer();
                                    NavigationUtils.navigateToExternalPlayer(mActivity, null, requestedMovieDetails, sourceScreen, null);
                                } else {
                                    NavigationUtils.performItemClickNavigation(mActivity, requestedMovieDetails, sourceScreen, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                NavigationUtils.performItemClickNavigation(mActivity, requestedMovieDetails, sourceScreen, null);
                            }
                        } else {
                            NavigationUtils.performItemClickNavigation(mActivity, requestedMovieDetails, sourceScreen, null);
                        }

                        // After navigating from a section coded "Recommended Movies", the section
                        // code is switched to the suggestion section.
                        if (NavigationUtils.getContentSectionCode() != null && NavigationUtils.getContentSectionCode().equalsIgnoreCase("Recommended Movies")) {
                            NavigationUtils.setContentSectionCode(NavigationUtils.getContentSection_Suggestion());
                        }
                    }
                }

            } else if (action.getId() == ACTION_WATCH_List) {
                // Signed-out users are sent to sign-in. Otherwise isAddToWatchList picks "add" or
                // "delete", and the button and flag change only in the API callback, and only
                // while attached.
                if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                    navigationSignIn();
                } else {
                    YuppLog.e(TAG," requestedMovieDetailResponse : isfav  "+requestedMovieDetailResponse.getFavourite());
                    if (!isAddToWatchList) {
                        NavigationUtils.userFavAndWatchListApi(getActivity(), "movie", requestedMovieDetails.getId(), "add", () -> {
                            if(isAdded()) {
                                isAddToWatchList = true;
                                setAddWatchListBtn(isAddToWatchList);
                            }
                        });
                    } else {
                        NavigationUtils.userFavAndWatchListApi(getActivity(), "movie", requestedMovieDetails.getId(), "delete", () -> {
                            if(isAdded()) {
                                isAddToWatchList = false;
                                setAddWatchListBtn(isAddToWatchList);
                            }
                        });
                    }
                }
            }
        });

        // Registers the overview presenter for DetailsOverviewRow, so rows of that class render
        // with these actions and click handling.
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsOverviewRowPresenter);
    }

    /**
     * Shared by both mobile verification dialogs. It exits the docked player when enabled, then
     * opens the update screen or the verify screen, and records an OTP verification event with the
     * source.
     */
    DialogListener mobileVerificationDialogListener = new DialogListener() {
        @Override
        public void onButtonClicked(Button button) {
            try {
                PreferenceUtils utils = PreferenceUtils.instance(mActivity);
                String isDockEnabled = utils.getStringPreference("pref_key_is_dock_enabled");
                if (isDockEnabled.equalsIgnoreCase("true")) {
                    ((MainActivity) mActivity).exitPlayer();
                }
            }catch (Exception ignored){}

            // The clicked button's tag must be a String matching the cached label. A matching tag
            // means the user has no number yet and goes to update; any other tag goes to verify.
            if (((String)button.getTag()).equalsIgnoreCase(updateMobileNumber)) {
                NavigationUtils.navigateToUpdateMobile(mActivity, ScreenType.UPDATE_MOBILE, sourceScreen);
            } else {
                NavigationUtils.navigateToUpdateMobile(mActivity, ScreenType.MOBILE_VERIFY, sourceScreen);
            }
            Bundle bundle = new Bundle();
            bundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, bundle);
        }
        @Override
        public void onDismiss() {
        }
    };

    /**
     * Records a sign-in event, then branches by device. Fire TV goes to the sign-in screen, other
     * devices go to sign-up, and each records its own click event.
     */
    private void navigationSignIn() {
        AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MOVIE_DETAILS, TargetPage.YUPPFLIX_MOVIES.getValue(),
                0, requestedMovieDetails, null, AnalyticsUtils.EVENT_SIGN_IN, sourceScreen);

        Bundle bundle = new Bundle();
        bundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
        if(DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK,bundle);
            NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN.getValue(), sourceScreen);
        } else {
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK,bundle);
            NavigationUtils.navigateToSignUp(getActivity(), ScreenType.SIGNUP.getValue(), sourceScreen);
        }
    }

    final void subscriptionForIndia() {
        // Starts with the generic subscription message. It is replaced when the movie's partner
        // string contains a configured partner code.
        String message = getString(R.string.subscribe_msg);
        List<AppConfig.ContentPartner> contentPartner = YuppTVSDK.getInstance().getPreferenceManager().getContentPartnerList();
        if (requestedMovieDetails.getPartner() != null && contentPartner != null && contentPartner.size() > 0) {
            // Every partner is checked, so the last match wins. For example, with a partner
            // "ab-cd" and codes ["ab", "cd"], both match and the message of "cd" is used.
            for (int i = 0; i < contentPartner.size(); i++) {
                YuppLog.e(TAG,"ContentPartner code :: " + contentPartner.get(i).getCode());
                    if (requestedMovieDetails.getPartner().contains(contentPartner.get(i).getCode())) {
                        message = contentPartner.get(i).getSubscriptionMessage();
                    }
            }
        }
        HashMap<String, String> dialogData = new HashMap<>();
        dialogData.put("dialog_key_message", message);
        dialogData.put("dialog_key_action_label", getString(R.string.action_okay));
        dialogData.put("dialog_key_set_cancelable", "true");
        // The message dialog is informational. Both callbacks do no further work.
        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, dialogData, new DialogListener() {
            @Override
            public void onButtonClicked(Button button) {
                onDismiss();

            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Prefers the new cast list. Otherwise it parses the older cast crew object. When both are
     * empty, no cast row is added. The header id 0 and the CASTING type go to the row adapter
     * factory.
     */
    private void setupCastingListRow() {
        YuppHeaderItem yuppHeaderItem = new YuppHeaderItem(0L, getString(R.string.cast), getString(R.string.cast), ContentType.CASTING.getValue());
        HeaderItem header = new HeaderItem(yuppHeaderItem.getName());
        if (requestedMovieDetails.getNewCastCrew().size() > 0) {
            YuppListRow listRow = new YuppListRow(yuppHeaderItem, requestedMovieDetails.getNewCastCrew());
            mAdapter.add(new ListRow(header, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
        }else if(requestedMovieDetails.getCastCrew().getCast().size() > 0) {
            YuppListRow listRow = new YuppListRow(yuppHeaderItem, Utils.parseCastCrewDetails(requestedMovieDetails.getCastCrew()));
            mAdapter.add(new ListRow(header, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
        }
    }

    private void setupRecommendedListRow() {
        // Adds the recommendation row only while attached and when at least one movie came back.
        // Its header id is 1 and its type is MOVIE.
        if(movieRecommendation != null && isAdded() && movieRecommendation.getCount() > 0) {
            YuppHeaderItem yuppHeaderItem = new YuppHeaderItem(1L, getString(R.string.you_may_also_like), getString(R.string.you_may_also_like), ContentType.MOVIE.getValue());
            HeaderItem header = new HeaderItem(getString(R.string.you_may_also_like));
            YuppListRow listRow = new YuppListRow(yuppHeaderItem, movieRecommendation.getMovies());
            mAdapter.add(new ListRow(header, new RowAdapterFactory(mActivity).getRowAdapter(listRow).createListRowAdapter(false)));
        }
    }

    private void setupListRowPresenter() {
        // One list row presenter with shadows off is shared by the cast and recommendation rows.
        DetailsListRowPresenter detailsListRowPresenter = new DetailsListRowPresenter(mActivity, 1);
        detailsListRowPresenter.setShadowEnabled(false);
        mPresenterSelector.addClassPresenter(ListRow.class, detailsListRowPresenter);
    }

    final private class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only Movie items navigate. Clicks on cast items or on the overview row do nothing
            // here.
            if (item instanceof Movie) {
                NavigationUtils.performItemClickNavigation(getActivity(), item, sourceScreen, null);
            }
        }
    }

    /**
     * Flow for buying with a card on file. It fetches the package, shows its price text in a
     * confirmation dialog, and on proceed calls buyYuppFlixPackage and starts
     * getTransactionStatus. apiIsInProcess is cleared after the dialog is shown, or on failure
     * while attached.
     */
    final void referenceTransactionPopUp() {
        if (!apiIsInProcess) {
            apiIsInProcess = true;
            showProgress(true);
            try {
                PreferenceUtils utils = PreferenceUtils.instance(mActivity);
                // The docked player is closed before the purchase dialogs appear, when the dock
                // preference is "true".
                String isDockEnabled = utils.getStringPreference("pref_key_is_dock_enabled");
                if (isDockEnabled.equalsIgnoreCase("true")) {
                    ((MainActivity) mActivity).exitPlayer();
                }
            }catch (Exception ignored){}

            YuppTVSDK.getInstance().getPaymentManager().getYuppFlixPackageDetails(requestedMovieDetails.getId(),
                    new PaymentManager.PaymentCallback<YuppflixPackageResponse>() {
                        @Override
                        public void onSuccess(YuppflixPackageResponse success) {

                            if (!isAdded()) {
                                return;
                            }
                            showProgress(false);
                            yuppFlixPackageContent = success;

                            YuppLog.e("TAG","MoviePack Name ::: " + yuppFlixPackageContent.getName());

                            HashMap<String, String> dialogData = new HashMap<>();
                            dialogData.put("dialog_key_message", success.getPriceInfo());
                            dialogData.put("dialog_key_action_label", getString(R.string.action_proceed));
                            dialogData.put("dialog_key_set_cancelable", "true");
                            NavigationUtils.showDialog(mActivity, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, dialogData, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button button) {
                                    // Continues only when the tapped button's tag matches the okay
                                    // or proceed label. Other buttons just close the dialog.
                                    if (button.getTag().toString().equalsIgnoreCase(getString(R.string.action_okay)) ||
                                            button.getTag().toString().equalsIgnoreCase(getString(R.string.action_proceed))) {

                                        CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(
                                                sourceScreen, requestedMovieDetails.getId().toString(), success.getName(),
                                                success.getCurrency(), success.getProRatedPrice()+"", Constants.MOVIE_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION);
                                        showProgress(true);
                                        YuppTVSDK.getInstance().getPaymentManager().buyYuppFlixPackage(requestedMovieDetails.getId(), new PaymentManager.PaymentCallback<PaymentResponse>() {
                                            @Override
                                            public void onSuccess(PaymentResponse success) {
                                                YuppLog.e(TAG, "#PaymentResponse#onSuccess :: " + success.getTranscationId());
                                                HashMap<String, String> dialogData = new HashMap<>();
                                                dialogData.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                // The progress dialog is kept in dialogFragment so
                                                // every outcome of the status poll can dismiss it.
                                                dialogFragment = NavigationUtils.createDialog(getActivity(),
                                                        DialogType.DIALOG_PROGRESS_MESSAGE, dialogData, null);

                                                // Polling starts as soon as the purchase call
                                                // returns a transaction id.
                                                getTransactionStatus(success);
                                                showProgress(false);
                                            }

                                            @Override
                                            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                                showProgress(false);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                            apiIsInProcess = false;
                        }

                        @Override
                        public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                showProgress(false);
                                apiIsInProcess = false;
                            }
                        }
                    });
        }
    }

    /**
     * Polls the transaction status right away, then every 10 s while it stays at 2, under a 60 s
     * timer. Status 1 means success, status 0 means failure, and a timeout or API error shows the
     * timeout dialog. For example, a transaction stuck at 2 is checked at about 0, 10, 20, 30, 40
     * and 50 s before the timer stops it.
     */
    private void getTransactionStatus(PaymentResponse paymentResponseget) {
        final CountDownTimer transactionTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Timeout: the pending poll is removed, the progress dialog closed, and a failure
                // popup is shown whose button reloads the page.
                if (!isAdded()) {
                    return;
                }
                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                dialogFragment.dismiss();
                HashMap<String, String> dialogData = new HashMap<>();
                dialogData.put("dialog_key_message", getString(R.string.error_payment_time_out));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, dialogData, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        reloadingPage = true;
                        requestMovieDetails();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        };
        transactionTimer.start();

        transactionStatusRunnable = new Runnable() {
            public void run() {
                YuppTVSDK.getInstance().getPaymentManager().getTransactionStatus(paymentResponseget.getTranscationId(), new PaymentManager.PaymentCallback<TransactionResponse>() {
                    @Override
                    public void onSuccess(TransactionResponse success) {
                        if (!isAdded()) {
                            return;
                        }
                        int status = success.getStatus();
                        if (status == 2) {
                            // Still in progress: poll again later
                            transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                            // Removing before re-posting keeps at most one poll pending.
                            transactionStatusHandler.postDelayed(transactionStatusRunnable, 10000);
                        } else if (status == 1) {
                            // Success stops the timer and polling, closes the progress dialog, and
                            // shows the server's message. Either closing or tapping the dialog
                            // reloads the details so the buttons reflect the purchase.
                            transactionTimer.cancel();
                            transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                            dialogFragment.dismiss();
                            HashMap<String, String> dialogData = new HashMap<>();
                            dialogData.put("dialog_key_payment_heading", success.getMessage());
                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_PAYMENT_SUCCESS, dialogData, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button button) {
                                    reloadingPage = true;
                                    requestMovieDetails();
                                }

                                @Override
                                public void onDismiss() {
                                    reloadingPage = true;
                                    requestMovieDetails();
                                }
                            });
                            setCleverTapPaymentEvent(null);
                        } else if (status == 0) {
                            // Failure stops the timer and polling, and records the failed payment
                            // with the server message. It then offers to retry with another card
                            // on the payment info screen.
                            transactionTimer.cancel();
                            setCleverTapPaymentEvent(success.getMessage());
                            transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                            dialogFragment.dismiss();
                            HashMap<String, String> dialogData = new HashMap<>();
                            dialogData.put("dialog_key_message", getString(R.string.try_with_another_card));
                            dialogData.put("dialog_key_action_label", getString(R.string.action_proceed));
                            dialogData.put("dialog_key_set_cancelable", "true");
                            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, dialogData, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button button) {
                                    showProgress(true);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                                    bundle.putString(Constants.KEY_Name, requestedMovieDetails.getName());
                                    bundle.putString(Constants.KEY_ID, String.valueOf(requestedMovieDetails.getId()));
                                    NavigationUtils.navigateToPaymentInfoForYuppFlix(getActivity(), bundle);
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });

                        }

                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (!isAdded()) {
                            return;
                        }
                        YuppLog.e("transaction API ", "error failure : " + error.getMessage());
                        // An API error runs the timeout handling at once, then cancels the timer
                        // so it does not fire again at 60 s.
                        transactionTimer.onFinish();
                        transactionTimer.cancel();
                        setCleverTapPaymentEvent(error.getMessage());
                    }
                });
            }
        };
        // The first status check is posted without delay.
        transactionStatusHandler.post(transactionStatusRunnable);
    }

    /**
     * Records the payment outcome only when a package was fetched. A null or empty errorMsg counts
     * as success, and any other text counts as failure and is sent with the event.
     */
    private void setCleverTapPaymentEvent(String errorMsg) {
        if (yuppFlixPackageContent != null) {
            String status = Constants.PAYMENT_SUCCESS;
            if (errorMsg != null && !errorMsg.isEmpty()) {
                status = Constants.PAYMENT_FAILED;
            }
            YuppLog.e("TAG", "MoviePack Name ::: payment success " + yuppFlixPackageContent.getName());
            CTAnalyticsUtils.getInstance().trackPaymentEvent(sourceScreen, requestedMovieDetails.getId()+"",
                    yuppFlixPackageContent.getName(), yuppFlixPackageContent.getCurrency(), yuppFlixPackageContent.getProRatedPrice()+"",
                    Constants.MOVIE_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION, status, errorMsg);
        }
    }

    /**
     * Shows or hides the whole fragment view. It does nothing before onCreateView has inflated it.
     */
    public void toggleFragmentVisibility(boolean isShow){
        YuppLog.d(TAG,"#toggleFragmentVisibility#isShow::" + isShow);
        if (isShow) {
            if (fragmentView != null)
                fragmentView.setVisibility(View.VISIBLE);
        } else {
            if (fragmentView != null)
                fragmentView.setVisibility(View.GONE);
        }
    }
}
