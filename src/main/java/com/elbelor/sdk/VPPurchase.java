package com.elbelor.sdk;

/**
 * A purchase that an ad asks the app to make, handed to ElbeLorListener.onRequestedPurchase. No ad
 * in this SDK asks for one yet.
 */
public class VPPurchase {
}
