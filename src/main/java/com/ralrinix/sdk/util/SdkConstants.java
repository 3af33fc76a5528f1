/*
 * Shared SDK constants. SDK_UUID is generated once when the class loads, so it stays fixed within
 * a process but differs on each launch.
 */
package com.ralrinix.sdk.util;

public class SdkConstants {

    public static final String SDK_VERSION = "1.0";
    public static final String SDK_FOLDER = "/LLXDGAME_SDK";
    public static final String SDK_CONF_PATH = "LLXD_SDK.conf";
    public static final String SDK_UUID = SdkUtils.getCustomUUID();

    public static boolean SDK_INST_EQUALS_LOCAL = true;

    public static final String SDK_TEXT_STARTING = "正在启动...";
    public static final String SDK_REMOTE_URL = "https://sdk.example/html5/index.html?game_id=30001&site_id=2&ad_id=0";
}
