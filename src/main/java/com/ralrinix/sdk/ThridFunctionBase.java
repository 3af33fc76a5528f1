/*
 * A base for wrappers around third-party features. Each wrapper holds an event tag and an init
 * flag, and builds small JSON payloads. dispatchEvent builds a script with
 * SdkScriptBuilder.dispatchEvent, using the tag and data, and passes it to
 * SDK_T.getInstance().evalJavascript.
 */
package com.ralrinix.sdk;

import com.ralrinix.sdk.util.SdkScriptBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThridFunctionBase {
    /**
     * Five distinct consecutive codes, 9001 to 9005, one per login or payment flow.
     */
    public static final int REQUEST_CODE_GOOGLE_LOGIN = 9001;
    public static final int REQUEST_CODE_GOOGLE_PAY = 9002;
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 9003;
    public static final int REQUEST_CODE_PAYNOW_PAY = 9004;
    public static final int REQUEST_CODE_PAYPAL_PAY = 9005;

    private String eventTag;


    public ThridFunctionBase(String eventTag){
        this.eventTag = eventTag;
    }

    /**
     * Starts false and changes only through setIsInit.
     */
    private boolean _isInit = false;

    public boolean isInit(){
        return _isInit;
    }

    public void setIsInit(final boolean value){
        this._isInit = value;
    }

    protected void dispatchEvent(JSONObject data){
        SDK_T.getInstance().evalJavascript(SdkScriptBuilder.dispatchEvent(this.eventTag, data));
    }

    /**
     * The int becomes a string; for example, 2 with "ok" gives {"type":"2","msg":"ok"}.
     */
    protected JSONObject generateContent(int type, String message){
        return generateContent(type + "", message);
    }

    protected JSONObject generateContent(String type, String message){
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("msg", message);
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if a put throws; callers then receive null.
        return null;
    }

    /**
     * Returns JSON text; for example, 0 with "ok" gives {"sdk_result":0,"sdk_message":"ok"}. A
     * null message leaves out sdk_message, since org.json's put removes the key.
     */
    protected String generateCallbackContent(final int type, final Object message){
        try {
            JSONObject result = new JSONObject();
            result.put("sdk_result", type);
            result.put("sdk_message", message);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
