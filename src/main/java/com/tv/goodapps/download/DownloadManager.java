/*
 * Lazily created singleton that runs image downloads on a fixed pool of three threads, wrapping
 * each request in an ImageFetchTask. Its static waitingViews map is shared with those tasks, so
 * views asking for an image already being fetched can be redrawn once it lands.
 */
package com.tv.goodapps.download;

import android.view.View;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
	private static DownloadManager instance;
	
	private BlockingQueue taskQueue;
	private ThreadPoolExecutor executor;
	
	/**
	 * Maps an image key to a list of weak view references waiting for that image; ImageFetchTask
	 * synchronizes on the map for every access.
	 */
	static HashMap waitingViews;
	
	private DownloadManager() {
		waitingViews=new HashMap();
		taskQueue = new ArrayBlockingQueue(1000);
		// Core and maximum size are both 3 with a 1000-slot queue; when the queue is full,
		// DiscardOldestPolicy drops the longest-waiting request to admit the new one.
		executor = new ThreadPoolExecutor(3, 3, 120 * 1000, TimeUnit.MILLISECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
	}
	
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void loadImage(String url, View v) {
		try {
			executor.execute(new ImageFetchTask(this, url, v));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
}
