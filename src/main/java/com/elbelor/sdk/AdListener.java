package com.elbelor.sdk;

/**
 * The app's callbacks for a banner request (AdFlowController), called on the main thread.
 */
public interface AdListener {
    /**
     * The container holds the ads prepared for the requested placement.
     */
    void adPrepared(AdContainer adContainer);

    void adNotFound();
}
