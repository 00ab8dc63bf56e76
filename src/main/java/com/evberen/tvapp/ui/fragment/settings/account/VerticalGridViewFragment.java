package com.evberen.tvapp.ui.fragment.settings.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.UserLinkedDevices;
import com.evberen.yupptvsdk.model.user.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Label and value rows of one account pane, chosen by the fragment's tag: the profile, the
 * subscription (billing), the linked devices kept by the parent pane, or the refund balance.
 */
public class VerticalGridViewFragment extends Fragment {

    private ParentLeftMenuFragment parentFragment;
    private final List<String[]> rows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_vertical_grid, container, false);
        VerticalGridView gridView = view.findViewById(R.id.vertical_grid);
        TextView noData = view.findViewById(R.id.no_data_tv);
        if (getParentFragment() instanceof ParentLeftMenuFragment) {
            parentFragment = (ParentLeftMenuFragment) getParentFragment();
        }
        rows.clear();
        loadRows(ScreenType.getType(getTag()));
        if (parentFragment != null) parentFragment.hideProgressBar();
        if (rows.isEmpty()) {
            noData.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setAdapter(new RowAdapter(inflater.getContext()));
        }
        return view;
    }

    private void loadRows(ScreenType type) {
        User user = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
        if (type == null) return;
        switch (type) {
            case PROFILE:
                if (user != null) {
                    add(getString(R.string.account_name), user.getName());
                    add(getString(R.string.account_email), user.getEmail());
                    add(getString(R.string.mobile_number), user.getMobile());
                    add(getString(R.string.account_registered_on), user.getRegistrationDate());
                }
                break;
            case BILLING_INFORMATION:
                if (user != null) addFields(user.getSubscription());
                break;
            case ACTIVE_DEVICES:
            case ACCESSED_DEVICES:
                Object devices = parentFragment != null ? parentFragment.getUserDevices(type) : null;
                if (devices instanceof com.evberen.yupptvsdk.model.Error) {
                    add(((com.evberen.yupptvsdk.model.Error) devices).getMessage(), "");
                } else if (devices != null) {
                    for (UserLinkedDevices.LinkedDevice box : ((UserLinkedDevices) devices).getDevices()) addFields(box);
                }
                break;
            default:
                break;
        }
    }

    /**
     * One row per field the server sent for the object.
     */
    private void addFields(Object object) {
        if (object == null) return;
        JsonElement tree = new Gson().toJsonTree(object);
        if (!tree.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : ((JsonObject) tree).entrySet()) {
            JsonElement value = entry.getValue();
            add(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
    }

    private void add(String label, String value) {
        if (label != null && value != null) rows.add(new String[]{label, value});
    }

    private class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowHolder> {
        private final LayoutInflater inflater;

        RowAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(inflater.inflate(R.layout.us_vertical_grid_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            holder.label.setText(rows.get(position)[0]);
            holder.value.setText(rows.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class RowHolder extends RecyclerView.ViewHolder {
            final TextView label, value;

            RowHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.row_label);
                value = itemView.findViewById(R.id.row_value);
            }
        }
    }
}
