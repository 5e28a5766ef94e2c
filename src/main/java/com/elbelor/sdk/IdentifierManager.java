package com.elbelor.sdk;

import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.elbelor.sdk.util.StringUtils;

public final class IdentifierManager {
    private static final IdentifierManager instance = new IdentifierManager();

    private String ifa;

    public static IdentifierManager getInstance() {
        return instance;
    }

    /**
     * The advertising id, asked once; null when it can't be had.
     */
    public synchronized String getIfa() {
        // A failed lookup leaves ifa null, so the next call asks again. The lookup blocks, so keep
        // this off the main thread; the lock lets one lookup run at a time.
        if (ifa == null && ElbeLor.getContext() != null) {
            try {
                ifa = AdvertisingIdClient.getAdvertisingIdInfo(ElbeLor.getContext()).getId();
            } catch (Exception e) {
                VPExceptionHandler.report(e);
            }
        }
        return ifa;
    }

    /**
     * The advertising id, or the device's Android id when there is none.
     */
    public String acquireDeviceId() {
        String id = getIfa();
        // An empty id falls back too, not only null.
        if (StringUtils.isEmpty(id) && ElbeLor.getContext() != null) {
            id = Settings.Secure.getString(ElbeLor.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
