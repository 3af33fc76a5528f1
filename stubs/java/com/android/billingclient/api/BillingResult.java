// Stand-in for Google Play Billing 3.x BillingResult, not the real library: a response code and message.
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() { return responseCode; }

    public String getDebugMessage() { return debugMessage; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingResult r = new BillingResult();

        public Builder setResponseCode(int code) { r.responseCode = code; return this; }

        public Builder setDebugMessage(String message) { r.debugMessage = message; return this; }

        public BillingResult build() { return r; }
    }
}
