/*
 * Builds the adapter for an EPG or program EPG row, choosing the presenter from the type of the
 * first list element.
 */
package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.EPGPresenter;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for EPG content object.
 */
public class EPGRowAdapter implements RowAdapter {

    private List epgList = new ArrayList();

    /**
     * parameterized constructor.
     */
    EPGRowAdapter(List data) {
        epgList = data;
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        ArrayObjectAdapter epgAdapter;
        // Reading element 0 needs a non-empty list; an empty list throws IndexOutOfBoundsException
        // here.
        if (epgList.get(0) instanceof ProgramEPG) {
            EPGPresenter epgPresenter = new EPGPresenter("programEPG");
            epgAdapter = new ArrayObjectAdapter(epgPresenter);
        } else {
            EPGPresenter epgPresenter = new EPGPresenter();
            epgAdapter = new ArrayObjectAdapter(epgPresenter);
            if(newStyle) {
                if (epgList.size() >= 10) {
                    // The marker is added before the addAll at index 0, so it ends up after every
                    // list item; twelve items give thirteen entries with "viewAll" last.
                    epgAdapter.add("viewAll");
                }
            }
        }
        epgAdapter.addAll(0, epgList);
        return epgAdapter;
    }
}
