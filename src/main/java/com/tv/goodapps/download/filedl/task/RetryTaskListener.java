/*
 * Wraps the caller's listener for threads that FileDownloader restarts after a block fails, with
 * the same handling as the first-run wrapper. Each progress delta is added to completedSize under
 * the downloader's lock and forwarded as a total. Reaching fileSize reports the temp file and
 * stores state 2, or removes the task's rows after a cancel. Failures are forwarded unchanged.
 */
package com.tv.goodapps.download.filedl.task;

import java.io.File;

class RetryTaskListener implements DownloadListener {

    final FileDownloader downloader;
    final DownloadListener listener;

    RetryTaskListener(FileDownloader downloader, DownloadListener listener) {
        this.downloader = downloader;
        this.listener = listener;
    }

    public void onTotalSize(int size) {
    }

    @Override
    public void onFailed() {
        this.listener.onFailed();
    }

    public void onProgress(int progress) {
        synchronized (this.downloader.lock) {
            this.downloader.completedSize += progress;
            this.listener.onProgress(this.downloader.completedSize);
            if (this.downloader.completedSize >= this.downloader.fileSize) {
                this.listener.onComplete(this.downloader.tempFile);
                if (!this.downloader.cancelled) {
                    this.downloader.database.updateStateByAppId(this.downloader.appId, 2);
                } else {
                    this.downloader.database.deleteWhere("appId", this.downloader.appId);
                }
            }
        }
    }

    public void onComplete(File file) {
    }
}
