/*
 * Keeps a registry of listener objects and fans each SDK result out to them. Listeners register by
 * key through addHelper and leave through removeHelper. dispatch parses the raw JSON result, reads
 * its sdk_result field as the status, and routes by API type to a per-type method that walks every
 * registered listener. Around that routing it reports to the UdpThread singleton: a plain send
 * before the init listeners run, the login token on a successful login, and the type and status
 * after the listeners finish. All public methods synchronize on the single instance.
 */
package com.ralrinix.sdk;

import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.UdpThread;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 监听返回事件派发管理器
 * </p>
 * 
 */
public class LLXD_SDKListeners {
	/** 初始化API */
	public final static int TYPE_INIT = 0x40;
	/** 准备完毕API */
	public final static int TYPE_READY = 0x80;
	/** 注册API */
	public final static int TYPE_REGISTER = 0x1;
	/** 登录API */
	public final static int TYPE_LOGIN = 0x2;
	/** 付款流程API */
	public final static int TYPE_PAY = 0x4;
	/** 中心窗口API */
	public final static int TYPE_CENTER = 0x8;
	/** 登出API */
	public final static int TYPE_LOGOUT = 0x10;
	/** 退出游戏API */
	public final static int TYPE_EXIT = 0x20;
	/** OBB 文件下载 */
	public final static int TYPE_OBB = 0x0;

	/** 保留 注册实例键值对 */
	final ConcurrentHashMap<String, LLXD_SDKListener> helpers = new ConcurrentHashMap<String, LLXD_SDKListener>();
	/** 单一实例 */
	protected static LLXD_SDKListeners _instance = null;

	/**
	 * Constructor
	 */
	protected LLXD_SDKListeners() {
	}

	/** 取得函式 */
	public synchronized static LLXD_SDKListeners getInstance() {
		if (_instance == null) {
			_instance = new LLXD_SDKListeners();
		}
		return _instance;
	}

	/** 增加事件监听对象 */
	public synchronized String addHelper(LLXD_SDKListener helper) {
		// A random UUID string keys each registration, so the same listener object added twice
		// gets two separate entries, and each key must be removed on its own.
		String key = UUID.randomUUID().toString();
		helpers.put(key, helper);
		LLXD_Logger.info(String.format("LLXD_SDKListeners %s added", key));
		return key;
	}

	/** 移除事件监听对象 */
	public synchronized void removeHelper(String key) {
		// Unknown or already removed keys are ignored, so removing one key twice (as destroy
		// followed by finalize in the listener class can do) has no further effect.
		if (helpers.containsKey(key)) {
			helpers.remove(key);
			LLXD_Logger.info(String.format("LLXD_SDKListeners %s removed", key));
		}
	}

	/** 取得现存的事件监听对象个数 */
	public synchronized int count() {
		return helpers.size();
	}

	/** 发布事件 */
	public synchronized void dispatch(int type, String result) {
		LLXD_Logger.info(String.format("LLXD_SDKListeners dispatch type(%d)%s", type, result));
		try {
			// If result is not valid JSON, the JSONException is caught below and dropped, so no
			// listener is called and nothing is sent to UdpThread.
			JSONObject resultJson = new JSONObject(result);
			// A missing sdk_result yields -1, which the per-type switches route to their failure
			// callbacks, since only 0 and -3102 have their own cases.
			int status = resultJson.optInt("sdk_result", -1);
			try {
				// Types are matched by equality, not as bit flags, so a combined value such as
				// TYPE_LOGIN | TYPE_PAY (0x6) falls to default and only the closing send runs.
				switch (type) {
				// 初始化
				case TYPE_INIT:
					// 启动发包(数据发送)
					UdpThread.getInstance().send();
					// 分配
					dispatchInits(status, result);
					break;
				// 准备完毕
				case TYPE_READY:
					// 分配
					dispatchReady(status, result);
					break;
				// OBB 下载
				case TYPE_OBB:
					// 分配
					dispatchOBB(status, result, resultJson);
					break;
				// 登录
				case TYPE_LOGIN:
					// 分配
					dispatchLogins(status, result, resultJson);
					break;
				// 付款
				case TYPE_PAY:
					// 分配
					dispatchPays(status, result, resultJson);
					break;
				// 中心窗
				case TYPE_CENTER:
					// 分配
					dispatchCenters(status, result, resultJson);
					break;
				// 登出
				case TYPE_LOGOUT:
					// 分配
					dispatchLogouts(status, result, resultJson);
					break;
				// 退出游戏
				case TYPE_EXIT:
					// 分配
					dispatchExits(status, result, resultJson);
					break;
				default:
					break;
				}
				// 发布结束事件
				UdpThread.getInstance().send(type, status);
			} catch (Exception e) {
				// A listener that throws stops the remaining listeners for this event and skips
				// the closing UdpThread send; the error is only logged.
				LLXD_Logger.error("LLXD_SDKListeners dispatch error：" + e.toString());
				e.printStackTrace();
			}
		} catch (JSONException e1) {

		}
	}

