/*
 * Single-method callback through which HttpGetTask and HttpPostTask deliver the response text, or
 * null on failure.
 */
package com.tv.goodapps.download;

public interface DownloadCallback {
	
	public void onResult(Object result);

}
