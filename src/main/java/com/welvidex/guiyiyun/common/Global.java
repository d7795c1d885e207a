package com.welvidex.guiyiyun.common;

/**
 * 全局静态变量
 *
 */
public class Global {
	
	/**
	 * 兼容版本
	 */
	public static String compatibleVersion;

    /**
     * 本地版本
     */
    public static String localVersion;

    /**
     * 缓存下来的服务器最新版本
     */
    public static String serverVersion;

}
