package com.evberen.yupptvsdk.model;

public class TVShowEpisodes extends JsonParcelable {
    private String action;
    private String ageRating;
    private String code;
    private String genre;
    private String iconUrl;
    private Integer id;
    private String langCode;
    private String language;
    private String name;
    private String partner;
    private String payType;
    private String seasonCode;
    private Integer seasonId;
    private Integer seasonNumber;
    private String subtitle;
    private Integer tvShowId;
    private String tvShowName;

    public String getAction() {
        return action;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getCode() {
        return code;
    }

    public String getGenre() {
        return genre;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getId() {
        return id;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getPartner() {
        return partner;
    }

    public String getPayType() {
        return payType;
    }

    public String getSeasonCode() {
        return seasonCode;
    }

    public Integer getSeasonId() {
        return seasonId;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getTvShowId() {
        return tvShowId;
    }

    public String getTvShowName() {
        return tvShowName;
    }
}
