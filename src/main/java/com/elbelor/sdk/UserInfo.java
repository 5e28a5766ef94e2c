package com.elbelor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of the user info that ElbeLor's setUser… calls set, by key.
 */
public final class UserInfo extends HashMap<String, String> {

    public static UserInfo copy(Map<String, String> userInfo) {
        UserInfo copy = new UserInfo();
        if (userInfo != null) {
            // Locks the source map, as ElbeLor's setters do, so the copy sees no half-done put.
            synchronized (userInfo) {
                copy.putAll(userInfo);
            }
        }
        return copy;
    }
}
