/*
 * Package queries and app launching through MainActivity's PackageManager. isInstalled probes for
 * an application's info, safeFileName takes the last path segment of a download URL, and launchApp
 * starts an app from its launcher intent or falls back to a HOME-category activity in that
 * package. All methods except safeFileName need MainActivity.getInstance() to return a live
 * activity.
 */
package com.tv.goodapps.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tv.goodapps.MainActivity;

import java.util.List;
import java.util.UUID;

public class AppLauncher {

	/**
	 * 判断应用是否安装
	 */
	public static boolean isInstalled(String packageName) {
		// Null or empty names return false without a lookup; any lookup failure, such as an
		// unknown package, also yields false.
		boolean exists = false;
		try {
			if (null != packageName && !"".equals(packageName)) {
				// GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept
				// their data.
				MainActivity.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				exists = true;
			}
		} catch (Exception e) {
		}
		return exists;
	}

	/**
	 * 对Url下载地址进行解析，返回单纯的文件名
	 */
	public static String safeFileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (null == name || "".equals(name.trim())) {
			return UUID.randomUUID() + ".apk";
		}
		return name;
	}

	public static void launchApp(String packageName){
		Intent intent = MainActivity.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
		
		// Apps without a launcher entry fall through to the HOME-category search below.
		if (intent != null) {
			MainActivity.getInstance().startActivity(intent);
		} else {
			PackageInfo pi = null;
			try {
				// On failure pi stays null and nothing is launched.
				pi = MainActivity.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pi != null) {
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				// Looks for an activity in the package that declares the HOME category and starts
				// the first match by its explicit component.
				resolveIntent.addCategory(Intent.CATEGORY_HOME);
				resolveIntent.setPackage(pi.packageName);
				
				List<ResolveInfo> apps = MainActivity.getInstance().getPackageManager().queryIntentActivities(resolveIntent, 0);
				
				// With no match, nothing is launched and nothing is reported.
				if (apps.size() > 0) {
					ResolveInfo ri = apps.iterator().next();
					if (ri != null) {
						String activityPackage = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						
						Intent intent2 = new Intent(Intent.ACTION_MAIN);
						intent2.addCategory(Intent.CATEGORY_HOME);
						
						ComponentName cn = new ComponentName(activityPackage, className);
						
						intent2.setComponent(cn);
						MainActivity.getInstance().startActivity(intent2);
					}
				}
			}
		}
	}
}
