/*
 * Runs on its own thread to create the FileDownloader for one task, register it with the service
 * and start the download. If creating or starting it throws, the task gives up its active slot so
 * the next waiting task can start.
 */
package com.tv.goodapps.download.filedl.service;

import com.tv.goodapps.config.DesignConfig;
import com.tv.goodapps.download.filedl.task.FileDownloader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class DownloadStarter implements Runnable{
	final DownloadService service;
	final HashMap taskInfo;

	DownloadStarter(DownloadService service, HashMap taskInfo) {
		this.service = service;
		this.taskInfo = taskInfo;
	}

	@Override
	public void run(){
		try {
			FileDownloader loader = new FileDownloader(service.context, DesignConfig.cacheDir, 
					service.threadCount, taskInfo);

			// The loader is registered before downloading so pause, resume and cancel can find it
			// by URL while the download runs.
			service.taskMap.put(taskInfo.get("downloadurl"), new WeakReference(loader));

			service.runDownload(loader, taskInfo);

		} catch (Exception e) {
			e.printStackTrace();
			// the download could not be fetched: its place goes to the next waiting one
			if (service.activeTasks != null && service.activeTasks.remove(taskInfo)) {
				service.startNextWaiting();
			}
		}
	}
}
