package com.evberen.yupptvsdk.model;

import java.util.List;

/**
 * One entry of the linked-devices reply: the first lists the account's active devices, the second
 * the devices it was accessed from.
 */
public class UserLinkedDevices {
    private List<LinkedDevice> devices;

    public List<LinkedDevice> getDevices() {
        return devices;
    }

    public static class LinkedDevice {
        private String boxId;
        private String device;

        public String getBoxId() {
            return boxId;
        }
    }
}
