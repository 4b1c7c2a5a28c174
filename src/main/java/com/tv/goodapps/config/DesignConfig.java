/*
 * Process-wide mutable settings held in static fields: the 1920x1080 design canvas that
 * DisplayUtil scales against, the directory ImageFetchTask caches into, and the flags ApkInstaller
 * checks to choose silent adb work over the system screens.
 */
package com.tv.goodapps.config;

public class DesignConfig {
	public static boolean ready;
	public static boolean busy;
	public static String cacheDir;
	
	// 设计稿的画布大小
	public static int designWidth = 1920;
	public static int designHeight = 1080;
	
	// silentMode，为true时使用Adb静默安装和卸载
	public static boolean silentMode = false;
	
	// 两者都为true时使用Adb静默安装和卸载
	public static boolean adbReady=false;
	public static boolean adbAuthorized=false;
	
	public static boolean baseline;
	public static boolean blive;
	
}
