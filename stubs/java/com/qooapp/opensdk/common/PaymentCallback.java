// Stand-in for the QooApp open SDK, not the real library: purchase outcome callback.
package com.qooapp.opensdk.common;

public interface PaymentCallback {
    void onComplete(String rets);

    void onError(String error);

    void onCancel();
}
