package com.ralrinix.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * SDKListener实现类.
 *
 */
public abstract class LLXD_SDKListener extends LLXD_SDKListenerEntry{
	/** 注册实例 */
	public final String key;
	
	/**
	 * Constructor 
	 */
	public LLXD_SDKListener() {
		key = LLXD_SDKListeners.getInstance().addHelper(this);
	}
	
	/**
	 * Constructor 
	 */
	public LLXD_SDKListener(Activity activity) {
		this();
		LLXD_SDK.getInstance(activity);
	}
	
	/**
	 * <p>
	 * 初始化<br>
	 * 必须是SDK的其他接口调用前，必须执行此初始化方法<br>
	 * 在Application中只能存在一个Activity实例
	 * </p>
	 * @param activity 必须是Activity对象
	 */
	public void setActivity(Activity activity) {
		LLXD_SDK.getInstance(activity);
	}
	
	/**
	 * <p>
	 * 初始化<br>
	 * 必须是SDK的其他接口调用前，必须执行此初始化方法<br>
	 * 在Application中只能存在一个Activity实例
	 * </p>
	 * @param activity 必须是Activity对象
	 */
	public void init(Activity activity) {
		LLXD_SDK.getInstance(activity);
	}

	/**
	 * 游戏统计用数据呼出
	 */
	public void putAcctData(final LLXD_AcctData accData, int gameState) {
		LLXD_SDK.getInstance().putAcctData(accData, gameState);
	}
	
	/**
	 * <p>
	 * 用户登录或注册
	 * </p>
	 */
	public void login() {
		LLXD_SDK.getInstance().login(null);
	}
	
	/**
	 * <p>
	 * 中心窗消息
	 * </p>
	 */
	public void center() {
		LLXD_SDK.getInstance().center(null);
	}
	
	/**
	 * <p>
	 * 付款流程
	 * </p>
	 */
	public void pay(final String productInfo) {
		LLXD_SDK.getInstance().pay(productInfo, null);
	}
	
	/**
	 * <p>
	 * 游戏登出处理
	 * </p>
	 */
	public void logout() {
		LLXD_SDK.getInstance().logout(null);
	}
	
	/**
	 * <p>
	 * 退出游戏处理
	 * </p>
	 */
	public void exit() {
		LLXD_SDK.getInstance().exit(null);
	}

	/**
	 * <p>
	 * 生命周期
	 * </p>
	 */
	public void onStart() {
		LLXD_SDK.getInstance().onStart();
	}

	/**
	 * <p>
	 * 生命周期
	 * </p>
	 */
	public void onRestart() {
		LLXD_SDK.getInstance().onRestart();
	}

	/**
	 * <p>
	 * 生命周期
	 * </p>
	 */
	public void onResume() {
		LLXD_SDK.getInstance().onResume();
	}

	/**
	 * <p>
	 * 生命周期
	 * </p>
	 */
	public void onPause() {
		LLXD_SDK.getInstance().onPause();
	}

	/**
	 * <p>
	 * 生命周期
	 * </p>
	 */
	public void onStop() {
		LLXD_SDK.getInstance().onStop();
	}

	/**
	 * <p>
	 * 生命周期
	 * </p>
	 */
	public void onNewIntent(Intent newIntent) {
		LLXD_SDK.getInstance().onNewIntent(newIntent);
	}
	
	/**
	 * <p>
	 * 生命周期
	 * </p>
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LLXD_SDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 释放实例资源
	 */
	@Override
	protected void finalize() {
		LLXD_SDKListeners.getInstance().removeHelper(key);
	}
	
	/**
	 * 释放实例资源
	 */
	public void destroy() {
		finalize();
	}
}