	/** 分配准备完毕事件 */
	protected void dispatchReady(int status, String resultJson) {
		// Listeners run in the map's iteration order, which is not registration order.
		Iterator<LLXD_SDKListener> iter = helpers.values().iterator();
		while (iter.hasNext()) {
			iter.next().onReady(status, resultJson);
		}
	}

	/** 分配初始化事件 */
	protected void dispatchInits(int status, String resultJson) {
		Iterator<LLXD_SDKListener> iter = helpers.values().iterator();
		while (iter.hasNext()) {
			iter.next().onInit(status, resultJson);
		}
	}

	/** 分配OBB事件 */
	protected void dispatchOBB(int status, String resultJson, JSONObject content) {
		Iterator<LLXD_SDKListener> iter = helpers.values().iterator();
		// Only status 0 counts as success; sdk_message is passed as the OBB path on success and as
		// the reason on failure.
		switch (status) {
		// 成功
		case 0:
			while (iter.hasNext()) {
				iter.next().onObbDownloadSuccess(content.optString("sdk_message"), resultJson);
			}
			break;
		// 失败
		default:
			while (iter.hasNext()) {
				iter.next().onObbDownloadFail(content.optString("sdk_message"), resultJson);
			}
			break;
		}
	}

	/** 分配登录事件 */
	protected void dispatchLogins(int status, String resultJson, JSONObject content) {
		Iterator<LLXD_SDKListener> iter = helpers.values().iterator();
		switch (status) {
		// 登录成功
		case 0:
			// On status 0 the token is stored in UdpThread before any listener runs; for example
			// {"sdk_result":0,"sdk_token":"t1"} gives setToken("t1") and then onLoginSuccess("t1",
			// raw result) for each listener.
			UdpThread.getInstance().setToken(content.optString("sdk_token"));
			while (iter.hasNext()) {
				iter.next().onLoginSuccess(content.optString("sdk_token"), resultJson);
			}
			break;
		// 取消登录
		case -3102:
			// Status -3102 is the cancel code here and in the pay, logout and exit dispatchers;
			// cancel callbacks receive only the raw result.
			while (iter.hasNext()) {
				iter.next().onLoginCancel(resultJson);
			}
			break;
		// 登录失败
		default:
			// Any other status, including -1 for a missing sdk_result, is reported as a failure
			// with that status and sdk_message, or an empty string when the field is absent.
			while (iter.hasNext()) {
				iter.next().onLoginFail(content.optString("sdk_message"), status, resultJson);
			}
			break;
		}
	}

	/** 分配付款事件 */
	protected void dispatchPays(int status, String resultJson, JSONObject content) {
		Iterator<LLXD_SDKListener> iter = helpers.values().iterator();
		switch (status) {
		// 付款成功
		case 0:
			while (iter.hasNext()) {
				// trade_no and out_trade_no become the two trade number arguments; absent fields
				// arrive as empty strings.
				iter.next().onPaySuccess(content.optString("trade_no"), content.optString("out_trade_no"), resultJson);
			}
			break;
		// 取消付款
		case -3102:
			while (iter.hasNext()) {
				iter.next().onPayCancel(resultJson);
			}
			break;
		// 失败
		default:
			while (iter.hasNext()) {
				iter.next().onPayFail(content.optString("sdk_message"), status, resultJson);
			}
			break;
		}
	}
	
	/** 分配中心窗事件 */
	protected void dispatchCenters(int status, String resultJson, JSONObject content) {
	}
	
	/** 分配登出事件 */
	protected void dispatchLogouts(int status, String resultJson, JSONObject content) {
		Iterator<LLXD_SDKListener> iter = helpers.values().iterator();
		switch (status) {
		// 登出成功
		case 0:
			while (iter.hasNext()) {
				iter.next().onLogoutSuccess(resultJson);
			}
			break;
		// 取消登出
		case -3102:
			while (iter.hasNext()) {
				iter.next().onLogoutCancel(resultJson);
			}
			break;
		// 登出失败
		default:
			while (iter.hasNext()) {
				iter.next().onLogoutFail(content.optString("sdk_message"), status, resultJson);
			}
			break;
		}
	}

	/** 分配退出事件 */
	protected void dispatchExits(int status, String resultJson, JSONObject content) {
		Iterator<LLXD_SDKListener> iter = helpers.values().iterator();
		switch (status) {
		// 退出成功
		case 0:
			while (iter.hasNext()) {
				iter.next().onExitSuccess(resultJson);
			}
			break;
		// 取消退出
		case -3102:
			while (iter.hasNext()) {
				iter.next().onExitCancel(resultJson);
			}
			break;
		// 退出失败
		default:
			while (iter.hasNext()) {
				iter.next().onExitFail(content.optString("sdk_message"), status, resultJson);
			}
			break;
		}
	}

}
