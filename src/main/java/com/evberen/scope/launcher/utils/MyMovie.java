package com.evberen.scope.launcher.utils;

import java.io.Serializable;

/**
 * A title a partner launcher hands over in the "bundle" extra. Its tags hold the app path to open
 * (BannerNavigationHelper.scopeLauncherDeepLinkNavigation).
 */
public class MyMovie implements Serializable {
    private String tags;

    public String getTags() {
        return tags;
    }
}
