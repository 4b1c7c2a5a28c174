/*
 * Makes touch act like the remote. On finger down it focuses the touched tile by its tag, then
 * runs the current screen's select action.
 */
package com.tv.goodapps.screen;

import android.view.MotionEvent;
import android.view.View;

import com.tv.goodapps.MainActivity;

class TileTouchListener implements View.OnTouchListener {
	final TileView tile;

	TileTouchListener(TileView v) {
		tile = v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MainActivity.getInstance().focusView((String) tile.getTag());
			MainActivity.getInstance().getScreen().getKeyHandler().select();
		}
		// Returns true for every event, so the touch is consumed here.
		return true;
	}
}
