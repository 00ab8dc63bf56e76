/*
 * Maps a YuppListRow to the RowAdapter for its content type and passes the row's data list
 * directly to that adapter's constructor. The header item's type is resolved through
 * ContentType.getContentType and switched on. The channel, genre and favourites adapters also
 * receive the Context held since construction. Unmatched types, and any exception thrown while
 * resolving or constructing, give null, so callers must handle a row that has no adapter.
 */
package com.evberen.tvapp.data.factory;

import android.content.Context;

import com.evberen.tvapp.ui.widget.helper.YuppListRow;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.enums.ContentType;

/**
 * It extends <code>AbstractAdapterFactory</code> and return the appropriate row Adapter based
 * on multi content row type.
 */
public class RowAdapterFactory extends AbstractAdapterFactory {

    private Context mContext;

    public RowAdapterFactory(Context context) {
        this.mContext = context;
    }

    @Override
    public RowAdapter getRowAdapter(YuppListRow row) {
        try {
            // Both lines are logged at error level for every row.
            YuppLog.e("Adapter ", " Type :: " + row.getHeaderItem().getType());
            YuppLog.e("Adapter ", " Data :: " + row.getData());
            // If getContentType returns null, the switch throws NullPointerException, which the
            // catch below turns into a null result.
            switch (ContentType.getContentType(row.getHeaderItem().getType())) {

                case CHANNEL:
                    return new ChannelRowAdapter(mContext, row.getData());
                case BANNER:
                    return new BannerRowAdapter(row.getData());
                case APP_ITEM:
                    return new MenuRowAdapter(row.getData());
                // EPG and PROGRAM_EPG share one adapter, which picks its presenter from the first
                // element.
                case EPG:
                case PROGRAM_EPG:
                    return new EPGRowAdapter(row.getData());
                case MOVIE:
                    return new MovieRowAdapter(row.getData());
                case CASTING:
                    return new CastingRowAdapter(row.getData());
                case TVSHOW:
                    return new TVShowRowAdapter(row.getData());
                case TVSHOW_EPISODE:
                    return new TVShowEpisodeRowAdapter(row.getData());
                case CUSTOM_CATEGORY:
                    return new CustomCategoryRowAdapter(row.getData());
                case GENRE:
                    return new GenreRowAdapter(mContext, row.getData());
                case CONTINUE_WATCHING:
                    return new ContinueWatchingRowAdapter(row.getData());
                case USER_FAV_WATCHLIST:
                    return new FavouritesRowAdapter(mContext, row.getData());
                case MULTI_STREAM:
                    return new MultistreamRowAdapter(row.getData());
                default:
                    break;
            }
        } catch (Exception e) {
            // rows that cannot be resolved get no adapter
        }
        return null;
    }

}
