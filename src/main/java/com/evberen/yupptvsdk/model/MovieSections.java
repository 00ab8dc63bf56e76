package com.evberen.yupptvsdk.model;

public class MovieSections {
}
