package com.tv.goodapps.screen;

import android.view.View;

class ShowListRunnable implements Runnable {
	final AppListLoader loader;

	ShowListRunnable(AppListLoader a) {
		loader = a;
	}

	@Override
	public void run() {
		loader.home.errorPanel.setVisibility(View.VISIBLE);
	}
}
