package com.evberen.yupptvsdk.model.stream;

public class FreedocastStreamResponse {
}
