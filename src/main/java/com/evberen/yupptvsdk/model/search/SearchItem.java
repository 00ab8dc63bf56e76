package com.evberen.yupptvsdk.model.search;

import com.evberen.yupptvsdk.model.JsonParcelable;
import java.util.List;

public class SearchItem extends JsonParcelable {
    private Display display;
    private Target target;

    public Display getDisplay() {
        return display;
    }

    public Target getTarget() {
        return target;
    }

    public static class Display {
        private String imageUrl;
        private List<Marker> markers;
        private String subtitle1;
        private String title;

        public String getImageUrl() {
            return imageUrl;
        }

        public List<Marker> getMarkers() {
            return markers;
        }

        public String getSubtitle1() {
            return subtitle1;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Target {
        private TargetData data;
        private String sourceType;

        public TargetData getData() {
            return data;
        }

        public String getSourceType() {
            return sourceType;
        }
    }

    public static class TargetData {
        private String actionType;
        private String code;
        private String id;
        private String partner;

        public String getActionType() {
            return actionType;
        }

        public String getCode() {
            return code;
        }

        public String getId() {
            return id;
        }

        public String getPartner() {
            return partner;
        }
    }
}
