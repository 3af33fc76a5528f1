/*
 * Public entry point for a game. It is a lazily created singleton whose constructor initialises
 * SDK_T with the activity, and most calls are then forwarded there. Calls that report back wrap
 * the optional caller callback in an LLXD_CallbackHelpers tagged with an LLXD_SDKListeners type,
 * so results also reach listeners added through register(). Product queries instead choose a store
 * by the site ID read from the LLXD_SDK.conf asset on every call. getInstance(Activity) must come
 * first, and destroy() tears down SDK_T and clears the slot.
 */
package com.ralrinix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ralrinix.sdk.util.SdkAssetsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LLXD_SDK {
    protected static LLXD_SDK _instance = null;

    /**
     * Throws instead of returning null, unlike the GoogleLogin and GoogleReview accessors.
     */
    public static synchronized LLXD_SDK getInstance() {
        if (_instance != null)
            return _instance;
        throw new Error(
                "First call must use LLXD_SDK.getInstance(Activity activity)."
        );
    }

    public static synchronized LLXD_SDK getInstance(Activity activity) {
        // Once an instance exists, the activity argument is ignored.
        if (_instance == null)
            _instance = new LLXD_SDK(activity);
        return getInstance();
    }

    protected LLXD_SDK(Activity activity) {
        SDK_T.getInstance(activity);
    }

    public void destroy() {
        // SDK_T is torn down before the slot is cleared. A later getInstance(Activity) then
        // constructs a new instance, which calls SDK_T.getInstance(activity) again.
        SDK_T.getInstance().destroy();
        _instance = null;
    }

    //**********************************************************************************************************************************
    // 【重要】SDK回调统一入口
    //**********************************************************************************************************************************

    /**
     * SDK回调统一入口，监听SDK所有初始化与调用的回调<br/>
     * 在sdk初始化之前注册整个SDK生命周期的监听
     *
     * @param listener 监听器对象
     */
    public void register(LLXD_Callback listener) {
        SDK_T.getInstance().register(listener);
    }

    /**
     * obb下载接口 带进度<br/>
     */
    public void obbDownload() {
        // A null listener still produces an LLXD_CallbackHelpers, so registered listeners get the
        // result even without a per-call callback.
        this.obbDownload(null);
    }

    /**
     * obb下载接口 带进度<br/>
     *
     * @param listener 回调监听
     */
    public void obbDownload(LLXD_Callback listener) {
        LLXD_CallbackHelpers callbackHelpers = new LLXD_CallbackHelpers(LLXD_SDKListeners.TYPE_OBB, listener);
        SDK_T.getInstance().obbDownload(callbackHelpers);
    }

    //**********************************************************************************************************************************
    // 【支付】支付功能
    //**********************************************************************************************************************************


    /**
     * 获取所有产品信息<br/>
     *
     * @param listener 回调监听
     */
    public void getProductInfo(String[] productIds, LLXD_Callback listener) {
        // The site ID picks the store: "2" queries GoogleBilling303 and "4" queries OneStore. For
        // any other value nothing is requested, and the listener is never called.
        String siteId = SdkAssetsUtils.parseSiteId(SdkAssetsUtils.getAssets2String(SDK_T.getInstance().getGameActivity(), "LLXD_SDK.conf"));
        switch (siteId) {
            case "2": {
                GoogleBilling303.getInstance(SDK_T.getInstance().getGameActivity()).getSkuDetailJson(productIds, listener);
            }
            break;
            case "4": {
                OneStore.getInstance(SDK_T.getInstance().getGameActivity()).getSkuDetailJson(productIds, listener);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 获取一个产品信息<br/>
     *
     * @param listener 回调监听
     */
    public void getProductInfo(String productId, LLXD_Callback listener) {
        // Wraps the single id in a one-element array and uses the same store selection.
        this.getProductInfo(new String[]{productId}, listener);
    }

    /**
     * 获取产品价格明细属性<br/>
     *
     * @param productId 商品ID
     * @return PriceProperty
     */
    public PriceProperty getPriceProperty(String productId) {
        // Uses the same site selection as getProductInfo. Any site other than "2" or "4" returns
        // null, so callers must handle a missing price.
        String siteId = SdkAssetsUtils.parseSiteId(SdkAssetsUtils.getAssets2String(SDK_T.getInstance().getGameActivity(), "LLXD_SDK.conf"));
        PriceProperty price;
        switch (siteId) {
            case "2": {
                price = GoogleBilling303.getInstance(SDK_T.getInstance().getGameActivity()).getPriceProperty(productId);
            }
            break;
            case "4": {
                price = OneStore.getInstance(SDK_T.getInstance().getGameActivity()).getPriceProperty(productId);
            }
            break;
            default:
                price = null;
                break;
        }
        return price;
    }

    //**********************************************************************************************************************************
    // 【passport】登录功能
    //**********************************************************************************************************************************

    public void login() {
        this.login(null);
    }

    public void login(LLXD_Callback listener) {
        // Same wrapping as the other calls, tagged TYPE_LOGIN, so global login listeners also
        // receive the result.
        LLXD_CallbackHelpers callbackHelpers = new LLXD_CallbackHelpers(LLXD_SDKListeners.TYPE_LOGIN, listener);
        SDK_T.getInstance().login(callbackHelpers);
    }

    //**********************************************************************************************************************************
    // 【PAY】支付功能
    //**********************************************************************************************************************************


    public void pay(String data) {
        this.pay(data, null);
    }

    public void pay(String data, LLXD_Callback listener) {
        LLXD_CallbackHelpers callbackHelpers = new LLXD_CallbackHelpers(LLXD_SDKListeners.TYPE_PAY, listener);
        // data is forwarded as given, without parsing.
        SDK_T.getInstance().pay(data, callbackHelpers);
    }

    //**********************************************************************************************************************************
    // 【个人中心】个人中心
    //**********************************************************************************************************************************

    public void center(LLXD_Callback callback) {
        // center has no callback-free overload. Passing null is fine, because LLXD_CallbackHelpers
        // skips a null original.
        LLXD_CallbackHelpers callbackHelpers = new LLXD_CallbackHelpers(LLXD_SDKListeners.TYPE_CENTER, callback);
        SDK_T.getInstance().center(callbackHelpers);
    }

    //**********************************************************************************************************************************
    // 【登出】登出
    //**********************************************************************************************************************************

    public void logout() {
        this.logout(null);
    }

    public void logout(LLXD_Callback callback) {
        LLXD_CallbackHelpers callbackHelpers = new LLXD_CallbackHelpers(LLXD_SDKListeners.TYPE_LOGOUT, callback);
        SDK_T.getInstance().logout(callbackHelpers);
    }


    //**********************************************************************************************************************************
    // 【退出功能】调用本接口会唤起退出提示框
    //**********************************************************************************************************************************

    public void exit() {
        this.exit(null);
    }

    public void exit(LLXD_Callback callback) {
        LLXD_CallbackHelpers callbackHelpers = new LLXD_CallbackHelpers(LLXD_SDKListeners.TYPE_EXIT, callback);
        SDK_T.getInstance().exit(callbackHelpers);
    }

    //**********************************************************************************************************************************
    // 【数据】数据上传
    //**********************************************************************************************************************************

    public void putAcctData(LLXD_AcctData acctData, int triggerCode) {
        SDK_T.getInstance().putAcctData(acctData, triggerCode);
    }

    /**
     * Builds a snapshot from camelCase keys (partyId, roleId, serverId). optString gives "" for a
     * missing key, so an absent "id" becomes "" rather than the "0" default; LLXD_AcctData.merge
     * treats both as unset. Invalid JSON is caught, and the default snapshot is sent with the
     * trigger code.
     */
    public void putAcctData(String acctData, int triggerCode) {
        LLXD_AcctData acctData1 = new LLXD_AcctData();
        try {
            JSONObject jsonObject = new JSONObject(acctData);
            acctData1.setBalance(jsonObject.optString("balance"))
                    .setCreated(jsonObject.optString("created"))
                    .setExtra(jsonObject.optJSONObject("extra"))
                    .setId(jsonObject.optString("id"))
                    .setLv(jsonObject.optString("lv"))
                    .setPartyId(jsonObject.optString("partyId"))
                    .setPartyName(jsonObject.optString("partyName"))
                    .setRoleId(jsonObject.optString("roleId"))
                    .setRoleName(jsonObject.optString("roleName"))
                    .setServerId(jsonObject.optString("serverId"))
                    .setServerName(jsonObject.optString("serverName"))
                    .setVip(jsonObject.optString("vip"));
        } catch (JSONException e) {

        }
        SDK_T.getInstance().putAcctData(acctData1, triggerCode);
    }

    //**********************************************************************************************************************************
    // 【悬浮球】悬浮球状态
    //**********************************************************************************************************************************
    public void setAssistiveTouchState(boolean status) {
        SDK_T.getInstance().setAssistiveTouchState(status);
    }

    //**********************************************************************************************************************************
    // 常规Activity声明周期
    //**********************************************************************************************************************************

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only onResume is forwarded to SDK_T. onActivityResult and the other lifecycle hooks here do
     * nothing.
     */
    public void onResume() {
        SDK_T.getInstance().onResume();
    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onNewIntent(Intent intent) {

    }
}
