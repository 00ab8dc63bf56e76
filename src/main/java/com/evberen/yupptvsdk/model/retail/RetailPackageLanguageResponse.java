package com.evberen.yupptvsdk.model.retail;

import java.util.List;

public class RetailPackageLanguageResponse {
    private int isMultiLanguage;
    private List<RetailPackageLanguage> retailPackageLanguages;

    public int getIsMultiLanguage() {
        return isMultiLanguage;
    }

    public List<RetailPackageLanguage> getRetailPackageLanguages() {
        return retailPackageLanguages;
    }
}
