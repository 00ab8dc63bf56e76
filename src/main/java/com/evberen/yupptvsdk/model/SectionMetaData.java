package com.evberen.yupptvsdk.model;

public class SectionMetaData {
    private String code;
    private String imageUrl;
    private Boolean personalized;
    private String sort;
    private String title;

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean getPersonalized() {
        return personalized;
    }

    public String getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }
}
