package com.evberen.tvapp.epg.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide channel, linked to its neighbours in guide order; it collects the events loaded for it.
 */
public class EPGChannel {

    private final String imageURL;
    private final String name;
    private final int channelIndex;
    private final int channelOriginalID;
    private final int vodDays;
    private final String timezone;
    private final String utcOffset;
    private EPGChannel previousChannel;
    private EPGChannel nextChannel;
    private final List<EPGEvent> events = new ArrayList<>();

    public EPGChannel(String imageURL, String name, int channelIndex, int channelOriginalID, int vodDays, String timezone, String utcOffset) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelIndex = channelIndex;
        this.channelOriginalID = channelOriginalID;
        this.vodDays = vodDays;
        this.timezone = timezone;
        this.utcOffset = utcOffset;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getChannelOriginalID() {
        return channelOriginalID;
    }

    /** Days of catch-up the channel keeps. */
    public int getVodDays() {
        return vodDays;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getUtcOffset() {
        return utcOffset;
    }

    public EPGChannel getPreviousChannel() {
        return previousChannel;
    }

    public void setPreviousChannel(EPGChannel previousChannel) {
        this.previousChannel = previousChannel;
    }

    public EPGChannel getNextChannel() {
        return nextChannel;
    }

    public void setNextChannel(EPGChannel nextChannel) {
        this.nextChannel = nextChannel;
    }

    public void addEvent(EPGEvent event) {
        events.add(event);
    }

    public List<EPGEvent> getEvents() {
        return events;
    }
}
