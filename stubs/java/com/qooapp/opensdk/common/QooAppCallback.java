// Stand-in for the QooApp open SDK, not the real library: success / error callback.
package com.qooapp.opensdk.common;

public interface QooAppCallback {
    void onSuccess(String rets);

    void onError(String error);
}
