/*
 * Downloads one block of a file over HTTP with a Range request and writes it at the block's offset
 * in a shared temp file. Blocks are numbered from 1, and each resumes from downloadedBytes, the
 * count already on disk. While reading, the thread pushes batched byte counts to its
 * FileDownloader, which sums them and saves per-block progress; it passes the same deltas to its
 * listener. pause parks the thread between writes until resumeDownload or stopDownload is called.
 * A failure sets downloadedBytes to -1 so the downloader can start the block again.
 */
package com.tv.goodapps.download.filedl.task;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.config.DesignConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private int blockIndex = -1;
    private DownloadListener listener;
    private URL url;
    private int blockSize;
    private File file;
    private FileDownloader downloader;
    private int downloadedBytes;
    private volatile boolean stopped = false;
    private volatile boolean paused = false;
    private final Object pauseLock = new Object();

    public DownloadThread(FileDownloader downloader, URL url, File file, int blockSize, int downloadedBytes, int block,
            DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.downloader = downloader;
        this.blockIndex = block;
        this.downloadedBytes = downloadedBytes;
        this.listener = listener;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stopDownload() {
        // Clearing paused and waking the lock first lets a thread parked in run get back to the
        // stopped check instead of waiting forever.
        if (paused) {
            paused = false;
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }
        stopped = true;
    }

    public void pause() {
        paused = true;
    }

    public void resumeDownload() {
        paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * Returns -1 after a failure; otherwise returns the block's bytes written so far.
     */
    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void run() {
        if (downloadedBytes < blockSize) {
            // set while the temp file is opened or written, so that only those failures tell of storage
            boolean writing = false;
            try {
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(5 * 1000);
                http.setRequestMethod("GET");
                // Example: blockSize 334 and block 2 with 100 bytes done give start 434 and end
                // 667. The last block's end may pass the file's last byte, and the server then
                // serves up to the end of the file.
                int start = blockSize * (blockIndex - 1) + downloadedBytes;
                int end = blockSize * blockIndex - 1;

                http.setRequestProperty("Range", "bytes=" + start + "-" + end);
                http.setRequestProperty("Connection", "Keep-Alive");

                InputStream inStream = http.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                writing = true;
                RandomAccessFile threadfile = new RandomAccessFile(this.file, "rw");
                if (!DesignConfig.baseline || !DesignConfig.blive) {
                    file.setReadable(true, false);
                }
                threadfile.seek(start);
                writing = false;

                int offset = 0;
                int uiOffset = 0;
                int scan = 0;
                while (!stopped && (offset = inStream.read(buffer)) != -1) {
                    writing = true;
                    threadfile.write(buffer, 0, offset);
                    writing = false;
                    downloadedBytes += offset;
                    // notify download progress listener
                    uiOffset += offset;
                    // scan starts at 0, so the first read is reported at once, then roughly every
                    // 20th read and when the block fills. onProgress gets the bytes read since the
                    // last report, not a running total.
                    if ((scan % 20) == 0 || downloadedBytes == blockSize) {
                        downloader.addDownloaded(uiOffset);
                        downloader.saveBlockProgress(blockIndex, downloadedBytes);
                        this.listener.onProgress(uiOffset);
                        uiOffset = 0;
                        scan = 0;
                    }
                    scan++;
                    if (paused) {
                        synchronized (pauseLock) {
                            while (paused) {
                                pauseLock.wait();
                            }
                        }
                    }
                }
                // Flushes the bytes read since the last report, which may be zero.
                downloader.addDownloaded(uiOffset);
                downloader.saveBlockProgress(blockIndex, downloadedBytes);
                this.listener.onProgress(uiOffset);
                try {
                    threadfile.close();
                    inStream.close();
                } catch (Exception e) {
                }
                // stopped also marks a normal finish, which the downloader's monitor loop reads as
                // this block being done.
                stopped = true;
            } catch (IOException e) {
                e.printStackTrace();
                // -1 marks the block as failed, for FileDownloader to start it again
                downloadedBytes = -1;
                this.listener.onFailed();
                if (writing) {
                    MainActivity.getInstance().runOnUiThread(new BlockErrorNotifier(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
                downloadedBytes = -1;
                this.listener.onFailed();
            }
        }
    }
}
