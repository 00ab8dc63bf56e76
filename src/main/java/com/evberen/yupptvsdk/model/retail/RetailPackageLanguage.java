package com.evberen.yupptvsdk.model.retail;

import com.evberen.yupptvsdk.model.Language;
import java.util.List;

public class RetailPackageLanguage {
    private Language language;
    private List<Integer> packageIds;

    public Language getLanguage() {
        return language;
    }

    public List<Integer> getPackageIds() {
        return packageIds;
    }
}
