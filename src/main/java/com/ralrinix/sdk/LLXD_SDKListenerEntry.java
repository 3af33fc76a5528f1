package com.ralrinix.sdk;

class LLXD_SDKListenerEntry {
	/**
	 * <p>
	 * SDK 初始化后执行的方法
	 * </p>
	 * 
	 * @param status 初始化情况
	 * @param result 初始化结果内容
	 */
	public void onInit(int status, String result) {}
	
	/**
	 * <p>
	 * OBB文件下载成功
	 * </p>
	 * 
	 * @param obbPath SDK消息
	 * @param result 回调内容
	 */
	public void onObbDownloadSuccess(String obbPath, String result) {}
	
	/**
	 * <p>
	 * OBB文件下载失败
	 * </p>
	 * 
	 * @param reason 失败原因
	 * @param result 回调内容
	 */
	public void onObbDownloadFail(String reason, String result) {}
	
	/**
	 * <p>
	 * SDK 准备完毕执行此方法
	 * </p>
	 * SDK准备完毕后会触发此方法
	 * @param status 状态码
	 * @param result 回调内容
	 */
	public void onReady(int status, String result) {}

	/**
	 * <p>
	 * 登录成功时执行的方法
	 * </p>
	 * @param token 登录成功的取得的Token
	 * @param result 回调内容
	 */
	public void onLoginSuccess(String token, String result) {
		
	}
	
	/**
	 * <p>
	 * 登录失败时执行的方法
	 * </p>
	 * @param message 错误消息
	 * @param status 错误代码
	 */
	public void onLoginFail(String message, int status, String result) {
		
	}
	
	/**
	 * <p>
	 * 取消登录时调用
	 * </p>
	 * @param result 回调内容
	 */
	public void onLoginCancel(String result) {
		
	}
	
	/**
	 * <p>
	 * 付款成功时执行的方法
	 * </p>
	 * @param tradeNo SDK交易号码
	 * @param outTradeNo 注文号码
	 * @param result 回调内容
	 */
	public void onPaySuccess(String tradeNo, String outTradeNo, String result) {
		
	}
	
	/**
	 * <p>
	 * 付款失败时执行的方法
	 * </p>
	 * @param message 失败原因
	 * @param status 失败代码
	 * @param result 回调内容
	 */
	public void onPayFail(String message, int status, String result) {
		
	}
	
	/**
	 * <p>
	 * 付款取消时执行的方法
	 * </p>
	 * @param result 接受内容
	 */
	public void onPayCancel(String result) {
		
	}
	
	/**
	 * <p>
	 * 登出成功时执行的方法
	 * <p>当从游戏返回账号登录时，触发此系统事件</p>
	 * </p>
	 */
	public void onLogoutSuccess(String result) {
		
	}
	
	/**
	 * <p>
	 * 登出失败时执行的方法
	 * </p>
	 * @param message 失败原因
	 */
	public void onLogoutFail(String message, int status, String result) {
		
	}
	
	/**
	 * <p>
	 * 取消登出时执行的方法
	 * </p>
	 * @param result 接受内容
	 */
	public void onLogoutCancel(String result) {
		
	}
	
	/**
	 * <p>
	 * 退出成功时执行的方法
	 * </p>
	 */
	public void onExitSuccess(String result) {}
	
	/**
	 * <p>
	 * 退出失败时执行的方法
	 * </p>
	 * @param message 失败原因
	 */
	public void onExitFail(String message, int status, String result) {}
	
	/**
	 * <p>
	 * 退出取消时执行的方法
	 * </p>
	 * @param result 接受内容
	 */
	public void onExitCancel(String result) {}
}
