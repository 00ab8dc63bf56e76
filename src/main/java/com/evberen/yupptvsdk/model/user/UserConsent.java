package com.evberen.yupptvsdk.model.user;

import java.util.List;

public class UserConsent {
    private int consented;
    private PoliciesInfo policiesInfo;

    public int getConsented() {
        return consented;
    }

    public PoliciesInfo getPoliciesInfo() {
        return policiesInfo;
    }

    public static class PoliciesInfo {
        private String cookieMessage;
        private List<PolicyURL> policyURLs;
        private String privacyAndCookieMessage;
        private String privacyMessage;

        public String getCookieMessage() {
            return cookieMessage;
        }

        public List<PolicyURL> getPolicyURLs() {
            return policyURLs;
        }

        public String getPrivacyAndCookieMessage() {
            return privacyAndCookieMessage;
        }

        public String getPrivacyMessage() {
            return privacyMessage;
        }
    }
}
