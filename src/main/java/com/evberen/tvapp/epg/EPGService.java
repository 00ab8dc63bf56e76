/*
 * Loads electronic programme guide data through the YuppTV SDK in three chained asynchronous
 * calls: broadcast dates, then the channel list, then one day of programmes for every channel.
 * getData must run before requestEPG, because it fills channelsMap, the channelsids string and the
 * loader field that requestEPG reuses for other days. Channels reach the listener first as an
 * ordered, doubly linked set with empty schedules. Guide responses then become linked EPGEvent
 * chains whose gaps and empty days are padded with hour-long "No Info Available" placeholders.
 * Each SDK failure callback and each parsed guide result ends with loader.loaded().
 */
package com.evberen.tvapp.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evberen.tvapp.epg.domain.EPGChannel;
import com.evberen.tvapp.epg.domain.EPGEvent;
import com.evberen.tvapp.epg.misc.EPGDataImpl;
import com.evberen.tvapp.epg.misc.EPGDataListener;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.guide.EPGChannelResponse;
import com.evberen.yupptvsdk.model.guide.EPGDay;
import com.evberen.yupptvsdk.model.guide.EPGGuideResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EPGService{

    private static final String TAG = "EPGService";

    private Context context;
    EPG mEpg;

    /**
     * Maps a channel id to its EPGChannel; values are typed Object and cast back in parseEvents.
     * Entries build up across getData calls, and a repeated id replaces the older channel.
     */
    private HashMap<Integer, Object> channelsMap;

    public EPGService(Context context) {
        this.context = context;
        channelsMap = new HashMap<>();
    }

    public void getData(final EPGDataListener listener, final int offset, EPG mEpg, MainActivity.Loader loader){
        this.mEpg = mEpg;
        this.loader = loader;
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(System.currentTimeMillis());
        // getRawOffset is the default zone's standard offset in milliseconds, without daylight
        // saving. The loop below picks the day whose dayOffset is 0 as today. If no such day
        // exists, epoch keeps its previous value, which is 0 on the first call.
        YuppTVSDK.getInstance().getMediaManager().getEPGDates(calender.getTimeZone().getRawOffset(), new MediaCatalogManager.MediaCatalogCallback<List<EPGDay>>() {
            @Override
            public void onSuccess( List<EPGDay> epgDays) {
                // The stored day list is replaced, not merged, on every successful dates response.
                mEpgDays.clear();
                mEpgDays.addAll(epgDays);
                for(int idx =0;idx < epgDays.size();idx++){
                    if(epgDays.get(idx).getDayOffset() == 0){
                        epoch = epgDays.get(idx).getStartEpoch();
                        // getEpoch1 is set to the next day's start only when today is not the last
                        // listed day; otherwise it keeps its old value.
                        if (idx + 1 < epgDays.size()) {
                            getEpoch1 = epgDays.get(idx + 1).getStartEpoch();
                        }
                        break;
                    }
                }
                YuppTVSDK.getInstance().getMediaManager().getEPGChannels(YuppTVSDK.getInstance().getPreferenceManager().getPreferredLanguages(), 400, -1,  new MediaCatalogManager.MediaCatalogCallback<EPGChannelResponse>() {
                    @Override
                    public void onSuccess( EPGChannelResponse epgChannelResponse) {
                        YuppLog.e(TAG,"Response" + epgChannelResponse.getData().toString());

                        EPGData epgData = parseChannels(epgChannelResponse);
                        // Channels are handed over before any programmes so rows can be laid out;
                        // their event lists are still empty at this point.
                        listener.processData(epgData);
                        // Builds a comma-separated id list with a trailing comma, appended to
                        // whatever the field already holds; channels 12 and 34 on a first call
                        // give "12,34,".
                        for(int idx = 0;idx < epgChannelResponse.getData().size();idx++){
                            channelsids = channelsids.concat(epgChannelResponse.getData().get(idx).getId()+",");
                        }
                        // Today's window runs from local midnight to the next midnight. dayEpoch
                        // records the day that placeholders for empty channels must cover.
                        startDayInMillis = startOfDay(epoch,null);
                        endDayInMillis = getEndOfDay(epoch,null);
                        dayEpoch = startDayInMillis;
                        YuppTVSDK.getInstance().getMediaManager().getChannelsGuideEPG(channelsids, startDayInMillis, 0L, 0, new MediaCatalogManager.MediaCatalogCallback<List<EPGGuideResponse>>() {
                            @Override
                            public void onSuccess(List<EPGGuideResponse> epgEvents) {
                                Log.e("SSSS",":::::"+epgEvents.toString());
                                // false routes the result to processData, the initial-load path.
                                parseEvents(epgEvents,listener,false);
                            }

                            @Override
                            public void onFailure(Error error) {
                                loader.loaded();
                            }
                        });
                    }

                    @Override
                    public void onFailure( Error error) {
                        loader.loaded();
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                loader.loaded();
            }
        });

    }

    public void requestEPG(String channelids,final int offset,EPGDataListener listener, long channelEpoch, EPG mEpg, boolean isProgramInfoOpen){
        this.mEpg = mEpg;
        this.isFromDates = isProgramInfoOpen;
        // dayEpoch and isFromDates are read later by parseChildEvents and parseEvents, so they
        // must be set before the request is sent.
        this.dayEpoch = channelEpoch;
        startDayInMillis = startOfDay(channelEpoch,null);
        endDayInMillis = getEndOfDay(startDayInMillis,null);

        // The channelids argument is not sent; the request uses the channelsids field built by
        // getData. Failures call the loader that getData stored.
        YuppTVSDK.getInstance().getMediaManager().getChannelsGuideEPG(channelsids, startDayInMillis, 0L, offset, new MediaCatalogManager.MediaCatalogCallback<List<EPGGuideResponse>>() {
            @Override
            public void onSuccess(List<EPGGuideResponse> epgEvents) {
                Log.e("SSSS",":::::"+epgEvents.toString());
                // true routes the result to processDataNewPage and enables the prime-time
                // selection in parseEvents.
                parseEvents(epgEvents,listener,true);
            }

            @Override
            public void onFailure(Error error) {
                loader.loaded();
            }
        });
    }

    private EPGData parseChannels(EPGChannelResponse data) {
        try {
            // A LinkedHashMap keeps channels in response order, and that order matches the index i
            // given to each EPGChannel.
            Map<EPGChannel, List<EPGEvent>> eventsMapPerChannel = Maps.newLinkedHashMap();
            int i = 0;
            EPGChannel firstChannel = null;
            EPGChannel previousChannel = null;
            while (i < data.getData().size()) {
                com.evberen.yupptvsdk.model.guide.EPGChannel epgChannel = data.getData().get(i);
                String title = epgChannel.getName();

                EPGChannel mEpgChannel = new EPGChannel(epgChannel.getBlackIconUrl(), title, i, epgChannel.getId(),epgChannel.getVodDays(),epgChannel.getTimezone(),epgChannel.getUtcOffset());
                channelsMap.put(epgChannel.getId(), mEpgChannel);
                if (firstChannel == null) {
                    firstChannel = mEpgChannel;
                }
                // Links each channel to its neighbours so the grid can step up and down rows; the
                // first channel has no previous and the last no next.
                if (previousChannel != null) {
                    mEpgChannel.setPreviousChannel(previousChannel);
                    previousChannel.setNextChannel(mEpgChannel);
                }

                eventsMapPerChannel.put(mEpgChannel, new ArrayList<EPGEvent>());
                previousChannel = mEpgChannel;
                i++;
            }
            return new EPGDataImpl(eventsMapPerChannel);
        } catch (Throwable t) {
            // Any failure while building channels, including a null response list, is rethrown
            // unchecked with its original cause.
            throw new RuntimeException(t.getMessage(), t);
        }
    }


    private void parseEvents(List<EPGGuideResponse> data,EPGDataListener listener,boolean isFirstLoadingingPage) {
        HashMap<EPGChannel, List<EPGEvent>> eventsMapPerChannel = Maps
                .newLinkedHashMap();
        for(int idx = 0;idx < data.size();idx++) {
            // Each guide response is matched to the EPGChannel built earlier by id, so
            // parseChannels must already have seen that id.
            EPGChannel mEpgChannel = (EPGChannel) channelsMap.get(data.get(idx).getChannelId());
            List<EPGEvent> mEpgEvents = new ArrayList<>();
            // Finds the first response with this channel's id; with duplicate responses, the later
            // put replaces the earlier list for that channel.
            for(int j= 0;j<data.size();j++){
                if(mEpgChannel.getChannelOriginalID() == data.get(j).getChannelId()){
                    YuppLog.e(TAG, "#parseEvents#mEpgChannel.getName() :: " + mEpgChannel.getName());
                    mEpgEvents = parseChildEvents(data.get(j).getEpgs(), mEpgChannel);
                    break;
                }
            }
            if (mEpgEvents.size() > 0) {
                eventsMapPerChannel.put(mEpgChannel, mEpgEvents);
            }
        }

        EPGDataImpl epgData = new EPGDataImpl(eventsMapPerChannel);
        if(!isFirstLoadingingPage) {
            listener.processData(epgData);
            try {
                // loader.loaded() is posted 300 ms after the data is delivered. new Handler()
                // throws if the current thread has no Looper, and the catch then hides the loader
                // at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loader.loaded();
                    }
                }, 300);
            }catch (Exception e){
                loader.loaded();
            }
        } else {
            listener.processDataNewPage(epgData);
            try {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loader.loaded();
                    }
                }, 300);
            }catch (Exception e){
                loader.loaded();
            }
            // Only when the programme info view was open is the prime-time event of the requested
            // day selected.
            if(isFromDates) {
                mEpg.selectEvent(mEpg.getPrimeTimeEvent(dayEpoch), true);
            }
        }
    }

    private List<EPGEvent> parseChildEvents(List<com.evberen.yupptvsdk.model.guide.EPGEvent> events, EPGChannel mEpgChannel) {
        List<EPGEvent> mEpgEvents = Lists.newArrayList();
        EPGEvent previousEvent = null;
        Log.e("Event","previous mEpgEvents"+mEpgChannel.getName()+" -"+events.size());
        if(events.size() > 0) {
            Log.d("Event", "onEventSelected: Day Epoch" + mEpgChannel.getName() + " - " + events.get(0).getStartTime() +" vod - "+mEpgChannel.getVodDays());

            Log.d("Event", "onEventSelected: Day Epoch start time" + startOfDay(events.get(0).getStartTime(),null));
            // Padding before the first programme applies only to channels with exactly one VOD
            // day. For example, if the first programme starts at 02:30, hour slots 00:00–01:00 and
            // 01:00–02:00 and a short slot 02:00–02:30 are added first.
            long vodDay = startOfDay(events.get(0).getStartTime(),null);
            if (mEpgChannel.getVodDays() == 1 && vodDay != events.get(0).getStartTime()) {
                createDummyEPGEvent(mEpgEvents, mEpgChannel, vodDay, events.get(0).getStartTime());
            }
            for (int i = 0; i < events.size(); i++) {
                com.evberen.yupptvsdk.model.guide.EPGEvent event = events.get(i);
                EPGEvent mEpgEvent = new EPGEvent(mEpgChannel, event.getStartTime(), event.getEndTime(), event.getName(), event.getImageUrl());
                mEpgEvent.setId(event.getId());
                if (mEpgChannel.getName().equalsIgnoreCase("tbo")) {
                    Log.e("Event", "Event Name" + mEpgEvent.getTitle());
                }
                if (previousEvent != null) {
                    // When the previous programme ends at 10:00 and this one starts at 10:30, a
                    // placeholder spanning 10:00–10:30 is added instead.
                    if (previousEvent.getEnd() != event.getStartTime()) {
                        // fill the gap with a placeholder and process the same event again
                        mEpgEvent = new EPGEvent(mEpgChannel, previousEvent.getEnd(), event.getStartTime(), "No Info Available", "");
                        mEpgEvent.setId(-1L);
                        // Decrementing i processes the same source event again; the placeholder
                        // now ends exactly at its start, so the real programme is added next.
                        i--;
                    }
                    mEpgEvent.setPreviousEvent(previousEvent);
                    previousEvent.setNextEvent(mEpgEvent);
                }

                previousEvent = mEpgEvent;
                mEpgChannel.addEvent(previousEvent);
                mEpgEvents.add(previousEvent);
            }
        }else {
            // A channel with no programmes gets the whole day, from midnight to next midnight, as
            // 24 one-hour placeholders for the day stored in dayEpoch.
            YuppLog.e(TAG,"onEventSelected #dayEpoch :: "+dayEpoch);
            startDayInMillis = startOfDay(dayEpoch,null);
            endDayInMillis = getEndOfDay(startDayInMillis,null);
            createDummyEPGEvent(mEpgEvents,mEpgChannel,startDayInMillis,endDayInMillis);
        }
        return mEpgEvents;
    }

    private void createDummyEPGEvent(List<EPGEvent> mEpgEvents , EPGChannel mEpgChannel,long dayEpoch,long endDayInMillis){
        EPGEvent previousEvent = null;
        // Emits one-hour slots from dayEpoch up to endDayInMillis, with the last slot cut short.
        // If both are equal, a single zero-length slot is added; if start is after end, nothing is
        // added.
        while (dayEpoch <= endDayInMillis){
            long endEvent = getEventEnd(dayEpoch,endDayInMillis);
            EPGEvent mEpgEvent = new EPGEvent(mEpgChannel, dayEpoch, endEvent, "No Info Available", "");
            mEpgEvent.setId(-1L);
            if(previousEvent != null){
                mEpgEvent.setPreviousEvent(previousEvent);
                previousEvent.setNextEvent(mEpgEvent);
            }
            mEpgChannel.addEvent(mEpgEvent);
            mEpgEvents.add(mEpgEvent);
            // Stops once a slot reaches the end, so the loop never runs past it.
            if(endEvent == endDayInMillis) {
                break;
            }else{
                dayEpoch = endEvent;
                previousEvent = mEpgEvent;
            }
        }


        YuppLog.e(TAG,"#createDummyEPGEvent#result.size() :: "+mEpgEvents.size());
    }

    private long getEventEnd(long currentEpoch,long endOfDay){
        //Hour = (1000*60*60) 1hour
        long endOfEvent = currentEpoch + (1000*60*60);
        // Caps the slot at the end of the range; for example, a start of 23:30 with an end at
        // midnight yields a 30-minute slot.
        if(endOfEvent < endOfDay) {
            return endOfEvent;
        }
        else return endOfDay;
    }

    /**
     * A null or empty tz leaves the device's default zone in place; every call in this class
     * passes null.
     */
    static long startOfDay(long epoch, String tz){
        // get the instance of the Calendar
        Calendar calendar = Calendar.getInstance();
        // set the calendar to the epoch time
        calendar.setTime(new Date(epoch));
        // set the time zone on the calendar instance
        if (tz != null  && tz.length() > 0) calendar.setTimeZone(TimeZone.getTimeZone(tz));
        // by setting all time values to minimum, there is NO ROLLOVER. it is exactly 00:00:00.000 for the day of interest.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // return the calendar value in milliseconds since January 1, 1970.
        return calendar.getTimeInMillis();
    }

    private static long getEndOfDay(long epoch, String tz){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(epoch));
        if (tz != null  && tz.length() > 0) calendar.setTimeZone(TimeZone.getTimeZone(tz));
        // A minute of 60 makes the lenient Calendar roll forward to 00:00:00.000 of the following
        // day, so the day window covers [midnight, next midnight).
        calendar.set(Calendar.HOUR_OF_DAY, (23));
        calendar.set(Calendar.MINUTE, (60));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();

    }

    /**
     * Day list from the last dates response; epoch holds today's start epoch and getEpoch1 holds
     * the next day's start.
     */
    List<EPGDay> mEpgDays = new ArrayList<>();
    long epoch = 0;
    long getEpoch1 = 0;
    String  channelsids = "";
    List<EPGGuideResponse> guideResponses = new ArrayList<>();
    private long startDayInMillis;
    private long endDayInMillis;
    private MainActivity.Loader loader;
    private boolean isFromDates = false;
    /**
     * Epoch of the day being shown; it is used for empty-channel placeholders and prime-time
     * selection.
     */
    private long dayEpoch = 0;
}
