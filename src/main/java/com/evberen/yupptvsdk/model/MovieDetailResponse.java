package com.evberen.yupptvsdk.model;

public class MovieDetailResponse extends JsonParcelable {
    private MovieDetail movieDetails;
    private PurchaseInfo purchaseInfo;
    private TrailerInfo trailerInfo;

    public MovieDetail getMovieDetails() {
        return movieDetails;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public TrailerInfo getTrailerInfo() {
        return trailerInfo;
    }

    public static class PurchaseInfo {
        private String currency;
        private String price;

        public String getCurrency() {
            return currency;
        }

        public String getPrice() {
            return price;
        }
    }
}
