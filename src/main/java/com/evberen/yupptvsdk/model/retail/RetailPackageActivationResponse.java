package com.evberen.yupptvsdk.model.retail;

public class RetailPackageActivationResponse {
}
