/*
 * Shows a channel's catch-up content as swipeable pages. onCreateView reads the screen type,
 * source and item name, id and code from the arguments, and onActivityCreated then calls
 * requestAPIData. For SECTION_CATCHUP_DETAIL, requestAPIData fetches channel details through the
 * SDK and, on success, installs a fresh MyAdapter whose pages NavigationUtils builds from the
 * response. On failure it shows either session-expired text or an error layout whose retry calls
 * requestAPIData again. The page the pager marks as primary is kept by the adapter, and
 * hideShowFragment and requestFocusItems forward to it when it is a SectionFragment.
 */
package com.evberen.tvapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.interfaces.ErrorCallback;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.channeldetails.ChannelDetailsResponse;
import com.evberen.yupptvsdk.model.menu.Menu;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragment extends BaseFragment {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    private ViewPager viewPager;

    private MyAdapter adapter;

    private List<Menu> menuList;

    private ChannelDetailsResponse mChannelDetailsResponse;

    private FrameLayout tabFrameLayout;

    private TextView mChannelMenu;

    private ScreenType mScreenType;

    private String code, screenSource;

    private String name;

    private String id;


    private Bundle mBundle;

    private FragmentHost mFragmentHost;

    /**
     * Number of days of catch-up passed to getChannelDetails.
     */
    private final int NO_OF_DAYS_CATCHUP = 15;

    /**
     * Page fragments indexed by pager position; setPageFragment pads it with nulls so gaps can
     * exist, and onResume forwards onResume to the entry at the current item.
     */
    private ArrayList<Fragment> viewPagerFragmentsArray = new ArrayList<>();

    public ViewPagerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement FragmentHost.
        mFragmentHost = (FragmentHost) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the host from getActivity() rather than from the passed context, with the same
        // cast requirement.
        mFragmentHost = (FragmentHost) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's own layout_ attributes are not applied
        // from a container.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.us_view_pager, null);
        initBasicViews(rootView);
        viewPager = rootView.findViewById(R.id.view_pager);

        // Arguments must be read here, before onActivityCreated runs requestAPIData, because the
        // request depends on mScreenType and code.
        mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.containsKey(Constants.SCREEN_TYPE)) {
                mScreenType = ScreenType.getType(mBundle.getString(Constants.SCREEN_TYPE));
            }

            if (mBundle.containsKey(Constants.SCREEN_SOURCE)) {
                screenSource = mBundle.getString(Constants.SCREEN_SOURCE);
            }

            try {
                // A missing key yields null, which then flows into the page fragments built by the
                // adapter.
                name = mBundle.getString(Constants.ITEM_NAME);
                id = mBundle.getString(Constants.ITEM);
                code = mBundle.getString(Constants.ITEM_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestAPIData();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (YuppTVSDK.getInstance() != null) {
            YuppTVSDK.createNewSession(false);
        }
        YuppLog.e("Viewpager : ", "on Resume" + mScreenType);
        // Assumes the host is a MainActivity and only re-shows the current page when this fragment
        // is on top.
        if (getActivity() != null && ((MainActivity) getActivity()).isThisTopFragment(this)) {
            hideShowFragment(true);
        }

        // Forwards onResume to the page at the current position, skipping a null slot or an empty
        // array.
        if (viewPager != null && viewPagerFragmentsArray.size() > 0
                && viewPagerFragmentsArray.get(viewPager.getCurrentItem()) != null)
            viewPagerFragmentsArray.get(viewPager.getCurrentItem()).onResume();

        Fragment fragment = null;
        // Any exception here, such as a null activity, is ignored and leaves fragment null, which
        // skips the visibility update.
        try {
            fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        } catch (Exception e) {
        }

        // Only when the main_browse_fragment container holds a ViewPagerFragment does the pager's
        // visibility follow isVisible().
        if (viewPager != null && fragment != null
                && fragment instanceof ViewPagerFragment) {

            viewPager.setVisibility(isVisible() ? View.VISIBLE : View.INVISIBLE);

            YuppLog.d(TAG, "viewPager.setVisibility(" + (isVisible() ? View.VISIBLE : View.INVISIBLE) + ")");
        }
    }


    private void requestAPIData() {
        // Other screen types send no request, so the pager never gets an adapter.
        if (mScreenType == ScreenType.SECTION_CATCHUP_DETAIL) {
            showProgress(true);
            requestCatchupDetails();
        }
    }


    private void requestCatchupDetails() {
        YuppTVSDK.getInstance().getMediaManager().getChannelDetails(code, NO_OF_DAYS_CATCHUP, new MediaCatalogManager.MediaCatalogCallback<ChannelDetailsResponse>() {
            @Override
            public void onSuccess(ChannelDetailsResponse mResponse) {
                // The callback can arrive after the fragment is detached; returning early avoids
                // touching getChildFragmentManager or getResources then.
                if (!isAdded())
                    return;

                showProgress(false);
                showErrorView(false);

                // Menu count is 0 when the response or its menus are null.
                int length = 0;
                if (mResponse != null && mResponse.getMenus() != null) {
                    length = mResponse.getMenus().size();
                }

                // Must be stored before building MyAdapter, whose constructor reads
                // mChannelDetailsResponse to get the menus.
                mChannelDetailsResponse = mResponse;

                // A new adapter replaces the old one on each success, including after a retry.
                adapter = new MyAdapter(getChildFragmentManager(), mScreenType);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);

                // With no menus the adapter reports 0 pages, so the no-catchup error is shown
                // instead.
                if (isAdded() && length < 1) {
                    showBaseErrorLayout(true, getResources().getString(R.string.error_no_catchup), "", mErrorCallback);
                }

            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error mError) {
                if (mError.getCode().intValue() == Constants.SESSION_EXPIRED) {
                    showSessionExpiredText();
                } else {
                    showBaseErrorLayout(true, mError.getMessage(), "", mErrorCallback);
                }
            }
        });
    }


    /**
     * Pads with nulls until the index exists; e.g. with size 0 and position 1, two nulls are added
     * and slot 1 is then set.
     */
    private void setPageFragment(int position, Fragment fragment) {
        while (viewPagerFragmentsArray.size() <= position) {
            viewPagerFragmentsArray.add(null);
        }
        viewPagerFragmentsArray.set(position, fragment);
    }

    /**
     * Retry repeats the whole request, including the progress indicator.
     */
    ErrorCallback mErrorCallback = new ErrorCallback() {
        @Override
        public void onRetryClicked() {
            requestAPIData();
        }
    };


    /**
     * The page count equals the number of menus, at most two. Position 0 is built from code with the current
     * screen type; position 1 is built from id as BESTOFCATCHUP.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * Menus of the response, untyped; getPageTitle checks each element's class at run time.
         */
        private List array;
        private final SparseArray<Fragment> mFragmentList;

        /**
         * Only SECTION_CATCHUP_DETAIL fills the array; any other type leaves it null and getCount
         * returns 0.
         */
        MyAdapter(FragmentManager fm, ScreenType type) {
            super(fm);
            mFragmentList = new SparseArray<>();

            switch (type) {
                case SECTION_CATCHUP_DETAIL:
                    array = mChannelDetailsResponse != null ? mChannelDetailsResponse.getMenus() : null;
                    break;

            }
        }

        /**
         * Holds the fragment of the page the pager currently shows.
         */
        private Fragment mCurrentFragment = null;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Keeps mCurrentFragment in line with the page the pager actually shows, overriding
            // the value set in getItem.
            mCurrentFragment = (Fragment) object;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 uses code and the current screen type, position 1 uses id as
            // BESTOFCATCHUP; any other position falls to default and returns null, and any
            // exception also yields null.
            try {
                switch (mScreenType) {

                    case SECTION_CATCHUP_DETAIL:
                        switch (position) {
                            case 0:
                                mCurrentFragment = NavigationUtils.getSectionScreenFragment(mScreenType, null, code, name, screenSource, mChannelDetailsResponse);
                                setPageFragment(position, mCurrentFragment);

                                return viewPagerFragmentsArray.get(position);

                            case 1:

                                mCurrentFragment = NavigationUtils.getSectionScreenFragment(ScreenType.BESTOFCATCHUP, null, id, name, screenSource, mChannelDetailsResponse);
                                setPageFragment(position, mCurrentFragment);

                                return viewPagerFragmentsArray.get(position);
                        }
                    default:
                        return null;
                }

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        public int getCount() {
            // Caps the pages at two; e.g. 3 menus give 2 pages, 0 menus give none.
            return array == null ? 0 : Math.min(array.size(), 2);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // A NullPointerException from the superclass while restoring saved state is swallowed
            // instead of crashing.
            try {
                super.restoreState(state, loader);
            } catch (NullPointerException e) {
                // no-op
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Accepts either SDK Menu type as the title source and falls back to toString for
            // anything else.
            if (array.get(position) instanceof com.evberen.yupptvsdk.model.channeldetails.Menu) {
                return ((com.evberen.yupptvsdk.model.channeldetails.Menu) array.get(position)).getTitle();
            } else if (array.get(position) instanceof Menu) {
                return ((Menu) array.get(position)).getTitle();
            } else {
                return array.get(position).toString();
            }
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }


    /**
     * Before data arrives the adapter is null; the resulting exception is absorbed by the catch,
     * so the call does nothing.
     */
    public void hideShowFragment(boolean isShow) {
        YuppLog.d(TAG, "#hideShowFragment#isShow :: " + isShow);
        try {
            Fragment fragment = adapter.getCurrentFragment();
            if (fragment != null && fragment instanceof SectionFragment) {
                ((SectionFragment) fragment).hideShowFragment(isShow);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike hideShowFragment, checks for a null adapter and page explicitly.
     */
    public void requestFocusItems() {
        if (adapter != null && adapter.getCurrentFragment() != null
                && adapter.getCurrentFragment() instanceof SectionFragment) {
            ((SectionFragment) adapter.getCurrentFragment()).requestFocusItems();
        }
    }

}
