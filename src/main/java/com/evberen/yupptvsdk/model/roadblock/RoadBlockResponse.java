package com.evberen.yupptvsdk.model.roadblock;

import com.evberen.yupptvsdk.model.JsonParcelable;

public class RoadBlockResponse extends JsonParcelable {
    private String id;
    private PurchaseInfo purchaseInfo;
    private String title;

    public String getId() {
        return id;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public String getTitle() {
        return title;
    }

    public static class PurchaseInfo {
        private Details details;

        public Details getDetails() {
            return details;
        }
    }

    public static class Details {
        private String currency;
        private String packgePrice;

        public String getCurrency() {
            return currency;
        }

        public String getPackgePrice() {
            return packgePrice;
        }
    }
}
