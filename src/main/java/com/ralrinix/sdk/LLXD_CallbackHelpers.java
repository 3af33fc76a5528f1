/*
 * Tags a caller's optional callback with a numeric type, so each result reaches both that caller
 * and the shared listener registry.
 */
package com.ralrinix.sdk;

/**
 * 0:obbDownload回调，2:登录回调，4:充值回调，8：个人中心回调，16：登出回调，32:退出回调
 */
class LLXD_CallbackHelpers implements LLXD_Callback {

    public int type;
    public LLXD_Callback originalCallback;

    public LLXD_CallbackHelpers(int type) {
        this.type = type;
    }

    public LLXD_CallbackHelpers(int type, LLXD_Callback originalCallback) {
        this.type = type;
        this.originalCallback = originalCallback;
    }

    @Override
    public void result(String jsonString) {
        // The caller's own callback runs first, and a null one is skipped. Then LLXD_SDKListeners
        // dispatches the same string under this type.
        this.dispatchOriginal(jsonString);
        LLXD_SDKListeners.getInstance().dispatch(type, jsonString);
    }

    protected void dispatchOriginal(String jsonString) {
        if (this.originalCallback != null) {
            this.originalCallback.result(jsonString);
        }
    }


}
