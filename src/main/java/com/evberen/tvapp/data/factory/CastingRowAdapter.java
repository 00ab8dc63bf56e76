/*
 * Builds a Leanback ArrayObjectAdapter for a casting row, rendered by CastingPresenter, from the
 * list given to the constructor. Cast entries with an empty cast name are skipped, and every other
 * object, including ones that are not CastCrewDetails, is added in list order.
 */
package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.CastingPresenter;
import com.evberen.tvapp.util.CastCrewDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for Casting content object.
 */
public class CastingRowAdapter implements RowAdapter {

    private List<Object> castingList = new ArrayList<Object>();

    /**
     * parameterized constructor.
     */
    CastingRowAdapter(List<Object> data) {
        castingList = data;
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        CastingPresenter castingPresenter = new CastingPresenter();
        ArrayObjectAdapter castingAdapter = new ArrayObjectAdapter(castingPresenter);
        for (Object item : castingList) {
            if (item instanceof CastCrewDetails) {
                // A cast entry named "" is dropped, while one named "A" is kept.
                if (!((CastCrewDetails) item).getCastName().isEmpty()) {
                    castingAdapter.add(item);
                }
            } else {
                castingAdapter.add(item);
            }
        }
        return castingAdapter;
    }
}
