// Stand-in for Google Play Billing 3.x, not the real library: which products to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> skus = new ArrayList<>();
    private String type;

    public List<String> getSkusList() { return skus; }

    public String getSkuType() { return type; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) { p.skus = new ArrayList<>(skus); return this; }

        public Builder setType(String type) { p.type = type; return this; }

        public SkuDetailsParams build() { return p; }
    }
}
