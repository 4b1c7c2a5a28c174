/*
 * Callbacks for pause, resume and cancel requests on a download identified by key.
 */
package com.tv.goodapps.download.filedl.receiver;

public interface DownloadControlListener {

    void onResume(String key, int state);

    void onPause(String key);

    void onCancel(String key, String packName);

}
