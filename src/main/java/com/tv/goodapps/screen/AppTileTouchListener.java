/*
 * Turns touches on an app tile into focus-and-select actions. A down records its height and a move
 * sets a flag. An up selects the tile through the screen's key handler, unless the finger moved
 * over 10 pixels vertically. Every event is consumed and sets HomeScreen.scrolling.
 */
package com.tv.goodapps.screen;

import android.view.MotionEvent;
import android.view.View;

import com.tv.goodapps.MainActivity;

class AppTileTouchListener implements View.OnTouchListener {
	final AppTileView owner;
	boolean moved;
	int downY;

	AppTileTouchListener(AppTileView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HomeScreen.scrolling = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (moved) {
				moved = false;
				// Example: a down at y=100 and an up at y=115 after a move give 15 > 10, so
				// nothing is selected.
				if ((int)Math.abs(event.getY() - downY) > 10) {
					return true;
				}
			}
			MainActivity.getInstance().focusView((String) owner.getTag());
			MainActivity.getInstance().getScreen().getKeyHandler().select();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moved = true;
			
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			moved = false;
			downY = (int) event.getY();
		}
		return true;
	}

}
