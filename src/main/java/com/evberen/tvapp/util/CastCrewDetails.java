package com.evberen.tvapp.util;

/**
 * One person of a movie's cast row when the details carry only the plain cast list
 * (Utils.parseCastCrewDetails).
 */
public class CastCrewDetails {

    private final String castName;
    private final String castDescription;

    public CastCrewDetails(String castName, String castDescription) {
        this.castName = castName;
        this.castDescription = castDescription;
    }

    public String getCastName() {
        return castName;
    }

    public String getCastDescription() {
        return castDescription;
    }
}
