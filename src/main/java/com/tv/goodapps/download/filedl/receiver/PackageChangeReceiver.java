/*
 * Watches system broadcasts for package installs, changes, replacements and removals, and updates
 * home-screen tiles for the affected package. register keeps at most one receiver per Context in a
 * static map, and unregister removes it again. onReceive strips the package name from the intent
 * data and routes by action. Tile updates happen only while the main activity exists and its
 * current screen is a HomeScreen; otherwise the event is dropped.
 */
package com.tv.goodapps.download.filedl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.screen.HomeScreen;
import com.tv.goodapps.screen.ScreenHost;

import java.util.HashMap;
import java.util.Map;

public class PackageChangeReceiver extends BroadcastReceiver {
    private static Map receivers = new HashMap();
    private PackageEventListener listener;

    public PackageChangeReceiver(PackageEventListener listener) {
        this.listener = listener;
    }

    public static void unregister(Context context) {
        PackageChangeReceiver r = (PackageChangeReceiver) receivers.remove(context);
        if (r != null) {
            context.unregisterReceiver(r);
        }
    }

    public static void register(Context context, PackageEventListener listener) {
        if (!receivers.containsKey(context)) {
            PackageChangeReceiver receiver = new PackageChangeReceiver(listener);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_CHANGED");
            filter.addAction("android.intent.action.PACKAGE_REPLACED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            context.registerReceiver(receiver, filter);
            receivers.put(context, receiver);
        }
    }

    /**
     * Synchronized on this receiver, so tile updates from overlapping broadcasts run one at a
     * time.
     */
    private synchronized void onPackageRemoved(String pn) {
        if (MainActivity.getInstance() != null) {
            ScreenHost s = MainActivity.getInstance().getScreen();
            if (s instanceof HomeScreen) {
                HomeScreen hs = (HomeScreen) s;
                hs.resetTile(pn);
            }
        }
    }

    private synchronized void onPackageAdded(String pn) {
        if (MainActivity.getInstance() != null) {
            ScreenHost s = MainActivity.getInstance().getScreen();
            if (s instanceof HomeScreen) {
                HomeScreen hs = (HomeScreen) s;
                hs.markTileInstalled(pn);
            }
        }
    }

    private synchronized void onPackageUpdated(String pn) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any failure, such as a null action or a short data string, is printed and swallowed so
        // the broadcast cannot crash the app.
        try {
            String dataString = intent.getDataString();
            if (dataString == null)
                return;
            // For example, data package:com.example.app gives pn com.example.app.
            String pn = dataString.substring("package:".length());
            String action = intent.getAction();

            if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                this.onPackageRemoved(pn);
            } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                onPackageAdded(pn);
            } else if (action.equals("android.intent.action.PACKAGE_REPLACED") || action.equals("android.intent.action.PACKAGE_CHANGED")) {
                onPackageUpdated(pn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
