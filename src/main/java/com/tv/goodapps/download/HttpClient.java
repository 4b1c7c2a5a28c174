/*
 * Fire-and-forget HTTP helpers: each call starts a new thread running one request task, so the
 * callback runs on that worker thread, not on the caller's.
 */
package com.tv.goodapps.download;

public class HttpClient {
	public static void httpGet(final String url, final DownloadCallback callback){
		new Thread(new HttpGetTask(url, callback)).start();
		
	}

	public static void httpPost(final String url, final String body, final DownloadCallback callback){
		new Thread(new HttpPostTask(url, body, callback)).start();
		
	}

}
