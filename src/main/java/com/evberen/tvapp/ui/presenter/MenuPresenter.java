/*
 * Builds menu cards for a Leanback row and binds Menu items to them, showing a bundled TV guide
 * drawable, a remote icon fetched with Glide, or just the title text. onCreateViewHolder also
 * caches the TV guide drawable in a field that onBindViewHolder reads, so a card must be created
 * before any bind. onUnbindViewHolder cancels pending icon loads and resets the background image
 * view so the next item starts blank.
 */
package com.evberen.tvapp.ui.presenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.MenuCardView;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.menu.Menu;

/**
 * Generates card views on demand and binds Menu objects to them.
 */
public class MenuPresenter extends Presenter {
    private static final String TAG = "MenuPresenter";


    /**
     * Reloaded from resources each time a view holder is created and shared by every card this
     * presenter binds.
     */
    private Drawable tvGuideDrawable;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");
        tvGuideDrawable = parent.getContext().getResources().getDrawable(R.drawable.us_ic_menu_tv_guide);
        // setSelected is routed to MenuCardView.updateSelection, so the card class itself decides
        // how selection looks.
        MenuCardView cardView = new MenuCardView(parent.getContext()) {
            @SuppressLint("NewApi")
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                updateSelection(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        final MenuCardView menuCardView;

        Menu menu = (Menu) item;

        YuppLog.d(TAG, "onBindViewHolder::" + menu.getTitle());

        menuCardView = (MenuCardView) viewHolder.view;

        menuCardView.setMenuTitle(menu.getTitle());


        // Reset first because a recycled card may still show the previous item's icon or TV guide
        // background.
        menuCardView.getBgMenuImageView().setVisibility(View.INVISIBLE);
        menuCardView.getBgMenuImageView().setBackground(null);
        // The title match ignores case, so "tv guide" also gets the local drawable; the text title
        // is blanked while that drawable is shown.
        if (menu.getTitle().equalsIgnoreCase("TV Guide")){
            menuCardView.getBgMenuImageView().setBackground(tvGuideDrawable);
            menuCardView.getBgMenuImageView().setVisibility(View.VISIBLE);
            menuCardView.setMenuTitle("");
        } else {
            String iconUrl = menu.getIconUrl();
            // A null or empty icon URL leaves the image view invisible and keeps the text title.
            // Otherwise the view is made visible at once, but the title is blanked only when the
            // bitmap arrives in setResource, so a load that never delivers a bitmap keeps the
            // title.
            if (iconUrl != null && !iconUrl.isEmpty()){
                Glide.with(viewHolder.view.getContext())
                        .load(menu.getIconUrl())
                        .asBitmap()
                        .into(new BitmapImageViewTarget(menuCardView.getBgMenuImageView()) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                YuppLog.e(TAG, "#onBindViewHolder#setResource");
                                menuCardView.getBgMenuImageView().setImageBitmap(resource);
                                menuCardView.setMenuTitle("");
                            }
                        });
                menuCardView.getBgMenuImageView().setVisibility(View.VISIBLE);

            }
        }
        // The separate menu icon view is hidden for every item, whichever branch ran above.
        menuCardView.getMenuIconView().setVisibility(View.INVISIBLE);


    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        MenuCardView cardView = (MenuCardView) viewHolder.view;

        // Cancels any icon load still pending for this card so it cannot land on the next item.
        Glide.clear(cardView.getBgMenuImageView());
        cardView.setBgMenuImage(null);
        cardView.getBgMenuImageView().setVisibility(View.INVISIBLE);
        cardView.getBgMenuImageView().setBackground(null);

    }
}
