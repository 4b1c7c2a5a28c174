/*
 * Runnable posted to the UI thread when a block write fails; it shows a fixed toast saying storage
 * space is short.
 */
package com.tv.goodapps.download.filedl.task;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.util.Toaster;

class BlockErrorNotifier implements Runnable {
    final DownloadThread owner;

    BlockErrorNotifier(DownloadThread owner){
        this.owner = owner;
    }

    public void run() {
        Toaster.showToast(MainActivity.getInstance(), "空间不足，请清理后再试");
    }

}
