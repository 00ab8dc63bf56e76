package com.evberen.tvapp.ui.fragment.settings.app_preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evberen.firetv.R;
import com.evberen.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.evberen.tvapp.util.PreferenceUtils;

/**
 * Sets how long the player plays without a key press before it asks whether you are still watching.
 */
public class PlayerInteractionSettingFragment extends Fragment {

    private static final int[] LABELS = {R.string.settings_hours_1, R.string.settings_hours_2, R.string.settings_hours_3, R.string.settings_hours_4};
    private static final long HOUR = 3600000L;

    private boolean isCurrent(int index) {
        return PreferenceUtils.instance(getActivity()).getLongPreference("pref_key_player_interaction_time") == (index + 1) * HOUR;
    }

    /**
     * The idle time after which the player asks whether someone is still watching.
     */
    private void save(int index) {
        PreferenceUtils.instance(getActivity()).setLongPreference("pref_key_player_interaction_time", (index + 1) * HOUR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_app_preference, container, false);
        ((TextView) view.findViewById(R.id.preference_title)).setText(R.string.settings_player_interaction_title);
        ((TextView) view.findViewById(R.id.preference_description)).setText(R.string.settings_player_interaction_description);
        LinearLayout options = view.findViewById(R.id.preference_options);
        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            Button option = (Button) inflater.inflate(R.layout.us_dialog_button, options, false);
            option.setText(LABELS[i]);
            option.setSelected(isCurrent(i));
            option.setOnClickListener(v -> {
                save(index);
                for (int j = 0; j < options.getChildCount(); j++) {
                    options.getChildAt(j).setSelected(j == index);
                }
                Toast.makeText(getActivity(), R.string.preference_updated, Toast.LENGTH_SHORT).show();
            });
            options.addView(option);
        }
        if (getParentFragment() instanceof ParentLeftMenuFragment) {
            ((ParentLeftMenuFragment) getParentFragment()).hideProgressBar();
        }
        return view;
    }
}
