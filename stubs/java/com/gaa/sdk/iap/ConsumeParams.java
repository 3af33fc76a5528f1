// Stand-in for the ONE store IAP SDK, not the real library: the purchase to consume.
package com.gaa.sdk.iap;

public class ConsumeParams {
    private PurchaseData purchaseData;

    public PurchaseData getPurchaseData() { return purchaseData; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ConsumeParams p = new ConsumeParams();

        public Builder setPurchaseData(PurchaseData data) { p.purchaseData = data; return this; }

        public ConsumeParams build() { return p; }
    }
}
