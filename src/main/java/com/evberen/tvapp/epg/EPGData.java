package com.evberen.tvapp.epg;

import com.evberen.tvapp.epg.domain.EPGChannel;
import com.evberen.tvapp.epg.domain.EPGEvent;

import java.util.List;

/**
 * The guide's rows: channels in order, each with its events in time order.
 */
public interface EPGData {

    EPGChannel getChannel(int position);

    List<EPGEvent> getEvents(int channelPosition);

    int getChannelCount();

    boolean hasData();
}
