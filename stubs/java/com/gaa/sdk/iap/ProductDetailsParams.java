// Stand-in for the ONE store IAP SDK, not the real library: which products to look up.
package com.gaa.sdk.iap;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsParams {
    private List<String> productIds = new ArrayList<>();
    private String productType;

    public List<String> getProductIdList() { return productIds; }

    public String getProductType() { return productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ProductDetailsParams p = new ProductDetailsParams();

        public Builder setProductIdList(List<String> ids) { p.productIds = new ArrayList<>(ids); return this; }

        public Builder setProductType(String type) { p.productType = type; return this; }

        public ProductDetailsParams build() { return p; }
    }
}
