package com.evberen.yupptvsdk.model.user;

public class CurrentPackageResponse {
}
