/*
 * Receives download events for one task and passes them to the service and the UI. Progress and
 * total size go to the package's tile on the main screen. Completion frees the task's slot, posts
 * a download count for the appId, renames the file to .apk, makes it readable, starts the install
 * and marks the tile done.
 */
package com.tv.goodapps.download.filedl.service;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.download.HttpClient;
import com.tv.goodapps.download.filedl.task.DownloadListener;
import com.tv.goodapps.util.ApkInstaller;

import java.io.File;
import java.util.HashMap;

class TaskProgressListener implements DownloadListener {
	final DownloadService service;
	final HashMap taskInfo;

	TaskProgressListener(DownloadService service, HashMap taskInfo) {
		this.service = service;
		this.taskInfo = taskInfo;
	}

	@Override
	public void onProgress(int progress){
		try{
			String packName = (String) taskInfo.get("packName");
			
			// A missing activity or screen throws here, and the error is ignored so the download
			// keeps going.
			MainActivity.getInstance().getScreen().setTileDownloaded(packName, progress);
		}catch(Exception e1){}
	}

	/**
	 * A failure is ignored here, so the task keeps its active slot.
	 */
	@Override
	public void onFailed(){
	}

	@Override
	public void onComplete(File downloadedFile){
		// The whole completion path runs only if the task was still active, so a repeated or
		// cancelled completion does nothing.
		if (service.activeTasks.remove(taskInfo)) {
			service.startNextWaiting();

			// Sent without waiting for the reply; the callback receives the result and discards
			// it.
			HttpClient.httpPost(
					"http://stats.example/apinew/downnum.php",
					"type=4&appid=" + taskInfo.get("appId"),
					new DownloadCountCallback(this));
			// Only the ".temp" part of the path is replaced, so "/cache/x.temp" becomes
			// "/cache/x.apk"; a path without it stays the same.
			File temp = new File(downloadedFile.getAbsolutePath().replace(".temp",".apk"));
			downloadedFile.renameTo(temp);  

			try {
				// Mode 644 gives read access to group and others, so the installer can read the
				// file from outside the app.
				String command = "chmod 644 " + temp.getPath();
				Runtime.getRuntime().exec(command).waitFor();
				// A short pause after chmod completes, before the install is started.
				Thread.sleep(400);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String packName = (String) taskInfo.get("packName");
			
			// The renamed .apk is installed, and the package name is passed along with it.
			ApkInstaller.install(MainActivity.getInstance(), temp, packName);
			
			try{
				MainActivity.getInstance().getScreen().onTileDone(packName);
			}catch(Exception e){}
		}
	}

	/**
	 * The total length is shown on the tile named by packName; UI errors are ignored.
	 */
	@Override
	public void onTotalSize(int length) {
		try{
			String packName = (String) taskInfo.get("packName");
			
			MainActivity.getInstance().getScreen().setTileTotal(packName, length);
		}catch(Exception e){}
		
	}

}
