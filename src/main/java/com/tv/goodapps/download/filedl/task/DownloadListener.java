/*
 * Callbacks for a download's total size, progress, finished file and failure.
 */
package com.tv.goodapps.download.filedl.task;

import java.io.File;

/**
 * 功能描述: 下载进度接口
 */
public interface DownloadListener {
    void onTotalSize(int size);

    void onProgress(int progress);

    void onComplete(File file);

    void onFailed();
}
