// Stand-in for the AppNexus SDK's SDKSettings: just remembers the HTTPS flag.
package com.appnexus.opensdk;

public class SDKSettings {

    private static boolean useHttps;

    public static void useHttps(boolean use) {
        useHttps = use;
    }
}
