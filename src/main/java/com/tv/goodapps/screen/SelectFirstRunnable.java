/*
 * Posted to the UI thread after the catalog loads, it schedules focus on the first tile, ap-0.
 */
package com.tv.goodapps.screen;

import com.tv.goodapps.MainActivity;

class SelectFirstRunnable implements Runnable {
	final AppListLoader loader;

	SelectFirstRunnable(AppListLoader a) {
		loader = a;
	}

	@Override
	public void run() {
		MainActivity.getInstance().scheduleFocus("ap-" + 0);
	}
}
