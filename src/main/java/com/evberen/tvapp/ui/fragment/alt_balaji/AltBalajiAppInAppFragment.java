package com.evberen.tvapp.ui.fragment.alt_balaji;

import android.content.Context;
import android.os.Bundle;

import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.fragment.SectionFragment;
import com.evberen.tvapp.util.Constants;

/**
 * Home of the partner app-in-app opened from a "balaji" menu: the section rows of the menu's page
 * identifier, which its arguments carry as the item code.
 */
public class AltBalajiAppInAppFragment extends SectionFragment {

    @Override
    public void onAttach(Context context) {
        Bundle args = getArguments();
        if (args != null) {
            args.putString(Constants.SCREEN_TYPE, ScreenType.SECTION_SCREEN.getValue());
            if (!args.containsKey(Constants.TARGET_PAGE)) {
                args.putString(Constants.TARGET_PAGE, args.getString(Constants.ITEM_CODE));
            }
        }
        super.onAttach(context);
    }
}
