package com.evberen.tvapp.ui.fragment.settings.app_preference;

import com.evberen.firetv.R;
import com.evberen.tvapp.util.PreferenceUtils;

/**
 * Sets how long the player plays without a key press before it asks whether you are still watching.
 */
public class PlayerInteractionSettingFragment extends OptionsPreferenceFragment {
    private static final long HOUR = 3600000L;

    public PlayerInteractionSettingFragment() {
        super(R.string.settings_player_interaction_title, R.string.settings_player_interaction_description, R.string.settings_hours_1, R.string.settings_hours_2, R.string.settings_hours_3, R.string.settings_hours_4);
    }

    @Override
    boolean isCurrent(int index) {
        return PreferenceUtils.instance(getActivity()).getLongPreference("pref_key_player_interaction_time") == (index + 1) * HOUR;
    }

    /**
     * The idle time after which the player asks whether someone is still watching.
     */
    @Override
    void save(int index) {
        PreferenceUtils.instance(getActivity()).setLongPreference("pref_key_player_interaction_time", (index + 1) * HOUR);
    }
}
