// Stand-in for the ONE store IAP SDK, not the real library: a plain result callback.
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
