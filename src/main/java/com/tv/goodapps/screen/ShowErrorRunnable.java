/*
 * Makes the error panel of the loader's home screen visible when run.
 */
package com.tv.goodapps.screen;

import android.view.View;

class ShowErrorRunnable implements Runnable {
	final AppListLoader loader;

	ShowErrorRunnable(AppListLoader a) {
		loader = a;
	}

	@Override
	public void run() {
		loader.home.errorPanel.setVisibility(View.VISIBLE);
	}
}
