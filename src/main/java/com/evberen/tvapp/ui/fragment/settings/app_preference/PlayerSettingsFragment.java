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
 * Chooses the video player: ExoPlayer or the platform media player.
 */
public class PlayerSettingsFragment extends Fragment {

    private static final int[] LABELS = {R.string.settings_player_exo, R.string.settings_player_media};

    /**
     * ExoPlayer is the default while nothing is stored.
     */
    private boolean isCurrent(int index) {
        String value = PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_is_exo_player_enabled");
        boolean exo = value == null || value.isEmpty() || value.equalsIgnoreCase("true");
        return exo == (index == 0);
    }

    private void save(int index) {
        PreferenceUtils preferences = PreferenceUtils.instance(getActivity());
        preferences.setStringPreference("pref_key_is_exo_player_enabled", index == 0 ? "true" : "false");
        preferences.setBooleanPreference("pref_key_switch_player", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_app_preference, container, false);
        ((TextView) view.findViewById(R.id.preference_title)).setText(R.string.settings_player_title);
        ((TextView) view.findViewById(R.id.preference_description)).setText(R.string.settings_player_description);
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
