package com.evberen.yupptvsdk.model;

public class TVShow extends JsonParcelable {
    private String action;
    private String ageRating;
    private String code;
    private String description;
    private String genre;
    private String iconUrl;
    private Integer id;
    private String language;
    private String name;
    private PartnerDetails partnerDetails;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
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

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PartnerDetails getPartnerDetails() {
        return partnerDetails;
    }
}
