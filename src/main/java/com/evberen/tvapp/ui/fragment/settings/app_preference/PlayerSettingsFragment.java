package com.evberen.tvapp.ui.fragment.settings.app_preference;

import com.evberen.firetv.R;
import com.evberen.tvapp.util.PreferenceUtils;

/**
 * Chooses the video player: ExoPlayer or the platform media player.
 */
public class PlayerSettingsFragment extends OptionsPreferenceFragment {

    public PlayerSettingsFragment() {
        super(R.string.settings_player_title, R.string.settings_player_description, R.string.settings_player_exo, R.string.settings_player_media);
    }

    /**
     * ExoPlayer is the default while nothing is stored.
     */
    @Override
    boolean isCurrent(int index) {
        String value = PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_is_exo_player_enabled");
        boolean exo = value == null || value.isEmpty() || value.equalsIgnoreCase("true");
        return exo == (index == 0);
    }

    @Override
    void save(int index) {
        PreferenceUtils preferences = PreferenceUtils.instance(getActivity());
        preferences.setStringPreference("pref_key_is_exo_player_enabled", index == 0 ? "true" : "false");
        preferences.setBooleanPreference("pref_key_switch_player", true);
    }
}
