/*
 * Base for per-screen remote-key handling. dispatchKey turns key codes into calls to the abstract
 * moves, select and goBack. setCurrentView tracks the focused view that subclasses navigate from.
 */
package com.tv.goodapps.screen;

import android.view.KeyEvent;
import android.view.View;

public abstract class KeyHandler {
	protected ScreenHost host;

	protected View currentView;

	public KeyHandler(ScreenHost host) {
		this.host = host;
	}

	public boolean dispatchKey(int code) {
		try {
			if (code == KeyEvent.KEYCODE_BACK) {
				goBack();
			} else if (code == KeyEvent.KEYCODE_MENU) {
				openMenu();
			} else if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
				moveLeft();
			} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
				moveRight();
			} else if (code == KeyEvent.KEYCODE_DPAD_UP) {
				moveUp();
			} else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
				moveDown();
			} else if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
				select();
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void setCurrentView(View view) {
		this.currentView = view;
	}

	public abstract void moveLeft();

	public abstract void moveRight();

	public abstract void moveUp();

	public abstract void moveDown();

	public View getCurrentView() {
		return currentView;
	}

	public abstract void goBack();

	public abstract void select();

	/**
	 * Menu does nothing unless a subclass overrides it.
	 */
	public void openMenu() {

	}

	public ScreenHost getHost() {
		return host;
	}
}
