/*
 * Runs a queue of APK downloads in which at most maxTasks are active at once and the rest wait.
 * Each task is a HashMap with the keys downloadurl, appId (as a String) and packName, and its
 * per-thread rows in the download log hold state 0 for active or 1 for waiting. On construction
 * the service restores both lists from the log and starts the active tasks. Each start runs
 * DownloadStarter on a new thread, which creates a FileDownloader and keeps a weak reference to it
 * in taskMap under the URL. Completion, pause, cancel and failures to start free a slot through
 * startNextWaiting. Pause, resume and cancel requests arrive through DownloadControlListener.
 */
package com.tv.goodapps.download.filedl.service;

import android.content.Context;
import android.util.Log;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.download.filedl.database.DownloadApkEntity;
import com.tv.goodapps.download.filedl.database.DownloadLogManager;
import com.tv.goodapps.download.filedl.receiver.DownloadControlListener;
import com.tv.goodapps.download.filedl.receiver.DownloadControlReceiver;
import com.tv.goodapps.download.filedl.receiver.PackageChangeReceiver;
import com.tv.goodapps.download.filedl.receiver.PackageEventListener;
import com.tv.goodapps.download.filedl.task.FileDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadService implements PackageEventListener, DownloadControlListener{
	private final String TAG = "DownloadService";
	Context context;
	/**
	 * Number of log rows written per task, also passed to FileDownloader as its thread count.
	 */
	int threadCount = 3;
	/**
	 * Upper limit checked by addTask and startNextWaiting before a task becomes active.
	 */
	private int maxTasks = 2;
	/**
	 * Package-visible so DownloadStarter and TaskProgressListener can remove finished or failed
	 * tasks.
	 */
	ArrayList activeTasks = null;
	private ArrayList waitingTasks = null;
	/**
	 * Maps a download URL to a WeakReference to its FileDownloader; every lookup handles a cleared
	 * reference by checking get() for null.
	 */
	HashMap taskMap = null;
	private DownloadLogManager logManager = null;
	private static DownloadService instance = null;
	
	/**
	 * Restores the state kept by an earlier run: rows in state 0 become active tasks and rows in
	 * state 1 go to the queue.
	 */
	public DownloadService(Context context) {
		try {
			this.context = context;
			activeTasks = new ArrayList(maxTasks);
			waitingTasks = new ArrayList();
			taskMap = new HashMap();
			
			logManager = new DownloadLogManager(context);
			
			/* Start unfinished download tasks*/
			List logs = logManager.queryWhere("state", 0);
			
			// Every restored state-0 task is added and started without checking maxTasks.
			if(logs != null && !logs.isEmpty()){
				
				Iterator it = logs.iterator();
				int appId = -1;
				while(it.hasNext()){
					DownloadApkEntity log = (DownloadApkEntity) it.next();
					
					// Only consecutive rows are merged: rows with appIds 7,7,7,9,9 give two tasks,
					// but 7,9,7 would give three.
					if(appId != log.getAppId()){//add one task per appId as it stored multiple threads log per appId
						appId = log.getAppId();
						HashMap taskInfo = new HashMap();
						taskInfo.put("downloadurl", log.getDownloadUrl());
						taskInfo.put("appId",String.valueOf(log.getAppId()) );
						taskInfo.put("packName",log.getPackName());
						activeTasks.add(taskInfo);
						startDownload(taskInfo);
					}
				}
				
			}
			
			List waitingLogs = logManager.queryWhere("state", 1);
			
			if(waitingLogs != null && !waitingLogs.isEmpty()){
				
				Iterator it = waitingLogs.iterator();
				int appId = -1;
				while(it.hasNext()){
					DownloadApkEntity log = (DownloadApkEntity) it.next();
					
					if(appId != log.getAppId()){//add one task per appId as it stored multiple threads log per appId
						appId = log.getAppId();
						HashMap taskInfo = new HashMap();
						taskInfo.put("downloadurl", log.getDownloadUrl());
						taskInfo.put("appId", String.valueOf(log.getAppId()));
						taskInfo.put("packName",log.getPackName());
						// Waiting tasks fill any slots left under maxTasks; with maxTasks 2 and
						// one restored active task, only the first waiting app starts.
						if(activeTasks.isEmpty() || activeTasks.size() < maxTasks){
							activeTasks.add(taskInfo);
							startDownload(taskInfo);
						} else{
							
							waitingTasks.add(taskInfo);
						}
					}
				}
				
			}
			
			// Receivers are registered only after both lists are built, so control events see the
			// restored tasks.
			PackageChangeReceiver.register(context, this);
			DownloadControlReceiver.register(context, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The listener carries the task map so that completion can find and remove this task from
	 * activeTasks.
	 */
	void runDownload(FileDownloader loader, HashMap taskInfo){
		loader.download(new TaskProgressListener(this, taskInfo));
	}
	
	/**
	 * With a live loader the task is cancelled and removed from the active list; otherwise it is
	 * only dropped from the waiting queue by URL.
	 */
	private void cancelTask(String downloadurl, String packName, boolean deleteLog){
		Log.d(TAG, "onCancle ==>" + downloadurl);
		if(taskMap != null && taskMap.containsKey(downloadurl)){
			WeakReference ref = (WeakReference) taskMap.get(downloadurl);
			FileDownloader loader = (FileDownloader) ref.get();
			
			if(loader != null){
				loader.cancel();
			}
			
			HashMap inTask = null;
			for(int i=0, size = activeTasks.size(); i<size; i++){
				HashMap act = (HashMap) activeTasks.get(i);
				// The active entry is matched by packName, not by URL, so packName must not be
				// null on this path.
				if(packName.equals(act.get("packName"))){
					inTask = act;
					break;
				}
			}
			
			if(inTask != null){
				activeTasks.remove(inTask);
			}
			
			taskMap.remove(downloadurl);
			
			startNextWaiting();
		} else if(waitingTasks != null){
			
			// Index-based removal deletes only the first waiting entry with this URL.
			int taskIndex = -1;
			for(int i=0, size = waitingTasks.size(); i<size; i++){
				HashMap taskInfo = (HashMap) waitingTasks.get(i);
				if(downloadurl.equals(taskInfo.get("downloadurl"))){
					taskIndex = i;
					break;
				}
			}
			if(taskIndex >= 0){
				waitingTasks.remove(taskIndex);
			}
		}
		
		// The thread rows are deleted by package name in both branches, so the download will not
		// be restored later.
		if(deleteLog){
			logManager.deleteWhere("packName", packName);
		}
	}
	
	/**
	 * Each start gets its own thread, so FileDownloader is built off the caller's thread.
	 */
	private void startDownload(final HashMap taskInfo){
		new Thread(new DownloadStarter(this, taskInfo)).start();
	}
	
	/**
	 * Duplicates are found by HashMap equality, so a map holding the same url, appId and packName
	 * as a queued task is ignored.
	 */
	private synchronized void addTask(HashMap taskInfo, boolean noInstall){		
		if(taskInfo == null || activeTasks.contains(taskInfo) || waitingTasks.contains(taskInfo)){
			return;
		}
		
		String downloadpath = (String) taskInfo.get("downloadurl");
		// appId is kept as a String in the task map and parsed back to an int for the log rows.
		int appId = Integer.parseInt((String) taskInfo.get("appId"));
		String packName = (String) taskInfo.get("packName");
		
		// Below the limit the task starts at once with state-0 rows; otherwise it is queued with
		// state-1 rows.
		if(activeTasks.size() < maxTasks){			
			if(!activeTasks.contains(taskInfo)){
				activeTasks.add(taskInfo);
				logManager.insertThreadRecords(downloadpath, appId, packName, threadCount, noInstall);
				startDownload(taskInfo);					
			}
		} else {
			if(!activeTasks.contains(taskInfo) && !waitingTasks.contains(taskInfo)){
				waitingTasks.add(taskInfo);
				logManager.insertWaitingRecords(downloadpath, appId, packName, threadCount, noInstall);
			} 
		}		
	}
	
	/**
	 * The service is created lazily with the MainActivity instance as its context.
	 */
	public static DownloadService getInstance(){
		if(instance == null){
			instance = new DownloadService(MainActivity.getInstance());
		}
		return instance;
	}
	
	/**
	 * Clears and nulls the lists and the singleton, so the next getInstance builds a new service
	 * that restores itself from the log.
	 */
	public void release(){
		activeTasks.clear();
		activeTasks = null;
		waitingTasks.clear();
		waitingTasks = null;
		taskMap.clear();
		taskMap = null;
		PackageChangeReceiver.unregister(context);
		DownloadControlReceiver.unregister(context);
		instance = null;
	}

	/**
	 * Acts only while the loader is still reachable; it leaves the log state unchanged and hands
	 * the freed slot to the next waiting task.
	 */
	@Override
	public synchronized void onPause(String downloadurl) {
		if(taskMap != null && taskMap.containsKey(downloadurl)){
			WeakReference ref = (WeakReference) taskMap.get(downloadurl);
			FileDownloader loader = (FileDownloader) ref.get();
			
			if(loader != null){
				loader.pause();
				activeTasks.remove(loader.getParams());
				startNextWaiting();
			}
		}
	}


	/**
	 * State 0 resumes the live loader and marks it active again; state 1 queues it and marks its
	 * rows as waiting. Any other state changes nothing.
	 */
	@Override
	public void onResume(String downloadurl,  int state) {
		if(taskMap != null && taskMap.containsKey(downloadurl)){
			WeakReference ref = (WeakReference) taskMap.get(downloadurl);
			FileDownloader loader = (FileDownloader) ref.get();
			
			if(loader != null){
				if(state == 0){
					loader.resume(state);
					if(!activeTasks.contains(loader.getParams())){					
						activeTasks.add(loader.getParams());
					}
				} else if(state == 1){
					
					// The loader is not paused here; it is only appended to the waiting queue and
					// its rows set to state 1.
					waitingTasks.add(loader.getParams());
					logManager.updateStateByAppId(Integer.parseInt((String) loader.getParams().get("appId")), state);
				} 
				// Returning here keeps a live loader from also being rebuilt from the log below.
				return;
			} 
		}

		// no live downloader for this url: rebuild the task from the stored log
		List logs = logManager.queryWhere("downloadUrl", downloadurl);
		// Only the first log row is read, because every thread row of a download holds the same
		// url, appId and packName.
		HashMap taskInfo = new HashMap();

		if(logs != null && !logs.isEmpty()){
			DownloadApkEntity log = (DownloadApkEntity) logs.get(0);
			taskInfo.put("downloadurl", log.getDownloadUrl());
			taskInfo.put("appId",String.valueOf(log.getAppId()) );
			taskInfo.put("packName", log.getPackName());
			// A rebuilt task is started or queued without checking maxTasks.
			if(state == 0){
				activeTasks.add(taskInfo);
				logManager.updateStateByAppId(log.getAppId(), state); 
				startDownload(taskInfo);		
			} else if(state == 1){
				waitingTasks.add(taskInfo);
				logManager.updateStateByAppId(log.getAppId(), state);
			} 
		}
	}


	/**
	 * 
	 * Add a new download task unless the package already has a download log
	 * 
	 * @param packName Package name of the app
	 * @param appId App id
	 * @param downloadurl Download URL
	 * @param noInstall Stored with the download log
	 */
	public void addDownload(final String packName, final int appId, final String downloadurl, final boolean noInstall){
		// Any exception from the query or from addTask is printed and swallowed, so the caller
		// gets no error.
		try{
			if(packName != null){
				List threadLogs = logManager.queryWhere("packName",packName);
				// A package that already has log rows, running, waiting or unfinished, is not
				// added a second time.
				if(threadLogs == null || threadLogs.isEmpty()){	
					HashMap taskInfo = new HashMap();
					taskInfo.put("downloadurl", downloadurl);
					taskInfo.put("appId", String.valueOf(appId));
					taskInfo.put("packName", packName);
			
					addTask(taskInfo,noInstall);
				}
			}			
		} catch(Exception e){e.printStackTrace();}
		
	}

	
	/**
	 * Moves the oldest waiting task into a free slot, so the queue is served first in, first out.
	 */
	protected synchronized void startNextWaiting(){		
		if(waitingTasks == null || waitingTasks.isEmpty())
			return;
		
		// With maxTasks 2, one active task and waiting [A, B], A becomes active and B keeps
		// waiting.
		if(activeTasks.size() < maxTasks){
			
			HashMap nextTask = (HashMap) waitingTasks.get(0);
			activeTasks.add(nextTask);
			
			// The rows are marked running before the download starts, so a restart restores this
			// task as active.
			logManager.updateStateByAppId(Integer.parseInt((String) nextTask.get("appId")), 0); 
			
			waitingTasks.remove(0);
			String key = (String) nextTask.get("downloadurl");
			
			// If a paused loader for this URL is still reachable, it is resumed instead of
			// starting a second download.
			if(taskMap != null && !taskMap.isEmpty() && taskMap.containsKey(key)){
				WeakReference ref = (WeakReference) taskMap.get(key);
				FileDownloader loader = (FileDownloader) ref.get();
				
				if(loader != null){
					loader.resume(0);
					return;
				} 
			} 
			startDownload(nextTask);
		} 
	}


	/**
	 * User cancellation also removes the stored thread rows.
	 */
	@Override
	public synchronized void onCancel(String downloadurl, String packName) {
		cancelTask(downloadurl, packName, true);
	}
	
	
}
