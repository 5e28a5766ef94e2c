package com.elbelor.sdk.ad.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each adapter, by name, and which adapter holds the cached interstitial of
 * each placement. The cache map is used on the main thread only.
 */
public final class AdAdapterSelector {
    private static final AdAdapterSelector instance = new AdAdapterSelector();

    /**
     * Filled once in the constructor and only read after that.
     */
    private final Map<String, AdAdapter> adapters = new HashMap<>();
    /**
     * One entry per placement: pushing again replaces the adapter, so only the last cache counts.
     */
    private final Map<String, AdAdapter> cachedInterstitialAdapters = new HashMap<>();

    private AdAdapterSelector() {
        // Names must differ. If two adapters shared a getName, the later would replace the
        // earlier.
        AdAdapter[] all = {new GoogleAdXAdapter(), new AdColonyAdapter(), new AppNexusAdapter(), new FacebookAudienceNetworkAdapter()};
        for (AdAdapter adapter : all) {
            adapters.put(adapter.getName(), adapter);
        }
    }

    public static AdAdapterSelector getInstance() {
        return instance;
    }

    /**
     * Null when no adapter has that name.
     */
    public AdAdapter getAdAdapter(String name) {
        return adapters.get(name);
    }

    public void pushCachedInterstitialAdapter(String placement, AdAdapter adapter) {
        cachedInterstitialAdapters.put(placement, adapter);
    }

    /**
     * The adapter whose interstitial was cached last for the placement, or null.
     */
    public AdAdapter getCachedInterstitialAdapter(String placement) {
        return cachedInterstitialAdapters.get(placement);
    }

    public void removeCachedInterstitialAdapter(String placement) {
        cachedInterstitialAdapters.remove(placement);
    }
}
