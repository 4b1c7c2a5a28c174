/*
 * Hosts the home screen. onCreate stores the activity in a static field that other classes read
 * through getInstance, sets the cache directory, builds and loads the HomeScreen, and then starts
 * the download service. focusView moves the highlight: it clears the key handler's current view,
 * highlights the tagged view and hands that view to the handler. Keys go to that handler before
 * the default handling.
 */
package com.tv.goodapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tv.goodapps.config.DesignConfig;
import com.tv.goodapps.download.filedl.service.DownloadService;
import com.tv.goodapps.screen.Highlightable;
import com.tv.goodapps.screen.HomeScreen;
import com.tv.goodapps.screen.KeyHandler;
import com.tv.goodapps.screen.ScreenHost;
import com.tv.goodapps.util.DisplayUtil;

public class MainActivity extends Activity {
	private static MainActivity instance;
	private HomeScreen screen;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, before the screen is built, so getInstance returns this activity from here
		// on.
		instance = this;
		DisplayUtil.initScreenSize();
		// 图标和APK的缓存目录
		DesignConfig.cacheDir = getCacheDir().getAbsolutePath();
		screen = new HomeScreen(this);
		setContentView(screen);
		screen.loadApps();
		// 下载服务随应用启动：恢复未完成的下载，注册安装和下载控制广播
		DownloadService.getInstance();
	}

	public ScreenHost getScreen() {
		return screen;
	}

	/**
	 * 高亮tag对应的控件，并交给按键处理器
	 */
	public void focusView(String tag) {
		View view = screen.findViewWithTag(tag);
		// A tag that no view carries yet leaves the highlight where it is.
		if (view == null) {
			return;
		}
		KeyHandler keyHandler = screen.getKeyHandler();
		View current = keyHandler.getCurrentView();
		if (current instanceof Highlightable) {
			((Highlightable) current).setHighlighted(false);
			current.invalidate();
		}
		((Highlightable) view).setHighlighted(true);
		view.invalidate();
		keyHandler.setCurrentView(view);
	}

	/**
	 * 稍后再高亮，等网格布局或滚动到该控件
	 */
	public void scheduleFocus(final String tag) {
		screen.postDelayed(new Runnable() {
			@Override
			public void run() {
				focusView(tag);
			}
		}, 300);
	}

	public void exitApp() {
		DownloadService.getInstance().release();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key handler sees each key first, and only keys it does not consume reach the default
		// handling.
		if (screen.getKeyHandler().dispatchKey(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
