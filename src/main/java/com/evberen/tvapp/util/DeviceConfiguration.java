/*
 * Holds constants that fix the target device for the build and turn on player, live TV card, focus
 * zoom and dock behaviour.
 */
package com.evberen.tvapp.util;

import com.evberen.yupptvsdk.enums.Device;

public class DeviceConfiguration {

    public static final Device DEVICE_ID = Device.FIRETV;
    public static final boolean IS_EXOPLAYER_ENABLED = true;
    public static final boolean DEFAULT_LIVETV_CARD_WITH_EPG = true;
    public static final int FOCUS_ZOOM_FACTOR = 1;
    public static final boolean HAS_DOCK_FUNCTIONALITY = true;
}
