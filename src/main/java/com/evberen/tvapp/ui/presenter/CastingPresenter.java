/*
 * Leanback presenter that builds focusable casting cards and binds one of two item types:
 * MovieDetail.NewCastCrew entries get a name, a role and an avatar that Glide loads and rounds,
 * while CastCrewDetails entries get a name and an optional description with no image load.
 * Resources and the default avatar are captured at view creation and reused when binding.
 */
package com.evberen.tvapp.ui.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.CastingCardView;
import com.evberen.tvapp.util.CastCrewDetails;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.MovieDetail;

/**
 * A Presenter used to generate casting card Views and bind cast objects to them on demand.
 */
public class CastingPresenter extends Presenter {
    private static final String TAG = "CastingPresenter";
    /**
     * Captured in onCreateViewHolder and used to build the rounded avatar drawable.
     */
    private Resources mResources;
    private Drawable mDefaultImage;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "#onCreateViewHolder");
        mResources = parent.getContext().getResources();
        mDefaultImage = parent.getContext().getResources().getDrawable(R.drawable.us_ic_avatar_without_background);
        CastingCardView cardView = new CastingCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                View view = this.findViewById(R.id.focus_overlay);
                Drawable drawable = null;
                if (selected) {
                    drawable = getResources().getDrawable(R.drawable.us_item_app_focused_state);
                }
                view.setBackground(drawable);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        YuppLog.d(TAG, "#onBindViewHolder");
        final CastingCardView castingCardView = (CastingCardView) viewHolder.view;
        if (item instanceof MovieDetail.NewCastCrew) {
            MovieDetail.NewCastCrew castCrew = (MovieDetail.NewCastCrew) item;
            castingCardView.setCastTitle(castCrew.getName());
            String role = castCrew.getRole();
            // An "Actor" role, in any letter case, is shown as an empty description.
            if (role.equalsIgnoreCase("Actor")) {
                role = "";
            }
            castingCardView.setCastDescription(role);
            // Clearing the avatar's pending Glide request keeps an image requested for a recycled
            // card from landing on this one; the default avatar shows until a new load finishes.
            Glide.clear(castingCardView.getAvatarImageView());
            castingCardView.getAvatarImageView().setImageDrawable(mDefaultImage);
            castingCardView.getAvatarImageView().setVisibility(View.VISIBLE);
            YuppLog.d(TAG, castCrew.getName() + " - " + castCrew.getIconUrl());
            // A load starts only for URLs longer than two characters, e.g. "ab" keeps the default
            // avatar.
            if (castCrew.getIconUrl() != null && !castCrew.getIconUrl().isEmpty() && castCrew.getIconUrl().length() > 2) {
                YuppLog.e(TAG, castCrew.getName() + " - " + castCrew.getIconUrl());
                Glide.with(viewHolder.view.getContext())
                        .load(castCrew.getIconUrl())
                        .asBitmap()
                        .centerCrop()
                        .placeholder(mDefaultImage)
                        .error(mDefaultImage)
                        .into(new BitmapImageViewTarget(castingCardView.getAvatarImageView()) {
                            @Override
                            protected void setResource(final Bitmap resource) {
                                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(mResources,resource);
                                imageDrawable.setCornerRadius(Math.max(resource.getWidth(), resource.getHeight()) / 2.0f);
                                castingCardView.getAvatarImageView().setImageDrawable(imageDrawable);
                            }
                        });
            }

        } else if (item instanceof CastCrewDetails) {
            // This branch loads no image; the avatar keeps whatever drawable it already holds.
            CastCrewDetails castCrew = (CastCrewDetails) item;
            castingCardView.setCastTitle(castCrew.getCastName());
            String castDescription = castCrew.getCastDescription();
            // A null or empty description hides the description view instead of showing blank
            // text.
            if (castDescription != null && !castDescription.isEmpty()) {
                castingCardView.setCastDescription(castCrew.getCastDescription());
            } else {
                castingCardView.hideCastDescription();
            }
            castingCardView.getAvatarImageView().setVisibility(View.VISIBLE);
        }

        // Applied on every bind, whichever item type was bound.
        castingCardView.setBackgroundResource(R.drawable.us_bg_casting_card);

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
