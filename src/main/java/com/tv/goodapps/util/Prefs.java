/*
 * Reads and writes string settings in the private SharedPreferences file "set". getSetting returns
 * null for a missing key, and putSetting uses commit, so the value is written to disk before the
 * method returns.
 */
package com.tv.goodapps.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	public static String getSetting(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences("set", Context.MODE_PRIVATE);
		if(sp!=null){
			return sp.getString(key, null);
		}
		return null;
	}

	public static void putSetting(Context context, String key, String value){
		SharedPreferences.Editor editor = context.getSharedPreferences("set", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

}
