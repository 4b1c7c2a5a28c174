/*
 * Splits one HTTP download into a fixed number of equal blocks, each fetched by its own
 * DownloadThread into a preallocated temp file. Per-block byte counts are kept in a database so a
 * later run can continue. The constructor learns the file size from the server and loads saved
 * block progress. download then starts threads for unfinished blocks and holds its caller in a
 * once-a-second loop that restarts failed blocks until every thread stops or cancel is called.
 * Threads report back through addDownloaded and saveBlockProgress, while the task listeners add to
 * completedSize under lock and decide when the download is complete. pause, resume and cancel act
 * on the running threads from other threads.
 */
package com.tv.goodapps.download.filedl.task;

import android.content.Context;

import com.tv.goodapps.download.filedl.database.DownloadLogManager;
import com.tv.goodapps.util.FileNames;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Multithread File Downloader
 */
public class FileDownloader {

    private String downloadUrl;
    private String tempFileName;
    private String packageName;
    private int blockSize;
    private DownloadThread[] threads;
    private Context context;
    int appId;
    /**
     * Bytes counted through addDownloaded, plus saved progress loaded in the constructor. download
     * returns it, and pause and resume compare it with fileSize.
     */
    private int downloadedSize = 0;
    /**
     * Running total shown to the listener. download seeds it from saved block counts and the task
     * listeners raise it; guarded by lock.
     */
    int completedSize = 0;
    int fileSize = 0;
    private HashMap taskParams;
    /**
     * Maps block number, counting from 1, to the bytes written for that block; many threads write
     * to it, hence the concurrent map.
     */
    private Map blockProgress = new ConcurrentHashMap();
    boolean cancelled = false;
    private boolean paused = false;

    File tempFile;
    DownloadLogManager database;
    final Object lock = new Object();

