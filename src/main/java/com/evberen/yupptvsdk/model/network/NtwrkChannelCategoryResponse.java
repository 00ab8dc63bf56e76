package com.evberen.yupptvsdk.model.network;

public class NtwrkChannelCategoryResponse {
}
