/*
 * Background runnable for silent installs. It enables adb through a system property, connects adb
 * to the local device and runs "pm install -r" on the APK through an adb shell.
 * ApkInstaller.installSilently starts it on a new thread, and failures are only logged.
 */
package com.tv.goodapps.util;

import android.content.Context;

import java.io.File;

final class AdbInstallTask implements Runnable {
	private static Object lock=new Object();
	public Context context;
	public File apkFile;
	public String packageName;
	
	public AdbInstallTask(Context context, File apkFile, String packageName){
		this.context=context;
		this.apkFile=apkFile;
		this.packageName=packageName;
	}
	
	@Override
	public void run() {
		try{
			Runtime runtime=Runtime.getRuntime();
			Process process;
			// Each command is waited for in turn, so the connect happens only after the property
			// is set, and the install only after the connect.
			process = runtime.exec("setprop persist.service.adb.enable 1");
			process.waitFor();
			process = runtime.exec("adb connect 127.0.0.1");//connect
			process.waitFor();
			// Passed as an array, so no shell splits the arguments locally. The path is
			// single-quoted because "adb shell" joins the arguments into one command line on the
			// device, and "-r" replaces an existing install.
			String[] target={"adb", "-s", "127.0.0.1:5555", "shell", "pm", "install", "-r", shellQuote(apkFile.getAbsolutePath())};
			process = runtime.exec(target);
			process.waitFor();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}
	
	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen). For example, it's.apk becomes 'it'\''s.apk'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}
}
