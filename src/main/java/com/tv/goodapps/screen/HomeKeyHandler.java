/*
 * Maps remote-control actions on the home screen to focus moves and actions, working only from the
 * focused view's string tag. In grid mode tags are "ap-N" for the Nth tile. Left and right step by
 * one, and up and down step by six (one grid row), then scroll the grid to the new index. In
 * detail mode (home.tileMode) only the three m-N panel buttons are reachable. A null current view
 * makes any grid move or select focus ap-0.
 */
package com.tv.goodapps.screen;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.util.AppLauncher;
import com.tv.goodapps.util.ApkInstaller;

class HomeKeyHandler extends KeyHandler {
	final HomeScreen home;

	HomeKeyHandler(HomeScreen h, ScreenHost host) {
		super(host);
		home = h;
	}

	@Override
	public void moveDown() {
		if (home.tileMode) {
			String name = (String) currentView.getTag();
			if (name.equals("m-0")) {
				MainActivity.getInstance().focusView("m-1");
			} else if (name.equals("m-1")) {
				MainActivity.getInstance().focusView("m-2");
			}
		} else {
			if (currentView == null) {
				MainActivity.getInstance().focusView("ap-0");
			} else {
				String name = (String) currentView.getTag();
				String[] items = name.split("-");
				int cur = Integer.parseInt(items[1]);
				// A move down happens only if a full row remains below: with 20 tiles, index 13
				// moves to 19 but index 14 stays put.
				if (cur < home.adapter.getCount() - 6) {
					MainActivity.getInstance().scheduleFocus("ap-" + (cur + 6));
					cur += 6;
					home.grid.smoothScrollToPosition(cur);
				}
			}
		}
	}

	@Override
	public void moveLeft() {
		if (!home.tileMode) {
			if (currentView == null) {
				MainActivity.getInstance().focusView("ap-0");
			} else {
				String name = (String) currentView.getTag();
				String[] items = name.split("-");
				int cur = Integer.parseInt(items[1]);
				// Left and right walk the flat index, so leaving a row's edge continues on the
				// neighbouring row, e.g. left from 6 lands on 5.
				if (cur > 0) {
					MainActivity.getInstance().focusView("ap-" + (cur - 1));
					cur -= 1;
					home.grid.smoothScrollToPosition(cur);
				}
			}
		}
	}

	@Override
	public void moveRight() {
		if (!home.tileMode) {
			if (currentView == null) {
				MainActivity.getInstance().focusView("ap-0");
			} else {
				String name = (String) currentView.getTag();
				String[] items = name.split("-");
				int cur = Integer.parseInt(items[1]);
				if (cur < home.adapter.getCount() - 1) {
					MainActivity.getInstance().focusView("ap-" + (cur + 1));
					cur += 1;
					home.grid.smoothScrollToPosition(cur);
				}
			}
		}
	}

	@Override
	public void moveUp() {
		if (home.tileMode) {
			String name = (String) currentView.getTag();
			if (name.equals("m-1")) {
				MainActivity.getInstance().focusView("m-0");
			} else if (name.equals("m-2")) {
				MainActivity.getInstance().focusView("m-1");
			}
		} else {
			if (currentView == null) {
				MainActivity.getInstance().focusView("ap-0");
			} else {
				String name = (String) currentView.getTag();
				String[] items = name.split("-");
				int cur = Integer.parseInt(items[1]);
				if (cur >= 6) {
					MainActivity.getInstance().scheduleFocus("ap-" + (cur - 6));
					cur -= 6;
					home.grid.smoothScrollToPosition(cur);
				}
			}
		}
	}

	@Override
	public void select() {
		// After a failed load, select retries the load whatever has focus.
		if (home.failed) {
			home.reload();
		} else if (home.tileMode) {
			String name = (String) currentView.getTag();
			if (name.equals("m-0")) {
				// m-0 launches the package of the tile the panel shows, then hides the panel,
				// which returns focus to that tile.
				AppLauncher.launchApp(home.detailPanel.getTile().getPackname());
				home.hideDetail();
			} else if (name.equals("m-1")) {
				AppTileView tile = home.detailPanel.getTile();
				if (tile.hasUpdate()) {
					tile.requestDownload();
					home.hideDetail();
				} else {
					// With no update available, the middle button flags the tile for redownload
					// and uninstalls the package.
					tile.setRedownload(true);
					ApkInstaller.uninstall(home.detailPanel.getTile().getPackname());
					home.hideDetail();
				}
			} else if (name.equals("m-2")) {
				ApkInstaller.uninstall(home.detailPanel.getTile().getPackname());
				home.hideDetail();
			}
		} else {
			if (currentView == null) {
				MainActivity.getInstance().focusView("ap-0");
			} else {
				if (currentView instanceof AppTileView) {
					((AppTileView) currentView).openOrInstall();
				}
			}
		}
	}

	@Override
	public void goBack() {
		// Back closes the detail panel first and exits the app only from the grid.
		if (home.tileMode) {
			home.hideDetail();
		} else {
			MainActivity.getInstance().exitApp();
		}
	}
}
