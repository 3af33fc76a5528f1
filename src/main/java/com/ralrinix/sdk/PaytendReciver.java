/*
 * Receives a payment result broadcast, copies its return_code and return_msg extras into a JSON
 * object as code and message, and has SDK_T evaluate a script built by SdkScriptBuilder that
 * dispatches it as a paytend_result event.
 */
package com.ralrinix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.SdkScriptBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytendReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LLXD_Logger.info("PaytendReciver.onReceive(Context, Intent)");
		// 创建内容
		JSONObject content = new JSONObject();
		try {
			content.put("code"
					, intent.getStringExtra("return_code"));
			content.put("message"
					, intent.getStringExtra("return_msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 发布事件
		SDK_T.getInstance().evalJavascript(SdkScriptBuilder.dispatchEvent("paytend_result", content));
	}
}
