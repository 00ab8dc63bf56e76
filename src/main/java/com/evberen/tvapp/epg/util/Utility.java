package com.evberen.tvapp.epg.util;

import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.yupptvsdk.enums.Device;

/**
 * Values the guide screens share.
 */
public class Utility {

    /** The device this build is for. */
    public static Device device = DeviceConfiguration.DEVICE_ID;
}
