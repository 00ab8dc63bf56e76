package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.BannerPresenter;
import com.evberen.yupptvsdk.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for Banner content object.
 */
public class BannerRowAdapter implements RowAdapter {

    private List<Banner> bannerList = new ArrayList<Banner>();

    /**
     * parameterized constructor.
     */
    BannerRowAdapter(List<Banner> data) {
        // Keeps a reference to the caller's list, so later changes to that list show up in
        // adapters built afterwards.
        bannerList = data;
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        BannerPresenter bannerPresenter = new BannerPresenter();
        ArrayObjectAdapter bannerAdapter = new ArrayObjectAdapter(bannerPresenter);
        // Banners are added in list order. An empty list gives an empty row.
        bannerAdapter.addAll(0, bannerList);
        return bannerAdapter;
    }
}
