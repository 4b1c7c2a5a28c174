/*
 * A panel holding three stacked button tiles tagged m-0, m-1 and m-2, whose actions HomeKeyHandler
 * picks by tag. setTile records the tile being shown and swaps the middle button's images
 * depending on whether that tile has an update.
 */
package com.tv.goodapps.screen;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tv.goodapps.R;

public class DetailPanel extends RelativeLayout {

	private AppTileView tile;
	private TileView modifyButton;

	public DetailPanel(Context context) {
		super(context);
		super.setBackgroundResource(R.drawable.bj);

		TileView btn = new TileView(context);
		btn.setTag("m-0");
		btn.setBack("run1.png");
		btn.setFront("run2.png");
		btn.addToLayout(this, 98, 264, 451, 133);

		modifyButton = new TileView(context);
		modifyButton.setTag("m-1");
		modifyButton.setBack("re1.png");
		modifyButton.setFront("re2.png");
		modifyButton.addToLayout(this, 98, 420, 451, 133);

		btn = new TileView(context);
		btn.setTag("m-2");
		btn.setBack("un1.png");
		btn.setFront("un2.png");
		btn.addToLayout(this, 98, 576, 451, 133);
	}

	public AppTileView getTile() {
		return tile;
	}

	public void setTile(AppTileView t) {
		tile = t;
		if (tile.hasUpdate()) {
			modifyButton.setBack("up1.png");
			modifyButton.setFront("up2.png");
		} else {
			modifyButton.setBack("re1.png");
			modifyButton.setFront("re2.png");
		}
		// setBack and setFront only store names, so a redraw is requested here; postInvalidate
		// allows the request from any thread.
		modifyButton.postInvalidate();
	}

}
