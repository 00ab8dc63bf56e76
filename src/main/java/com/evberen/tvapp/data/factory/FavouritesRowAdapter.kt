/*
 * Builds a row adapter over the user's favourite and watch-list entries, choosing the presenter
 * from an entry's content type and a stored preference. An empty list yields null. A non-empty
 * list yields one adapter holding every entry, plus a "viewAll" marker for long lists.
 */
package com.evberen.tvapp.data.factory

import android.content.Context
import androidx.leanback.widget.ArrayObjectAdapter
import com.evberen.tvapp.ui.presenter.ContinueWatchingPresenter
import com.evberen.tvapp.ui.presenter.FavouritesPresenter
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList

class FavouritesRowAdapter(private val mContext: Context, private val mUserFavAndWatchLists: List<UserFavAndWatchList>) :
    RowAdapter {

    override fun createListRowAdapter(showViewAll: Boolean): ArrayObjectAdapter? {
        if (mUserFavAndWatchLists.isNotEmpty()) {
            var adapter: ArrayObjectAdapter? = null
            // Each pass replaces the adapter built by the previous one. Only the last entry's
            // content type therefore decides which presenter the returned adapter uses. For
            // example, entries of type live then movie yield a ContinueWatchingPresenter adapter.
            for (j in mUserFavAndWatchLists.indices) {
                if (mUserFavAndWatchLists[j].targetInfo.contentType.equals("live", ignoreCase = true)) {
                    // For live entries, the "true" preference (matched in any case) picks the live
                    // favourites card, and any other value picks the plain favourites card.
                    if (PreferenceUtils.instance(mContext).getStringPreference("pref_key_is_live_tv_card_with_program_being_used").equals("true", ignoreCase = true)) {
                        val presenter = FavouritesPresenter("live")
                        presenter.isViewAll(true)
                        adapter = ArrayObjectAdapter(presenter)
                        adapter.addAll(0, mUserFavAndWatchLists)
                        // The showViewAll argument is not consulted here. The marker is appended
                        // whenever there are at least 10 entries, so 12 entries give 13 adapter
                        // items.
                        if (mUserFavAndWatchLists.size >= 10) adapter.add("viewAll")
                    } else {
                        val presenter = FavouritesPresenter()
                        presenter.isViewAll(true)
                        adapter = ArrayObjectAdapter(presenter)
                        adapter.addAll(0, mUserFavAndWatchLists)
                        if (mUserFavAndWatchLists.size >= 10) adapter.add("viewAll")
                    }
                } else {
                    // Any content type other than "live" is shown with the continue-watching card.
                    val presenter = ContinueWatchingPresenter()
                    presenter.isViewAll(true)
                    adapter = ArrayObjectAdapter(presenter)
                    adapter.addAll(0, mUserFavAndWatchLists)
                    if (mUserFavAndWatchLists.size >= 10) adapter.add("viewAll")
                }
            }
            return adapter
        }
        // Callers must handle null, which is returned only for an empty list.
        return null
    }
}
