/*
 * Holds a reward's kind, name, amount and extra string values, all set once in the constructor.
 * The extras map is kept as passed, so later changes to it show through getExtras.
 */
package com.elbelor.sdk;

import java.util.Map;

/**
 * A reward that an ad grants the user, handed to ElbeLorListener.onRequestedReward.
 */
public class VPReward {

    /**
     * Video is the only kind so far.
     */
    public enum RewardType {
        Video
    }

    private final RewardType type;
    private final String name;
    private final int amount;
    private final Map<String, String> extras;

    public VPReward(RewardType type, String name, int amount, Map<String, String> extras) {
        this.type = type;
        this.name = name;
        this.amount = amount;
        this.extras = extras;
    }

    public RewardType getType() { return type; }

    public String getName() { return name; }

    public int getAmount() { return amount; }

    public Map<String, String> getExtras() { return extras; }
}
