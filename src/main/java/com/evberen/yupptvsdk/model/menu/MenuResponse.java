package com.evberen.yupptvsdk.model.menu;

public class MenuResponse {
}
