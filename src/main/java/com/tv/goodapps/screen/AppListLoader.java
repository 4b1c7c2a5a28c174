/*
 * Turns the app-catalog download result into grid tiles for the home screen. A null result or any
 * parse failure sets the home's failed flag and posts an error runnable to the UI thread.
 * Otherwise each numbered catalog entry becomes an AppTileView wrapped in a tileSize square
 * layout. The layout is queued onto the grid adapter through postAddItem, and the tile is indexed
 * by package name so later download and install callbacks can find it.
 */
package com.tv.goodapps.screen;

import android.widget.RelativeLayout;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.download.DownloadCallback;
import com.tv.goodapps.download.DownloadManager;

import org.json.JSONObject;

class AppListLoader implements DownloadCallback {
	final HomeScreen home;

	AppListLoader(HomeScreen h) {
		home = h;
	}

	@Override
	public void onResult(Object obj) {
		if (obj == null) {
			home.failed = true;
			MainActivity.getInstance().runOnUiThread(new ShowErrorRunnable(this));
		} else {
			try {
				JSONObject object = new JSONObject((String) obj);
				int total = object.getInt("allnum");
				for (int i = 0; i < total; i++) {
					String num = String.valueOf(i + 1);
					// Entries are keyed "1" through "allnum" as strings, and any absent key is
					// skipped.
					if (object.has(num)) {
						JSONObject itemObject = object.getJSONObject(num);
						AppTileView tile = new AppTileView(MainActivity.getInstance());
						tile.setTag("ap-" + i);
						String iconUrl = itemObject.getString("appico");
						int slash = iconUrl.lastIndexOf("/");
						// The image-cache name is the URL's last path segment minus its final
						// extension, e.g. ".../img/tv.png" gives "tv".
						String name = iconUrl.substring(slash + 1).replaceFirst("\\.[^.]*$", "");
						tile.setIcon(name);
						DownloadManager.getInstance().loadImage(iconUrl, tile);
						tile.setName(itemObject.getString("apptitle"));
						tile.setUrl(itemObject.getString("downurl"));
						tile.setId(Integer.parseInt(itemObject.getString("appid")));
						tile.setPackname(itemObject.getString("packname"));
						tile.setVer(itemObject.getString("banben"));
						RelativeLayout tp = new RelativeLayout(MainActivity.getInstance());
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(home.tileSize, home.tileSize);
						tp.addView(tile, layoutParams);
						home.postAddItem(tp);
						home.tiles.put(tile.getPackname(), tile);
					}
				}
				MainActivity.getInstance().runOnUiThread(new SelectFirstRunnable(this));
				home.failed = false;

			} catch (Exception ex) {
				ex.printStackTrace();
				home.failed = true;
				MainActivity.getInstance().runOnUiThread(new ShowErrorRunnable(this));
			}
		}
	}
}
