/*
 * Installs and uninstalls apps by one of two routes chosen from DesignConfig. Silent adb commands
 * are used when silentMode is set or when adb is both ready and authorized; otherwise the system
 * installer or uninstall screen opens through an Intent. Silent work runs on new threads and
 * reports no result.
 */
package com.tv.goodapps.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.config.DesignConfig;

import java.io.File;

public class ApkInstaller {
	
	public static void install(Context context, File apkFile, String packageName) {
		// A missing file returns quietly, with no toast or callback.
		if (!apkFile.exists()){
			return;
		}
		// 使用adb静默安装
		if(DesignConfig.silentMode || DesignConfig.adbReady && DesignConfig.adbAuthorized){
			installSilently(context, apkFile, packageName);
			return;
		}
		
		// 使用系统安装界面
		openInstaller(context, apkFile, packageName);
	}
	
	
	//卸载应用,并进行根据情况显示toast
	public static void uninstall(final String packageName){
		if(DesignConfig.silentMode || DesignConfig.adbReady && DesignConfig.adbAuthorized){
			// The toast is shown before the uninstall thread starts, so it appears whatever the
			// outcome.
			Toaster.showToast(MainActivity.getInstance(), "\u6b63\u5728\u5378\u8f7d\uff0c\u8bf7\u7a0d\u5019");
			// adb runs off the UI thread, as installSilently does
			new Thread(new Runnable() {
				public void run() {
					uninstallSilently(packageName);
				}
			}).start();
			return;
		}
		
		Uri uri=Uri.parse("package:"+packageName);
		Intent uninstallIntent=new Intent();
		uninstallIntent.setAction(Intent.ACTION_DELETE);
		uninstallIntent.setData(uri);
		// The result returns to MainActivity with request code 0 when the uninstall screen closes.
		MainActivity.getInstance().startActivityForResult(uninstallIntent, 0);
	}
	
	public static void openInstaller(Context context, File apkFile, String packageName) {
		 Intent intent = new Intent(Intent.ACTION_VIEW);  
         Uri data = Uri.fromFile(apkFile);  
         // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
         intent.setDataAndType(data, "application/vnd.android.package-archive");  
         context.startActivity(intent);
	}
	
	
	//使用adb卸载
	public static void uninstallSilently(String packageName){
		// Names that fail the pattern return without running anything, which keeps arbitrary text
		// out of the adb argument list.
		if(!isPackageName(packageName)){
			return;
		}
		// Same sequence as AdbInstallTask: enable adb, connect, then run the command, waiting for
		// each in turn.
		String[] target={"adb", "-s", "127.0.0.1:5555", "uninstall", packageName};
		try{
			Runtime runtime=Runtime.getRuntime();
			Process process;
			process = runtime.exec("setprop persist.service.adb.enable 1");
			process.waitFor();
			process = runtime.exec("adb connect 127.0.0.1");//connect
			process.waitFor();
			Runtime.getRuntime().exec(target).waitFor();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private static boolean isPackageName(String packageName){
		// Needs at least two dot-separated segments, each starting with a letter:
		// "com.example.app" passes, while "app", "com..x" and "1com.x" fail.
		return packageName != null
				&& packageName.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
	}
	
	/**
	 * Returns at once; the install runs on its own thread.
	 */
	public static void installSilently(Context context, File apkFile, String packageName){
		new Thread(new AdbInstallTask(context, apkFile, packageName)).start();
	}
}
