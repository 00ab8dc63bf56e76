/*
 * Fills a settings screen with the user's active packages, fetched through the SDK's user manager.
 * onCreateView inflates the layout and calls intFragment, which finds the parent settings
 * fragment, sets up a vertical list with dividers, then starts the account-details request. The
 * asynchronous callback hides the parent's progress bar and either shows the header with a
 * VerticalPacksAdapter over the returned packages, or hides the list and header and shows the
 * no-data text instead.
 */
package com.evberen.tvapp.ui.fragment.settings.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.evberen.tvapp.ui.fragment.settings.VerticalPacksAdapter;
import com.evberen.tvapp.util.CustomItemDecoration;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.UserAccountResponse;

public class ActivePackagesFragment extends Fragment {

    private ParentLeftMenuFragment parentFragment;
    private final String TAG = getClass().getSimpleName();
    private RecyclerView activePacksView;
    private Context mContext;
    private VerticalPacksAdapter verticalPackAdapter;
    private LinearLayout packsHeader;
    private TextView noDataTV;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity, not the passed context, is stored and later used for the layout manager,
        // divider and adapter.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_active_packages, container, false);
        intFragment(view);
        return view;
    }

    public void intFragment(View view) {
        // The fragment currently in the settings child container is assumed to be a
        // ParentLeftMenuFragment; both callbacks below call hideProgressBar on it.
        parentFragment = (ParentLeftMenuFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.settings_child_fragment_container);

        activePacksView = view.findViewById(R.id.active_packs_list);
        noDataTV = view.findViewById(R.id.no_data_tv);
        packsHeader = view.findViewById(R.id.packs_header);

        activePacksView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        activePacksView.addItemDecoration(new CustomItemDecoration(mContext, R.drawable.us_vertical_grid_horizontal_divider));
        // Size is not fixed because the list content arrives later and can change the view's size.
        activePacksView.setHasFixedSize(false);

        // The callback arrives later and works on the views found above, so they must be assigned
        // before this request starts.
        YuppTVSDK.getInstance().getUserManager().getUserAccountDetails(new UserManager.UserCallback<UserAccountResponse>() {
            @Override
            public void onSuccess(UserAccountResponse response) {
                parentFragment.hideProgressBar();
                // Only a non-null response with at least one package fills the list; a null
                // response or an empty package list goes to the no-data branch.
                if (response != null && response.getActivePackages().size()>0) {
                    noDataTV.setVisibility(View.GONE);
                    packsHeader.setVisibility(View.VISIBLE);
                    verticalPackAdapter = new VerticalPacksAdapter(mContext, response.getActivePackages());
                    activePacksView.setAdapter(verticalPackAdapter);
                } else {
                    noDataTV.setVisibility(View.VISIBLE);
                    activePacksView.setVisibility(View.GONE);
                    packsHeader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                // On failure the progress bar is hidden and the error's message is shown in place
                // of the list and header.
                parentFragment.hideProgressBar();
                if (error != null && error.getMessage() != null) noDataTV.setText(error.getMessage());
                noDataTV.setVisibility(View.VISIBLE);
                activePacksView.setVisibility(View.GONE);
                packsHeader.setVisibility(View.GONE);
            }
        });
    }
}
