/*
 * Same rule as AppLauncher.safeFileName: returns the text after the last '/', or a random UUID
 * plus ".apk" when that text is blank.
 */
package com.tv.goodapps.util;

import java.util.UUID;

public class FileNames {

	/**
	 * 对Url进行解析，得到文件名
	 */
	public static String extractFileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name == null || "".equals(name.trim())) {
			return UUID.randomUUID() + ".apk";
		}
		return name;
	}
}