    public FileDownloader(Context context, String saveDir, int numBlocks, HashMap params) {
        try {
            this.context = context;
            this.taskParams = params;
            this.downloadUrl = (String) params.get("downloadurl");
            // appId must parse as an int; otherwise the constructor throws RuntimeException.
            this.appId = Integer.parseInt((String) params.get("appId"));
            this.packageName = (String) params.get("packName");
            this.tempFileName = FileNames.extractFileName(this.downloadUrl).replace(".apk", ".temp");
            database = new DownloadLogManager(context);

            URL url = new URL(this.downloadUrl);

            try {
                File fileSaveDir = new File(saveDir);
                if (!fileSaveDir.exists())
                    fileSaveDir.mkdirs();
            } catch (Exception e) {
                return;
            }
            this.threads = new DownloadThread[numBlocks];

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");

            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", this.downloadUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                this.fileSize = conn.getContentLength();
            } else {
                throw new RuntimeException("server no response");
            }

            if (this.fileSize <= 0) throw new RuntimeException("Unkown file size ");

            this.tempFile = new File(saveDir, this.tempFileName);
            Map logSaved = database.getThreadLengths("downloadUrl", this.downloadUrl);

            if (logSaved.size() > 0) {
                for (Iterator iterator = logSaved.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    blockProgress.put(entry.getKey(), entry.getValue());
                }
            }

            // Saved counts are summed only when there is one per block; otherwise download resets
            // them all to 0.
            if (blockProgress.size() == this.threads.length) {
                for (int i = 0; i < this.threads.length; i++) {
                    this.downloadedSize += ((Integer) blockProgress.get(i + 1)).intValue();
                }
            }

            // Ceiling division: fileSize 1000 over 3 blocks gives blockSize 334, so the blocks
            // cover bytes 0-333, 334-667 and 668-999.
            this.blockSize = (this.fileSize % this.threads.length) == 0 ? this.fileSize / this.threads.length : this.fileSize / this.threads.length + 1;
            database.updateThreadProgress(blockProgress, this.downloadUrl, this.fileSize, this.appId, this.packageName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int download(final DownloadListener listener) {
        try {
            // Setting the full length up front lets each thread seek to its own offset in the
            // file.
            RandomAccessFile randomFile = new RandomAccessFile(this.tempFile, "rw");

            if (this.fileSize > 0)
                randomFile.setLength(this.fileSize);
            randomFile.close();
            if (listener != null) {
                listener.onTotalSize(this.fileSize);
            }

            URL url = new URL(this.downloadUrl);
            if (blockProgress.size() != threads.length) {
                blockProgress.clear();
                for (int i = 0; i < threads.length; i++)
                    blockProgress.put(i + 1, 0);
            }

            for (int i = 0; i < threads.length; i++) {
                int downloadedLength = ((Integer) blockProgress.get(i + 1)).intValue();
                synchronized (lock) {
                    this.completedSize += downloadedLength;
                }
                // A full block, or a file already counted complete, gets no thread; a null slot is
                // treated as done by the loop below.
                if ((downloadedLength >= this.blockSize) || (this.downloadedSize >= this.fileSize)) {
                    threads[i] = null;
                } else {
                    threads[i] = new DownloadThread(this, url, this.tempFile, this.blockSize, downloadedLength, i + 1, new InitialTaskListener(this, listener));
                    threads[i].start();
                }
            }

            // If every block was already on disk, completion is reported here, because no thread
            // will report it.
            if (listener != null) {
                listener.onProgress(this.completedSize);
                if (this.completedSize >= this.fileSize)
                    listener.onComplete(this.tempFile);
            }

            this.database.updateThreadProgress(this.blockProgress, this.downloadUrl, this.fileSize, this.appId,
                    this.packageName);
            boolean notFinished = true;
            // Runs on the caller's thread. While paused it only sleeps, so failed blocks are not
            // restarted until resume.
            while ((notFinished) && (!this.cancelled)) {
                if (paused) {
                    Thread.sleep(1000);
                    continue;
                }

                Thread.sleep(1000);

                notFinished = false;
                for (int i = 0; i < this.threads.length; i++) {

                    // A slot keeps the loop going while its thread exists and has not stopped. A
                    // failed thread never sets stopped, so it keeps the loop alive until it is
                    // replaced.
                    notFinished = (threads[i] != null) && (!threads[i].isStopped()) ? true : notFinished;

                    // blocks that were already complete have no thread; a failed one (-1) is started again
                    if (threads[i] == null || threads[i].getDownloadedBytes() >= 0) {
                        continue;
                    }

                    // The retry resumes from the last saved count for the block, not from zero.
                    threads[i] = new DownloadThread(this, url, this.tempFile, this.blockSize,
                            ((Integer) this.blockProgress.get(i + 1)).intValue(), i + 1, new RetryTaskListener(this,
                            listener));
                    threads[i].start();
                }

                if (!notFinished) {
                    break;
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this.downloadedSize;
    }

    /**
     * Running threads are told to stop and dropped, then the temp file and the appId's progress
     * rows are deleted. The monitor loop in download sees cancelled and returns.
     */
    public void cancel() {
        this.cancelled = true;
        for (int i = 0; i < this.threads.length; i++) {
            if (threads[i] != null && !threads[i].isStopped()) {
                threads[i].stopDownload();
                threads[i] = null;
            }
        }
        if (this.tempFile != null && this.tempFile.exists()) {
            this.tempFile.delete();
        }
        database.deleteWhere("appId", this.appId);
    }

    /**
     * Synchronized on this, like saveBlockProgress, so concurrent block threads do not lose
     * increments.
     */
    protected synchronized void addDownloaded(int increment) {
        this.downloadedSize += increment;
    }

    protected synchronized void saveBlockProgress(int block, int downloadedBytes) {
        this.blockProgress.put(block, downloadedBytes);
        database.updateThreadLengths("appId", this.appId, blockProgress);
    }

    public void pause() {
        // When the byte count already equals fileSize, pause and resume only write state 2, the
        // value the task listeners store on completion.
        if (downloadedSize == fileSize) {
            database.updateStateByAppId(appId, 2);
        } else {
            paused = true;
            for (int i = 0; i < this.threads.length; i++) {
                if (threads[i] != null && !threads[i].isStopped()) {
                    threads[i].pause();
                }
            }
            database.updateStateByAppId(appId, 3);
        }
    }

    public void resume(int resumeState) {
        if (downloadedSize == fileSize) {
            database.updateStateByAppId(appId, 2);
        } else {
            paused = false;
            for (int i = 0; i < this.threads.length; i++) {
                if (threads[i] != null && !threads[i].isStopped()) {
                    threads[i].resumeDownload();
                }
            }
            database.updateStateByAppId(appId, resumeState);
        }
    }

    public HashMap getParams() {
        return this.taskParams;
    }

}
