package com.tv.goodapps.screen;

import android.view.View;

public interface ScreenHost {
	public void onTileDone(String packName);

	public void setTileProgress(String packName, int pro);

	public void setTileSpeed(String packName, int speed);

	public KeyHandler getKeyHandler();

	public View getView();
}
