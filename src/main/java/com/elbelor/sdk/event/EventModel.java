package com.elbelor.sdk.event;

import com.elbelor.sdk.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A tracked event: its fields by name.
 */
public class EventModel extends HashMap<String, String> {

    /**
     * The event's fields, and the user info under "userInfo".
     */
    public JSONObject toJsonEvent(UserInfo userInfo) throws JSONException {
        JSONObject json = new JSONObject(this);
        // The event's own fields go in first, so an event field named "userInfo" is replaced.
        json.put("userInfo", new JSONObject(userInfo));
        return json;
    }
}
