/*
 * Builds the adapter for a custom category row and gives each SectionMetaData a background image,
 * cycling through three drawable resource ids stored as strings. The constructor fills the
 * three-slot array, and createListRowAdapter writes one id into each item's image URL before
 * adding it, so the items are changed in place. The rotation index is a field, so a second call
 * continues from where the first stopped instead of restarting at zero.
 */
package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.firetv.R;
import com.evberen.tvapp.ui.presenter.CustomCategoryPresenter;
import com.evberen.yupptvsdk.model.SectionMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for Custom category content object.
 */
public class CustomCategoryRowAdapter implements RowAdapter {

    private List<SectionMetaData> customCategoryList = new ArrayList<SectionMetaData>();
    private int backgroundImageArrayIndex = 0;
    private String[] backgroundImageArray;

    /**
     * parameterized constructor.
     */
    CustomCategoryRowAdapter(List<SectionMetaData> data) {
        customCategoryList = data;
        backgroundImageArray = new String[3];
        backgroundImageArray[0] = String.valueOf(R.drawable.bg_custom_category_1);
        backgroundImageArray[1] = String.valueOf(R.drawable.bg_custom_category_2);
        backgroundImageArray[2] = String.valueOf(R.drawable.bg_custom_category_3);
    }

    /**
     * @param newstyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newstyle) {
        CustomCategoryPresenter customCategoryPresenter = new CustomCategoryPresenter();
        ArrayObjectAdapter customCategoryAdapter = new ArrayObjectAdapter(customCategoryPresenter);
        for (SectionMetaData item : customCategoryList) {
            // Post-increment uses the current slot and then advances, so five items get slots 0,
            // 1, 2, 0, 1.
            item.setImageUrl(backgroundImageArray[backgroundImageArrayIndex++]);
            customCategoryAdapter.add(item);
            if (backgroundImageArrayIndex >= 3) {
                backgroundImageArrayIndex = 0;
            }
        }
        return customCategoryAdapter;
    }
}
