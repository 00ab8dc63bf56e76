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

/**
 * An app preference shown as a title, a description and one button per option; the current
 * option is selected, and pressing another saves it.
 */
abstract class OptionsPreferenceFragment extends Fragment {
    private final int title, description;
    private final int[] labels;

    OptionsPreferenceFragment(int title, int description, int... labels) {
        this.title = title;
        this.description = description;
        this.labels = labels;
    }

    abstract boolean isCurrent(int index);

    abstract void save(int index);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_app_preference, container, false);
        ((TextView) view.findViewById(R.id.preference_title)).setText(title);
        ((TextView) view.findViewById(R.id.preference_description)).setText(description);
        LinearLayout options = view.findViewById(R.id.preference_options);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            Button option = (Button) inflater.inflate(R.layout.us_dialog_button, options, false);
            option.setText(labels[i]);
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
