package com.evberen.tvapp.ui.fragment.appinapp;

import android.content.Context;
import android.os.Bundle;

import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.fragment.SectionFragment;
import com.evberen.tvapp.util.Constants;

/**
 * Home of the YuppFlix app-in-app: the section rows of its target page. Its menu arguments carry
 * the YuppFLIX screen type as the fragment's tag; the rows are loaded as a section screen.
 */
public class AppInAppFragment extends SectionFragment {

    @Override
    public void onAttach(Context context) {
        Bundle args = getArguments();
        if (args != null) {
            args.putString(Constants.SCREEN_TYPE, ScreenType.SECTION_SCREEN.getValue());
        }
        super.onAttach(context);
    }
}
