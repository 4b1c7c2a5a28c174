/*
 * Turns download-control broadcasts into calls on a DownloadControlListener. A static map holds at
 * most one receiver per Context, so register must be paired with unregister on the same Context,
 * and a second register on that Context keeps the first listener. onReceive reads the task key and
 * package name extras and picks the listener method by action.
 */
package com.tv.goodapps.download.filedl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class DownloadControlReceiver extends BroadcastReceiver {
    private static Map receivers = new HashMap();
    private DownloadControlListener listener;

    public DownloadControlReceiver(DownloadControlListener listener) {
        this.listener = listener;
    }

    public static void unregister(Context context) {
        // Removing first makes unregister a no-op for a Context that was never registered or was
        // already unregistered.
        DownloadControlReceiver r = (DownloadControlReceiver) receivers.remove(context);
        if (r != null) {
            context.unregisterReceiver(r);
        }
    }

    public static void register(Context context, DownloadControlListener listener) {
        if (!receivers.containsKey(context)) {
            DownloadControlReceiver receiver = new DownloadControlReceiver(listener);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dangbeimarket.downloadservice.cancel");
            filter.addAction("com.dangbeimarket.downloadservice.pause");
            filter.addAction("com.dangbeimarket.downloadservice.resume");
            // The permission argument limits delivery to senders that hold it.
            context.registerReceiver(receiver, filter, "com.tv.goodapps.permission.DOWNLOAD_CONTROL", null);
            receivers.put(context, receiver);
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        String key = intent.getStringExtra("key");
        String packName = intent.getStringExtra("pn");
        if (action.equals("com.dangbeimarket.downloadservice.cancel")) {
            if (listener != null) {
                this.listener.onCancel(key, packName);
            }
        } else if (action.equals("com.dangbeimarket.downloadservice.pause")) {
            if (listener != null)
                listener.onPause(key);
        } else if (action.equals("com.dangbeimarket.downloadservice.resume")) {
            // A resume broadcast without a state extra passes -1 to the listener.
            int resumeStatus = intent.getIntExtra("state", -1);
            if (listener != null) {
                listener.onResume(key, resumeStatus);
            }
        }
    }
}
