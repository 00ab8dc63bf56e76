package com.evberen.yupptvsdk.model;

import java.util.List;

public class UserAccountResponse {
    private List<ActivePackage> activePackages;

    public List<ActivePackage> getActivePackages() {
        return activePackages;
    }

    public static class ActivePackage {
        private String amount;
        private String name;
        private String nextRenewDate;
        private String packageType;
        private String purchaseDate;
        private String status;

        public String getAmount() {
            return amount;
        }

        public String getName() {
            return name;
        }

        public String getNextRenewDate() {
            return nextRenewDate;
        }

        public String getPackageType() {
            return packageType;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public String getStatus() {
            return status;
        }
    }
}
