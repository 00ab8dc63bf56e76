package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.MultistreamPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for MultiStream content object.
 */
public class MultistreamRowAdapter implements RowAdapter {

    /**
     * Raw list. Any item type is passed to MultistreamPresenter, which must be able to render it.
     */
    private List streamList = new ArrayList();

    /**
     * parameterized constructor.
     */
    MultistreamRowAdapter(List data) {
        streamList = data;
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        MultistreamPresenter multistreamPresenter=new MultistreamPresenter();
        ArrayObjectAdapter multistreamAdapter=new ArrayObjectAdapter(multistreamPresenter);
        // Stream items are added in list order. An empty list gives an empty row.
        multistreamAdapter.addAll(0, streamList);
        return multistreamAdapter;
    }
}
