// Stand-in for the AdColony SDK's AdColonyAppOptions: holds the app version and user id.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    private String appVersion;
    private String userId;

    public AdColonyAppOptions setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
