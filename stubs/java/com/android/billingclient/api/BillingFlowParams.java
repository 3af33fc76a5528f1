// Stand-in for Google Play Billing 3.x, not the real library: what a billing flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String obfuscatedAccountId;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { p.skuDetails = skuDetails; return this; }

        public Builder setObfuscatedAccountId(String id) { p.obfuscatedAccountId = id; return this; }

        public BillingFlowParams build() { return p; }
    }
}
