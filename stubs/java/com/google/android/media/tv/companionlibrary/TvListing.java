/*
 * Stand-in for the Android TV companion library's TvListing (no registry serves the library):
 * the channels and programs of an XMLTV feed, as XmlTvParser returns them.
 */
package com.google.android.media.tv.companionlibrary;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TvListing {
    private final List<Channel> mChannels;
    private final List<Program> mPrograms;

    public TvListing() {
        this(new ArrayList<Channel>(), new ArrayList<Program>());
    }

    public TvListing(List<Channel> channels, List<Program> programs) {
        mChannels = channels;
        mPrograms = programs;
    }

    public List<Channel> getChannels() {
        return mChannels;
    }

    public List<Program> getAllPrograms() {
        return mPrograms;
    }

    /** The programs of one channel of this listing, by start time. */
    public List<Program> getPrograms(Channel channel) {
        List<Program> programs = new ArrayList<>();
        for (Program program : mPrograms) {
            if (program.getChannelId() == channel.getOriginalNetworkId()) {
                programs.add(program);
            }
        }
        Collections.sort(programs, new Comparator<Program>() {
            @Override
            public int compare(Program a, Program b) {
                return Long.compare(a.getStartTimeUtcMillis(), b.getStartTimeUtcMillis());
            }
        });
        return programs;
    }

    /** A new listing with the channels and programs of this one followed by those of another. */
    public TvListing addData(TvListing other) {
        TvListing merged = new TvListing(new ArrayList<>(mChannels), new ArrayList<>(mPrograms));
        merged.mChannels.addAll(other.mChannels);
        merged.mPrograms.addAll(other.mPrograms);
        return merged;
    }
}
