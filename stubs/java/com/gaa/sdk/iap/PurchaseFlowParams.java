// Stand-in for the ONE store IAP SDK, not the real library: what a purchase flow buys.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    private String productId;
    private String developerPayload;

    public String getProductId() { return productId; }

    public String getDeveloperPayload() { return developerPayload; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final PurchaseFlowParams p = new PurchaseFlowParams();

        public Builder setProductId(String id) { p.productId = id; return this; }

        // the name is shown by the real store only; the stand-in sells in-app products only
        public Builder setProductName(String name) { return this; }

        public Builder setProductType(String type) { return this; }

        public Builder setDeveloperPayload(String payload) { p.developerPayload = payload; return this; }

        public PurchaseFlowParams build() { return p; }
    }
}
