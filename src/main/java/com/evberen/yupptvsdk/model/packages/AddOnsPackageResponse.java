package com.evberen.yupptvsdk.model.packages;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AddOnsPackageResponse {
    @SerializedName("response")
    private List<Package> packageList;

    public List<Package> getPackageList() {
        return packageList;
    }
}
