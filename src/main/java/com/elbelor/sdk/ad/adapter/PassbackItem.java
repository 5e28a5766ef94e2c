/*
 * Describes one ad-network attempt: its adapter, the network placement and the original placement
 * it was requested under, its dimension, targeting flags, reward, string extras and cache timing.
 * Both full constructors give placement and originalPlacement the same value; setPlacement changes
 * only the network one, while adapters key their state by the original. Adapters read effective
 * size and cache validity from it.
 */
package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class PassbackItem {

    /**
     * Extras key under which a content sequence can be stored.
     */
    public static final String EXTRA_KEY_CONTENT_SEQ = "contentSeq";

    private boolean testing;
    private AdAdapter adAdapter;
    private String originalPlacement;
    private String placement;
    private AdDimension adDimension;

    private int suggestedWidth;
    private int suggestedHeight;
    private boolean childrenDirected;
    private String clickAsk;

    // rewards
    private String rewardName;
    private int rewardAmount;

    // extras
    private Map<String, String> extras;

    // cache timestamp
    private long cacheTimeToLive = 0;
    /**
     * Milliseconds since the epoch when the cached ad loaded; with cacheTimeToLive left at 0, the
     * cache never expires.
     */
    private long cacheTimestamp = 0;

    /**
     * Leaves every field at its default, so isValid is false until adapter, placement and
     * dimension are set.
     */
    public PassbackItem() { }

    public PassbackItem(AdAdapter adAdapter, String placement, AdDimension adDimension) {
        this.adAdapter = adAdapter;
        this.placement = placement;
        this.originalPlacement = placement;
        this.adDimension = adDimension;
    }

    /**
     * Resolves the adapter by name through AdAdapterSelector and throws if the name is unknown, so
     * an item built this way never holds a null adapter.
     */
    public PassbackItem(String adapterName, String placement, AdDimension adDimension) throws Exception {
        AdAdapterSelector selector = AdAdapterSelector.getInstance();
        this.adAdapter = selector.getAdAdapter(adapterName);
        if (this.adAdapter == null) {
            throw new Exception("Provider '" + adapterName + "' is not supported.");
        }
        this.placement = placement;
        this.originalPlacement = placement;
        this.adDimension = adDimension;
    }

    public AdAdapter getAdAdapter() {
        return adAdapter;
    }

    public void setAdAdapter(AdAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    public String getPlacement() {
        return this.placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    String getOriginalPlacement() {
        return this.originalPlacement;
    }

    public void setOriginalPlacement(String originalPlacement) {
        this.originalPlacement = originalPlacement;
    }

    public AdDimension getAdDimension() {
        return adDimension;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public boolean isValid() {
        // Needs an adapter, a non-empty network placement and a dimension; originalPlacement is
        // not checked.
        return this.adAdapter != null && StringUtils.isNotEmpty(this.placement) && this.adDimension != null;
    }

    public boolean isTesting() {
        return this.testing;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    boolean isChildrenDirected() {
        return this.childrenDirected;
    }

    public void setChildrenDirected(boolean childrenDirected) {
        this.childrenDirected = childrenDirected;
    }

    public String getClickAsk() { return clickAsk; }

    public void setClickAsk(String clickAsk) { this.clickAsk = clickAsk; }

    public void setSuggestedWidth(int suggestedWidth) { this.suggestedWidth = suggestedWidth; }

    public void setSuggestedHeight(int suggestedHeight) { this.suggestedHeight = suggestedHeight; }

    int getEffectiveWidth() {
        // A nonzero suggested size wins over the dimension's placement size, and 0 results when
        // neither is set; for example, suggestedWidth 0 with a dimension 320 wide gives 320.
        return this.suggestedWidth != 0
                ? this.suggestedWidth
                : this.adDimension == null ? 0 : this.adDimension.getPlacementWidth();
    }

    int getEffectiveHeight() {
        return this.suggestedHeight != 0
                ? this.suggestedHeight
                : this.adDimension == null ? 0 : this.adDimension.getPlacementHeight();
    }

    public void setReward(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    String getRewardName() {
        return this.rewardName;
    }

    int getRewardAmount() {
        return this.rewardAmount;
    }

    public void putExtra(String extraName, String extraValue) {
        // Empty names and null values are ignored; the map is created on first use, so getExtras
        // returns null until a valid extra is put, and a repeated name overwrites its value.
        if (!StringUtils.isEmpty(extraName) && extraValue != null) {
            if (this.extras == null) {
                this.extras = new HashMap<>();
            }
            this.extras.put(extraName, extraValue);
        }
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }

    String getExtra(String extraName) {
        // Null for an empty name, when there are no extras, or when the key is absent.
        return !StringUtils.isEmpty(extraName) && this.extras != null ? this.extras.get(extraName) : null;
    }

    public void setCacheTimeToLive(long ttl) {
        this.cacheTimeToLive = ttl;
    }

    public void setCacheTimestamp(long cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }

    public boolean isValidCache() {
        // A TTL of 0 or less means the cache never expires; otherwise the cache is valid strictly
        // before cacheTimestamp + TTL, so timestamp 1000 with TTL 500 stays valid through time
        // 1499.
        if (this.cacheTimeToLive > 0) {
            long now = System.currentTimeMillis();
            return this.cacheTimeToLive > 0 && (this.cacheTimestamp + this.cacheTimeToLive) > now;
        }
        return true;
    }

}
