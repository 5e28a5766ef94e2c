/*
 * Error codes for interstitial failures. Each constant carries a readable message, which AdManager
 * passes to the app's listener in place of the code.
 */
package com.elbelor.sdk;

public final class Error {

    public enum ErrorCode {
        VPErrorTypeNoFill("No ad is available."),
        VPErrorTypeRequestedTooSoon("The ad is still loading."),
        VPErrorTypeCachedInterstitialExists("An interstitial is already cached for this placement."),
        VPErrorTypeCanceledByHandler("The requesting activity is gone.");

        private final String errorMessage;

        ErrorCode(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
