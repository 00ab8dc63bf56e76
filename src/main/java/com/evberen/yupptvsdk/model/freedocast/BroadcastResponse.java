package com.evberen.yupptvsdk.model.freedocast;

public class BroadcastResponse {
}
