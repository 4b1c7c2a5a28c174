/*
 * Receives the reply of the download-count post made when a download completes, and discards it.
 */
package com.tv.goodapps.download.filedl.service;

import com.tv.goodapps.download.DownloadCallback;

class DownloadCountCallback implements DownloadCallback {
	final TaskProgressListener listener;

	DownloadCountCallback(TaskProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(Object result) {}

}
