package com.evberen.tvapp.ui.fragment.settings.app_preference;

import com.evberen.firetv.R;
import com.evberen.tvapp.util.PreferenceUtils;

/**
 * Turns the player docked on the home screen on or off.
 */
public class DockSettingsFragment extends OptionsPreferenceFragment {

    public DockSettingsFragment() {
        super(R.string.settings_dock_title, R.string.settings_dock_description, R.string.settings_on, R.string.settings_off);
    }

    @Override
    boolean isCurrent(int index) {
        boolean enabled = "true".equalsIgnoreCase(PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_is_dock_enabled"));
        return enabled == (index == 0);
    }

    /**
     * Home rebuilds its player (or drops it) on its next resume.
     */
    @Override
    void save(int index) {
        PreferenceUtils preferences = PreferenceUtils.instance(getActivity());
        preferences.setStringPreference("pref_key_is_dock_enabled", index == 0 ? "true" : "false");
        preferences.setBooleanPreference("pref_key_switch_player", true);
    }
}
