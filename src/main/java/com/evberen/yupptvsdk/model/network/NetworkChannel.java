package com.evberen.yupptvsdk.model.network;

public class NetworkChannel {
}
