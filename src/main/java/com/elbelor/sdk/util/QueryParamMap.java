package com.elbelor.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The parameters of an URL-encoded query ("a=1&b=x%20y"), decoded. A name without "=" maps to "".
 */
public class QueryParamMap extends HashMap<String, String> {

    public QueryParamMap(String query) {
        if (StringUtils.isEmpty(query)) {
            return;
        }
        // Empty pairs, as in "a=1&&b=2", give an empty name and are skipped below.
        for (String pair : query.split("&")) {
            // Only the first "=" splits, so "a=b=c" maps a to "b=c".
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.length() > 0) {
                // A repeated name keeps its last value.
                put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /**
     * 0 when the parameter is missing or is not a number.
     */
    public float getFloat(String name) {
        try {
            // A missing name gives get null, and parseFloat(null) throws NullPointerException.
            return Float.parseFloat(get(name));
        } catch (NullPointerException | NumberFormatException e) {
            return 0f;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
