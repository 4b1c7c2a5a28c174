/*
 * Appends one tile view to the home grid's adapter on the UI thread and tells the grid to refresh.
 */
package com.tv.goodapps.screen;

import android.view.View;

class AddViewRunnable implements Runnable {
	final HomeScreen home;
	final View view;

	AddViewRunnable(HomeScreen h, View v) {
		home = h;
		view = v;
	}

	@Override
	public void run() {
		home.adapter.addView(view);
		home.adapter.notifyDataSetChanged();
		home.adapter.notifyDataSetInvalidated();
	}
}
