/*
 * Fetches one image URL into DesignConfig.cacheDir and asks views to redraw once it is available.
 * run derives a key from the URL and checks ImageCache; if the key is missing it calls
 * downloadToCache, which writes "<key>.temp" and renames it to the bare key. The temp file works
 * as a lock: a task that finds it already present only adds its view to
 * DownloadManager.waitingViews. After either branch, run takes that key's waiting list and posts
 * an invalidate to every view still alive.
 */
package com.tv.goodapps.download;

import android.view.View;

import com.tv.goodapps.cache.ImageCache;
import com.tv.goodapps.config.DesignConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class ImageFetchTask implements Runnable {
	final DownloadManager owner;
	/**
	 * Weak, so a queued task does not keep a detached view alive; a view that has been collected
	 * is skipped.
	 */
	private WeakReference viewRef;
	private String url;
	/**
	 * Starts at 5, so a download is attempted at most six times in total.
	 */
	private int retriesLeft;
	
	public ImageFetchTask(DownloadManager owner, String url, View v){
		this.owner=owner;
		retriesLeft=5;
		this.url=url;
		this.viewRef=new WeakReference(v);
	}

	
	/**
	 * createNewFile is atomic, so among tasks for the same key only one gets the temp file and
	 * downloads; the others register their view as waiting and return.
	 */
	private void downloadToCache(){
		InputStream is=null;
		FileOutputStream fos=null;
		File ownTemp=null;
		try{
			
			int dot=url.lastIndexOf(".");
			int slash = url.lastIndexOf("/");
			if(dot<0 || dot<slash)
				dot=url.length();
			String subKey=url.substring(slash+1, dot);
			
			// UrlStreams returns null on failure; the read below then throws, and the catch
			// deletes the temp file and retries.
			is=UrlStreams.openStream(url);
			
			File dataFile = new File(DesignConfig.cacheDir, subKey + ".temp");
			// False means the temp file already exists, which is how a download in progress for
			// the same key is detected.
			if(dataFile.createNewFile()){
				ownTemp=dataFile;
				fos=new FileOutputStream(dataFile);
				byte[] buffer=new byte[1024];
				int len;
				while((len=is.read(buffer))>0){
					fos.write(buffer, 0, len);
					Thread.sleep(10);
				}
				
				fos.flush();
				try{
					fos.close();
				}catch(Exception ignore){
				}
				
				File realCacheFile = new File(DesignConfig.cacheDir, subKey);
				dataFile.renameTo(realCacheFile);
			} else {
				// 已有下载进行中，登记待刷新的控件
				synchronized(DownloadManager.waitingViews){
					ArrayList viewList=(ArrayList)DownloadManager.waitingViews.get(subKey);
					if(viewList==null){
						viewList=new ArrayList();
						DownloadManager.waitingViews.put(subKey, viewList);
					}
					viewList.add(viewRef);
				}
			}
		}catch(Exception ex){
			// a failed fetch removes its temp file, so that the retry and later requests fetch again
			if(ownTemp!=null)
				ownTemp.delete();
			// Each retry sleeps one second and reruns the whole method, with a fresh stream and a
			// fresh createNewFile. This call's finally runs only after the nested attempt returns.
			if(retriesLeft>0 ){
				retriesLeft--;
				try{
					Thread.sleep(1000);
				}catch(Exception ignore){
				}
				downloadToCache();
			}
		}finally{
			try{
				if(fos!=null)
					fos.close();
			}catch(Exception ignore){
			}
			try{
				if(is!=null)
					is.close();
			}catch(Exception ignore){
			}
		}
	}
	
	@Override
	public void run() {
		// Must match the key derivation in downloadToCache so that the cache lookup, the temp file
		// and the waiting list all share one key.
		int dot=url.lastIndexOf(".");
		int slash = url.lastIndexOf("/");
		
		if(dot<0 || dot<slash)
			dot=url.length();
		String subKey=url.substring(slash+1, dot);
		try{
			View view=viewRef==null?null:(View)viewRef.get();
			// Already cached: redraw the requesting view and every waiting one without
			// downloading.
			if(ImageCache.get(subKey)!=null){
				if(view!=null)
					view.postInvalidate();
				ArrayList viewList;
				// Removing the list under the lock gives it to this task alone; the invalidates
				// happen outside the lock.
				synchronized(DownloadManager.waitingViews){
					viewList=(ArrayList)DownloadManager.waitingViews.remove(subKey);
				}
				if(viewList!=null){
					for(int i=0;i<viewList.size();i++){
						WeakReference ref1=(WeakReference)viewList.get(i);
						View v1=(View)ref1.get();
						if(v1!=null)
							v1.postInvalidate();
					}
				}
			}else{
				// This branch continues even when downloadToCache only registered this view as
				// waiting, so the waiting list is drained here in either case.
				downloadToCache();
				Thread.sleep(100);
				ImageCache.get(subKey);
				ImageCache.remove(subKey);
				if(view!=null)
					view.postInvalidate();
				ArrayList viewList;
				synchronized(DownloadManager.waitingViews){
					viewList=(ArrayList)DownloadManager.waitingViews.remove(subKey);
				}
				if(viewList!=null){
					for(int i=0;i<viewList.size();i++){
						WeakReference ref1=(WeakReference)viewList.get(i);
						View v1=(View)ref1.get();
						if(v1!=null)
							v1.postInvalidate();
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
