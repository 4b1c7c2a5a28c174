/*
 * Checks that external storage is writable by making sure a DCIM directory exists there, then
 * creating and deleting a ".probe" file in it.
 */
package com.tv.goodapps.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageChecker {
	/**
	 * 检测dcim外部存储是否可用
	 */
	public static boolean isStorageWritable(){
		String baseStoragePath=Environment.getExternalStorageDirectory().toString();
		File dcim=null;
		File sdDir = new File(baseStoragePath+"/DCIM");
		// Creates DCIM if it is missing; returns false when it is neither an existing directory
		// nor creatable.
		if(sdDir.isDirectory()||sdDir.mkdirs()) {
			dcim=sdDir;
		} else {
			return false;
		}
		
		File fd=new File(dcim, ".probe");
		
		try {
			// A leftover probe is removed first, so createNewFile shows whether this call can
			// create a file rather than whether one already existed.
			if(fd.exists()){
				fd.delete();
			}
			if(fd.createNewFile()){
				fd.delete();
				return true;	
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}

	}
}
