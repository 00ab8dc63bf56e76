package com.evberen.yupptvsdk.model;

public class Movie extends JsonParcelable {
    private String action;
    private String ageRating;
    private String backgroundImage;
    private String code;
    private String genre;
    private String iconUrl;
    private Integer id;
    private String langCode;
    private String language;
    private String movieType;
    private String name;
    private String partner;

    public String getAction() {
        return action;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getBackgroundImage() {
        return backgroundImage;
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

    public String getMovieType() {
        return movieType;
    }

    public String getName() {
        return name;
    }

    public String getPartner() {
        return partner;
    }
}
