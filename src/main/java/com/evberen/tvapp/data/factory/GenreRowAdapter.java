/*
 * Builds the adapter for a genre row, giving each Genre a card background colour taken in turn
 * from the genre_colors resource array. The constructor resolves the typed array once into a plain
 * int array and recycles it, so later calls do not read resources. The colour index is a field, so
 * colours continue where the previous call stopped.
 */
package com.evberen.tvapp.data.factory;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.firetv.R;
import com.evberen.tvapp.ui.presenter.GenrePresenter;
import com.evberen.yupptvsdk.model.Genre;

import java.util.List;

/**
 * Aapter and Presenter for Genre content object.
 */
public class GenreRowAdapter implements RowAdapter {

    private final String TAG=GenreRowAdapter.class.getSimpleName();

    private List<Genre> genreList;
    private int colorArrayIndex=0;
    private int colorCodesArrayLength=0;
    private TypedArray colorCodesArray;
    private int[] colorCodes;

    /**
     * parameterized constructor.
     */
    GenreRowAdapter(Context context, List<Genre> data) {
        genreList=data;
        colorCodesArray = context.getResources().obtainTypedArray(R.array.genre_colors);
        colorCodesArrayLength = colorCodesArray.length();
        colorCodes = new int[colorCodesArrayLength];
        for (int i = 0; i < colorCodesArrayLength; i++) {
            // An entry that cannot be resolved to a colour falls back to 0.
            colorCodes[i] = colorCodesArray.getColor(i, 0);
        }
        colorCodesArray.recycle();
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        GenrePresenter genrePresenter = new GenrePresenter();
        ArrayObjectAdapter genreAdapter = new ArrayObjectAdapter(genrePresenter);
        for (Genre item:genreList){
            item.setCardBackgroundColor(colorCodes[colorArrayIndex++]);
            genreAdapter.add(item);
            // Wraps after the last colour; with an empty colour array the read at the first genre
            // goes out of bounds.
            if(colorArrayIndex>=colorCodesArrayLength){
                colorArrayIndex=0;
            }
        }
        return genreAdapter;
    }
}
