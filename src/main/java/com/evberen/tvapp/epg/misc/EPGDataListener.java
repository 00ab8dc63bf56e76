package com.evberen.tvapp.epg.misc;

import com.evberen.tvapp.epg.EPGData;

/**
 * Receives the guide from EPGService: the first load, then each day requested after it.
 */
public interface EPGDataListener {

    void processData(EPGData data);

    void processDataNewPage(EPGData data);
}
