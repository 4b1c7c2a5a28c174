/*
 * Contract a screen offers to the rest of the app: its root view, its key handler, and per-package
 * download progress callbacks.
 */
package com.tv.goodapps.screen;

import android.view.View;

public interface ScreenHost {
	public void onTileDone(String packName);

	public void setTileTotal(String packName, int total);

	public void setTileDownloaded(String packName, int downloaded);

	public KeyHandler getKeyHandler();

	public View getView();
}
