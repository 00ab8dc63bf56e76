/*
 * Holds static state shared between the paging fetch in EpgDataApiCall and the sync code that
 * reads the final channel list. getRichTvListings hands out the accumulated listing only once
 * paging has ended on an empty page. It then resets the page counter for the next run.
 */
package com.evberen.tvapp.livetv;

import android.content.Context;

import com.google.android.media.tv.companionlibrary.TvListing;
import com.google.android.media.tv.companionlibrary.XmlTvParser;
import com.evberen.tvapp.util.YuppLog;

import java.io.IOException;

public class RichFeedUtil {
    private static final String TAG = "RichFeedUtil";
    /**
     * Page counter for the paging chain. EpgDataApiCall resets it to 0 before restarting after a
     * session expiry, and getRichTvListings resets it when it hands out the result.
     */
    public static int pazeSize = 0;
    public static final String EXTRA_DISPLAY_NUMBER = "display-number";
    public static Context mContext;
    public static TvListing allChannelsList;
    public static TvListing currentChannelList;

    private RichFeedUtil() {
    }

    /**
     * Returns null unless currentChannelList exists with an empty channel list, which is the state
     * paging leaves after an empty final page. An unparseable final page leaves currentChannelList
     * null, so this then also returns null. The context passed in is stored in the static mContext
     * on every call.
     */
    public static TvListing getRichTvListings(Context context) throws IOException, XmlTvParser.XmlTvParseException {
        mContext = context;
        TvListing tvListing = null;
        if (currentChannelList != null && currentChannelList.getChannels() != null &&
                currentChannelList.getChannels().size() == 0){
            pazeSize = 0;
            YuppLog.e(TAG, "getRichTvListings IF &&&&& allChannelsList ::: " + allChannelsList.getChannels().size());
            tvListing = allChannelsList;
        }
        return tvListing;
    }
}
