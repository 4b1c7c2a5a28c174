package com.tv.goodapps.download;

public class HttpClient {
	public static void httpGet(final String url, final DownloadCallback callback){
		Runnable task=new HttpGetTask(url, callback);
		Thread t=new Thread(task);
		t.start();
		
	}

	public static void httpPost(final String url, final String body, final DownloadCallback callback){
		Runnable task=new HttpPostTask(url, body, callback);
		Thread t=new Thread(task);
		t.start();
		
	}

}
