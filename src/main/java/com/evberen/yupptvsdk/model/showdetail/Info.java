package com.evberen.yupptvsdk.model.showdetail;

import com.evberen.yupptvsdk.model.PartnerDetails;

public class Info {
    private String backgroundImage;
    private String genre;
    private Integer hd;
    private Long id;
    private String language;
    private String name;
    private PartnerDetails partnerDetails;
    private Integer subtitles;
    private Long telecastDate;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getGenre() {
        return genre;
    }

    public Integer getHd() {
        return hd;
    }

    public Long getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public PartnerDetails getPartnerDetails() {
        return partnerDetails;
    }

    public Integer getSubtitles() {
        return subtitles;
    }

    public Long getTelecastDate() {
        return telecastDate;
    }
}
