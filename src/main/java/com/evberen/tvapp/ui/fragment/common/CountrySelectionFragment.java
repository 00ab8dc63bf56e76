/*
 * Lists the countries held by the SDK's preference manager in a vertical IRecyclerView so the user
 * can pick one. The list is filled synchronously while the view is created, so the progress
 * indicator is shown and cleared in the same pass. Clicking a row saves the chosen country's name
 * and code as string preferences and then leaves the screen through the activity's back handling.
 * The adapter reads the fragment's countryList directly, so list and adapter positions always
 * match.
 */
package com.evberen.tvapp.ui.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.util.IRecyclerView;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionFragment extends BaseFragment {

    private final String TAG = CountrySelectionFragment.class.getSimpleName();

    /**
     * Backs the adapter; cleared before each refill and again on destroy.
     */
    private final List<Country> countryList = new ArrayList<>();

    private Activity mActivity;

    private IRecyclerView countryCodeRecyclerView;

    private LinearLayoutManager linearLayoutManager;

    private PreferenceUtils mPreferenceUtils;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for the layout manager, Glide loads and back navigation.
        mActivity = (Activity) context;
        mPreferenceUtils = PreferenceUtils.instance(context);
    }

    @Override
    public void onDestroy() {
        countryList.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having assigned the recycler view; requesting focus puts D-pad
        // input on the list when the screen resumes.
        countryCodeRecyclerView.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.us_fragment_country_selection, container, false);
        initBasicViews(rootView);
        showProgress(true);
        countryCodeRecyclerView = rootView.findViewById(R.id.countryCodeRecyclerView);
        countryCodeRecyclerView.setScaleType(0);
        countryCodeRecyclerView.setScrollStrategy(11);
        linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        countryCodeRecyclerView.setLayoutManager(linearLayoutManager);
        countryCodeRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(IRecyclerView parent, View itemView, int position, int lastSelectedPosition) {
            }

            @Override
            public void onItemClick(IRecyclerView parent, View itemView, int position) {
                // The position indexes countryList directly, which is the same list the adapter
                // binds.
                Country country = countryList.get(position);
                mPreferenceUtils.setStringPreference("pref_key_country_name", country.getCountry());
                mPreferenceUtils.setStringPreference("pref_key_country_code", country.getCountryCode());
                // Preferences are written before going back, so the previous screen can read the
                // new selection.
                mActivity.onBackPressed();
            }

            @Override
            public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {
            }
        });
        getCountryCodeList();
        return rootView;
    }

    private void getCountryCodeList() {
        countryList.clear();
        // Replaces the list contents with the SDK's current countries and sets a new adapter over
        // them.
        countryList.addAll(YuppTVSDK.getInstance().getPreferenceManager().getCountries());
        countryCodeRecyclerView.setAdapter(new CountryCodeRecyclerAdapter());
        countryCodeRecyclerView.setVisibility(View.VISIBLE);
        showProgress(false);
    }

    private class CountryCodeRecyclerAdapter extends RecyclerView.Adapter<CountryCodeRecyclerAdapter.CountryCodeViewHolder> {

        @NonNull
        @Override
        public CountryCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.us_item_country_code, parent, false);
            // Rows are made focusable so the D-pad can move between them and trigger clicks.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new CountryCodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryCodeViewHolder holder, int position) {
            Country country = countryList.get(position);
            Glide.with(mActivity).load(country.getFlagIcon()).into(holder.countryFlagIcon);
            holder.countryName.setText(country.getCountry());
            // Shows the dialling code with a plus sign; e.g. a mobile code of 1 is shown as "+1".
            holder.countryCode.setText("+" + country.getMobileCode());
        }

        @Override
        public int getItemCount() {
            // countryList is final and initialised, so in practice this returns its size.
            return countryList != null ? countryList.size() : 0;
        }

        class CountryCodeViewHolder extends RecyclerView.ViewHolder {

            private TextView countryName, countryCode;

            private AppCompatImageView countryFlagIcon;

            CountryCodeViewHolder(@NonNull View itemView) {
                super(itemView);
                countryFlagIcon = itemView.findViewById(R.id.countryFlagIcon);
                countryName = itemView.findViewById(R.id.countryName);
                countryCode = itemView.findViewById(R.id.countryCode);
            }
        }
    }
}
