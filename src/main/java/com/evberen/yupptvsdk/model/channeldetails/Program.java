package com.evberen.yupptvsdk.model.channeldetails;

import java.util.List;

public class Program {
    private Integer day;
    private List<ProgramEPG> epgs;
    private String title;

    public Integer getDay() {
        return day;
    }

    public List<ProgramEPG> getEpgs() {
        return epgs;
    }

    public String getTitle() {
        return title;
    }
}
