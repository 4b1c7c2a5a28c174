/*
 * Builds the home screen by stacking several parts in this RelativeLayout: a hidden error panel, a
 * title row, a six-column grid of app tiles and a hidden, centered detail panel. loadApps starts
 * the catalog fetch, whose loader fills adapter and tiles. Download and install callbacks then
 * look up a tile by package name in tiles and update it, doing nothing for unknown names.
 * showDetail and hideDetail toggle tileMode, which HomeKeyHandler reads to choose between grid and
 * panel navigation.
 */
package com.tv.goodapps.screen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.R;
import com.tv.goodapps.cache.ImageCache;
import com.tv.goodapps.config.DesignConfig;
import com.tv.goodapps.download.HttpClient;
import com.tv.goodapps.layout.LayoutHelper;
import com.tv.goodapps.util.DisplayUtil;

import java.util.HashMap;

public class HomeScreen extends RelativeLayout implements ScreenHost {

	/**
	 * Package name to AppTileView, filled by AppListLoader and read by every per-package callback
	 * below.
	 */
	HashMap tiles = new HashMap();
	GridView grid;
	ViewListAdapter adapter;
	int tileSize;
	DetailPanel detailPanel;
	/**
	 * True while the detail panel is shown; key handling switches to the m-N buttons.
	 */
	boolean tileMode;
	KeyHandler keyHandler;
	public static boolean scrolling;
	LinearLayout errorPanel;
	/**
	 * Set by AppListLoader on a null or unparsable result; select then calls reload instead of
	 * acting on focus.
	 */
	protected boolean failed;

	public HomeScreen(Context context) {
		super(context);

		super.setBackgroundResource(R.drawable.background);

		errorPanel = new LinearLayout(context);
		errorPanel.setOrientation(LinearLayout.VERTICAL);
		errorPanel.setVisibility(View.INVISIBLE);
		TextView text = new TextView(context);
		text.setText("获取网络数据失败");
		text.setTextColor(Color.WHITE);
		text.setTextSize(50);
		errorPanel.addView(text);
		ImageView img = new ImageView(context);
		img.setImageBitmap(ImageCache.loadBitmap("rec.png"));
		errorPanel.addView(img);

		super.addView(errorPanel, LayoutHelper.createRuleParams(-1, 0, 0, 768));

		LinearLayout rootPanel = new LinearLayout(getContext());
		super.addView(rootPanel);
		rootPanel.setOrientation(LinearLayout.VERTICAL);
		// Horizontal padding is a scaled 80 and vertical padding half of that.
		int hp = DisplayUtil.scaleByShortSide(80);
		int vp = hp / 2;
		rootPanel.setPadding(hp, vp, hp, vp);

		LinearLayout pnl = new LinearLayout(getContext());
		pnl.setOrientation(LinearLayout.HORIZONTAL);
		pnl.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		TextView t = new TextView(context);
		t.setText("电视必备");
		t.setTypeface(Typeface.DEFAULT_BOLD);
		t.setTextSize(30);
		t.setTextColor(Color.WHITE);
		pnl.addView(t);
		t = new TextView(context);
		t.setText("(一站式必装电视应用大全)");
		t.setTextSize(20);
		t.setTextColor(Color.GRAY);
		pnl.addView(t);
		rootPanel.addView(pnl);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int margin = DisplayUtil.scaleByShortSide(10);
		// Six columns share the long side minus seven gaps and both side paddings, e.g. long side
		// 1920, margin 10, hp 80 gives (1920 - 70 - 160) / 6 = 281.
		tileSize = (DisplayUtil.getLongSide() - margin * 7 - hp * 2) / 6;
		grid = (GridView) inflater.inflate(R.layout.grid, null);
		grid.setColumnWidth(tileSize);
		grid.setHorizontalSpacing(margin);
		grid.setVerticalSpacing(margin);
		grid.setOnScrollListener(new HomeScrollListener(this));
		rootPanel.addView(grid);

		adapter = new ViewListAdapter();
		grid.setAdapter(adapter);

		detailPanel = new DetailPanel(context);
		// Centers the 648x825 panel in design coordinates, e.g. a design width of 1920 puts it at
		// x = 636.
		super.addView(detailPanel, LayoutHelper.createLayoutParams((DesignConfig.designWidth - 648) / 2,
				(DesignConfig.designHeight - 825) / 2, 648, 825));
		detailPanel.setVisibility(View.INVISIBLE);

		keyHandler = new HomeKeyHandler(this, this);

	}

	protected void reload() {
		failed = false;
		errorPanel.setVisibility(View.INVISIBLE);
		// A fresh adapter drops the tiles from the previous attempt before loading again.
		adapter = new ViewListAdapter();
		grid.setAdapter(adapter);
		loadApps();
	}

	/**
	 * AppListLoader calls this from the download callback, so the adapter change is moved onto the
	 * UI thread.
	 */
	protected void postAddItem(View view) {
		MainActivity.getInstance().runOnUiThread(new AddViewRunnable(this, view));
	}

	public void showDetail(AppTileView tile) {
		tileMode = true;
		detailPanel.setTile(tile);
		detailPanel.setVisibility(View.VISIBLE);
		MainActivity.getInstance().focusView("m-0");
	}

	@Override
	public void onTileDone(String packName) {
		AppTileView tile = (AppTileView) tiles.get(packName);
		if (tile != null) {
			tile.markDownloaded();
		}
	}

	@Override
	public void setTileTotal(String packName, int total) {
		AppTileView tile = (AppTileView) tiles.get(packName);
		if (tile != null) {
			tile.setTotal(total);
		}
	}

	public void loadApps() {
		HttpClient.httpGet("http://www.catalog.example/api/app.php", new AppListLoader(this));
	}

	public void markTileInstalled(String name) {
		AppTileView tile = (AppTileView) tiles.get(name);
		if (tile != null) {
			tile.markInstalled();
		}
	}

	@Override
	public void setTileDownloaded(String name, int downloaded) {
		AppTileView tile = (AppTileView) tiles.get(name);
		if (tile != null) {
			tile.setDownloaded(downloaded);
		}
	}

	public void hideDetail() {
		tileMode = false;
		detailPanel.setVisibility(View.INVISIBLE);
		// Focus returns to the tile the panel was opened for, using that tile's ap-N tag.
		MainActivity.getInstance().focusView((String) detailPanel.getTile().getTag());
	}

	public void resetTile(String packname) {
		AppTileView tile = (AppTileView) tiles.get(packname);
		if (tile != null) {
			tile.reset();
		}
	}

	public String getDefaultFocus() {
		return "ap-0";
	}

	@Override
	public KeyHandler getKeyHandler() {
		return keyHandler;
	}

	@Override
	public View getView() {
		return this;
	}
}
