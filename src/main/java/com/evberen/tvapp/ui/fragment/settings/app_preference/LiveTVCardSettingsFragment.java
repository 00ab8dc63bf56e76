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
 * Chooses whether live TV cards show the programme on air or the channel.
 */
public class LiveTVCardSettingsFragment extends Fragment {

    private static final int[] LABELS = {R.string.settings_live_tv_card_program, R.string.settings_live_tv_card_channel};

    private boolean isCurrent(int index) {
        boolean withProgram = "true".equalsIgnoreCase(PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_is_live_tv_card_with_program_being_used"));
        return withProgram == (index == 0);
    }

    /**
     * The rows are loaded again so the cards change at once.
     */
    private void save(int index) {
        PreferenceUtils preferences = PreferenceUtils.instance(getActivity());
        preferences.setStringPreference("pref_key_is_live_tv_card_with_program_being_used", index == 0 ? "true" : "false");
        preferences.setBooleanPreference("pref_key_reload_data", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_app_preference, container, false);
        ((TextView) view.findViewById(R.id.preference_title)).setText(R.string.settings_live_tv_card_title);
        ((TextView) view.findViewById(R.id.preference_description)).setText(R.string.settings_live_tv_card_description);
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
