package com.evberen.yupptvsdk.model.payment;

public class Iappackdurationslist {
}
