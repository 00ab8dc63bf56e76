package com.evberen.tvapp.livetv;

import android.net.Uri;

import com.evberen.tvapp.util.YuppLog;
import com.google.android.media.tv.companionlibrary.EpgSyncJobService;
import com.google.android.media.tv.companionlibrary.TvListing;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV input's guide sync: it publishes the channel listing that EpgDataApiCall has fetched
 * (RichFeedUtil) and each channel's programmes within the window asked for. While no complete
 * listing is at hand it publishes nothing, which leaves the system guide as it is.
 */
public class SampleJobService extends EpgSyncJobService {
    private static final String TAG = "SampleJobService";

    private TvListing mListing;

    @Override
    public List<Channel> getChannels() {
        try {
            mListing = RichFeedUtil.getRichTvListings(this);
        } catch (Exception e) {
            YuppLog.e(TAG, "#getChannels " + e.getMessage());
            mListing = null;
        }
        return mListing == null ? null : mListing.getChannels();
    }

    @Override
    public List<Program> getProgramsForChannel(Uri channelUri, Channel channel, long startMs, long endMs) {
        List<Program> programs = new ArrayList<>();
        if (mListing == null) {
            return programs;
        }
        for (Program program : mListing.getPrograms(channel)) {
            if (program.getEndTimeUtcMillis() > startMs && program.getStartTimeUtcMillis() < endMs) {
                programs.add(program);
            }
        }
        return programs;
    }
}
