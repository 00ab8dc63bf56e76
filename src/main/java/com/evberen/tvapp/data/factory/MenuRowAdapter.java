/*
 * Builds the adapter for a menu row after pruning the list given to the constructor, which is
 * changed in place through its iterator.
 */
package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.MenuPresenter;
import com.evberen.yupptvsdk.model.menu.Menu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Aapter and Presenter for Menu content object.
 */
public class MenuRowAdapter implements RowAdapter {

    private List<Menu> menuList = new ArrayList<Menu>();

    /**
     * parameterized constructor.
     */
    MenuRowAdapter(List<Menu> data) {
        this.menuList = data;
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        MenuPresenter menuPresenter = new MenuPresenter();
        ArrayObjectAdapter menuAdapter = new ArrayObjectAdapter(menuPresenter);
        int settingsCount = 0;
        Iterator<Menu> iterator = menuList.iterator();
        // Codes are compared ignoring case: every "Home" entry is removed, and only the first
        // "settings" entry stays, because the counter is pre-incremented and any later one pushes
        // it past 1. For codes Home, Movies, Settings, settings the adapter gets Movies and
        // Settings.
        while (iterator.hasNext()) {
            Menu menu = iterator.next();
            if (menu.getCode().equalsIgnoreCase("Home")) {
                iterator.remove();
            } else if(menu.getCode().equalsIgnoreCase("settings") && ++settingsCount > 1) {
                //set settings menu unique
                iterator.remove();
            }
        }
        menuAdapter.addAll(0, menuList);
        return menuAdapter;
    }
}
