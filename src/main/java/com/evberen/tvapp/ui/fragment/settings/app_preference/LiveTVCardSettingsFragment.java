package com.evberen.tvapp.ui.fragment.settings.app_preference;

import com.evberen.firetv.R;
import com.evberen.tvapp.util.PreferenceUtils;

/**
 * Chooses whether live TV cards show the programme on air or the channel.
 */
public class LiveTVCardSettingsFragment extends OptionsPreferenceFragment {

    public LiveTVCardSettingsFragment() {
        super(R.string.settings_live_tv_card_title, R.string.settings_live_tv_card_description, R.string.settings_live_tv_card_program, R.string.settings_live_tv_card_channel);
    }

    @Override
    boolean isCurrent(int index) {
        boolean withProgram = "true".equalsIgnoreCase(PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_is_live_tv_card_with_program_being_used"));
        return withProgram == (index == 0);
    }

    /**
     * The rows are loaded again so the cards change at once.
     */
    @Override
    void save(int index) {
        PreferenceUtils preferences = PreferenceUtils.instance(getActivity());
        preferences.setStringPreference("pref_key_is_live_tv_card_with_program_being_used", index == 0 ? "true" : "false");
        preferences.setBooleanPreference("pref_key_reload_data", true);
    }
}
