// Stand-in for the Audience Network SDK's Ad: a marker for the ad objects passed to listeners.
package com.facebook.ads;

public interface Ad {
}
