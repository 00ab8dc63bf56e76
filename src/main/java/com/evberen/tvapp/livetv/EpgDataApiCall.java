/*
 * Fetches the channel listings one page at a time and merges each parsed XMLTV page into the
 * static listings held by RichFeedUtil. isNewApiCall requests a page, and its success callback
 * parses it into currentChannelList and folds it into allChannelsList. It then requests the next
 * page from inside that callback, so requests run one after another and never overlap. The first
 * empty or unparseable page ends the chain and hands over to callEpgSyncJob, which schedules the
 * periodic EPG sync only when at least one channel was gathered. A session-expiry failure clears
 * the shared state and restarts from page 0.
 */
package com.evberen.tvapp.livetv;

import android.content.ComponentName;
import android.content.Context;

import com.google.android.media.tv.companionlibrary.EpgSyncJobService;
import com.google.android.media.tv.companionlibrary.TvListing;
import com.google.android.media.tv.companionlibrary.XmlTvParser;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.Session;

import java.io.InputStream;

public class EpgDataApiCall {


    /**
     * pageSize acts as a page index and not a count: each non-empty page leads to a call with
     * pageSize + 1, so a run started at 0 asks for 0, 1, 2 and so on until a page comes back
     * empty.
     */
    public static void isNewApiCall(final int pageSize,final Context mContext) {
        YuppLog.e("TAG", "1st pageSize ::: " + pageSize);

        YuppTVSDK.getInstance().getUserManager().epgChannelList(pageSize,"2.9.14",new UserManager.NewUserCallback<String>() {
            @Override
            public void onSuccess(InputStream inputStream) {
                try {
                    // Clearing the field first matters when parse throws: the field then stays
                    // null instead of holding the previous page, so the check below ends the chain
                    // rather than merging the old page a second time and looping.
                    RichFeedUtil.currentChannelList = null;
                    RichFeedUtil.currentChannelList = XmlTvParser.parse(inputStream);
                } catch (XmlTvParser.XmlTvParseException e) {
                    e.printStackTrace();
                }
                // A null listing, a null channel list or zero channels all count as the end of the
                // data. For example, if pages 0 and 1 hold channels and page 2 is empty, the chain
                // stops at page 2 and allChannelsList holds what pages 0 and 1 brought.
                if (RichFeedUtil.currentChannelList != null && RichFeedUtil.currentChannelList.getChannels() != null &&
                        RichFeedUtil.currentChannelList.getChannels().size() != 0) {
                    // The first page of a run starts from a new TvListing. Later pages extend the
                    // accumulated one. Either way, the value returned by addData replaces the
                    // field.
                    if (RichFeedUtil.allChannelsList == null) {
                        RichFeedUtil.allChannelsList = new TvListing();
                        RichFeedUtil.allChannelsList = RichFeedUtil.allChannelsList.addData(RichFeedUtil.currentChannelList);
                    } else {
                        RichFeedUtil.allChannelsList = RichFeedUtil.allChannelsList.addData(RichFeedUtil.currentChannelList);
                    }
                    YuppLog.e("TAG", "allChannelsList ::: " + RichFeedUtil.allChannelsList.getChannels().size());
                    // Recursion happens through the asynchronous callback, so the depth of the
                    // Java stack does not grow with the number of pages.
                    isNewApiCall(pageSize + 1,mContext);
                } else {
                    // Reached once per run, on the first empty or unparseable page.
                    callEpgSyncJob(mContext);
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e("TAG", "#epgChannelList#onFailure" + error.getCode());
                // On 401 the SDK is initialised again and a new session is generated. The
                // accumulated state is then reset and the first page is requested again. Other
                // error codes, or a failed init or session, end the chain with nothing scheduled.
                if (error.getCode() == Constants.SESSION_EXPIRED) {
                    YuppTVSDK.init(mContext, Device.FIRETV, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            YuppTVSDK.getInstance().getStatusManager().generateSession(new StatusManager.StatusCallback<Session>() {
                                @Override
                                public void onSuccess(Session session) {
                                    RichFeedUtil.currentChannelList = null;
                                    RichFeedUtil.allChannelsList = null;
                                    // Resetting the shared counter keeps RichFeedUtil consistent
                                    // with the restarted chain, which begins at page 0 again.
                                    RichFeedUtil.pazeSize = 0;
                                    isNewApiCall(RichFeedUtil.pazeSize, mContext);
                                }

                                @Override
                                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                }
                            });
                        }

                        @Override
                        public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        }
                    });
                }
            }
        });

    }

    /**
     * Does nothing for a null context, or when the accumulated listing is missing or has no
     * channels. In that case a run whose first page is already empty schedules no sync.
     */
    public static void callEpgSyncJob(Context context) {
        if (context != null) {
            if (RichFeedUtil.allChannelsList != null && RichFeedUtil.allChannelsList.getChannels() != null
                    && RichFeedUtil.allChannelsList.getChannels().size() > 0) {
                YuppLog.e("TAG", "ELSE #epgChannelList#currentChannelList" + RichFeedUtil.currentChannelList);
                // The companion library's periodic sync is bound to a fixed TV input id and to
                // SampleJobService as the job component.
                EpgSyncJobService.setUpPeriodicSync(context,
                        "com.evberen.firetv/com.evberen.tvapp.livetv.RichTvInputService",
                        new ComponentName(context, SampleJobService.class));
            }
        }
    }
}
