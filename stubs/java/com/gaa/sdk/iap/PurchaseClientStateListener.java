// Stand-in for the ONE store IAP SDK, not the real library: connection state callbacks.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
