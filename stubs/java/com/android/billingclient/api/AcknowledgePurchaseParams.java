// Stand-in for Google Play Billing 3.x, not the real library: the token to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() { return purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }

        public AcknowledgePurchaseParams build() { return p; }
    }
}
