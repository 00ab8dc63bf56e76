package com.evberen.yupptvsdk.model;

import java.util.List;

public class MovieDetail extends JsonParcelable {
    private String backgroundImage;
    private CastCrew castCrew;
    private String code;
    private String description;
    private String genre;
    private String iconUrl;
    private Integer id;
    private String langCode;
    private String language;
    private String movieType;
    private String name;
    private List<NewCastCrew> newCastCrew;
    private String partner;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public CastCrew getCastCrew() {
        return castCrew;
    }

    public String getCode() {
        return code;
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

    public List<NewCastCrew> getNewCastCrew() {
        return newCastCrew;
    }

    public String getPartner() {
        return partner;
    }

    public static class CastCrew {
        private List<String> cast;

        public List<String> getCast() {
            return cast;
        }
    }

    public static class NewCastCrew {
        private String iconUrl;
        private String name;
        private String role;

        public String getIconUrl() {
            return iconUrl;
        }

        public String getName() {
            return name;
        }

        public String getRole() {
            return role;
        }
    }
}
