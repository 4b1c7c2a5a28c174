/*
 * Draws one app tile and drives its download and install flow. The setters derive state as they
 * run: setPackname checks whether the package is installed, setUrl derives the cache file name,
 * and setVer flags an update when the installed version differs, so setPackname must come before
 * setVer. openOrInstall picks between the detail screen, installing a cached APK, or asking
 * DownloadService for a download. Progress calls change total and downloaded, and onDraw turns
 * them into a progress overlay.
 */
package com.tv.goodapps.screen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.cache.ImageCache;
import com.tv.goodapps.config.DesignConfig;
import com.tv.goodapps.download.filedl.database.DownloadLogManager;
import com.tv.goodapps.download.filedl.service.DownloadService;
import com.tv.goodapps.util.ApkInstaller;
import com.tv.goodapps.util.AppLauncher;
import com.tv.goodapps.util.DisplayUtil;

import java.io.File;

public class AppTileView extends View implements Highlightable {
	private Path path = new Path();
	private RectF rect = new RectF();
	private Paint paint = new Paint();
	private int id;
	private String packname, name, icon;
	private String url, fileName;
	/**
	 * requested is set once DownloadService accepts the download, and queued is set by
	 * markDownloaded.
	 */
	private boolean selected, requested, queued, redownload, installed, update, fileExists;
	/**
	 * A total of 0 hides the progress overlay, and 1 with nothing downloaded shows an
	 * indeterminate full disc.
	 */
	private long downloaded, total;
	private String ver;
	/**
	 * Clears no paint flags and adds antialiasing and bitmap filtering to every bitmap drawn on
	 * the canvas.
	 */
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public AppTileView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		// The listener casts this view's tag to String and uses it as the focus key.
		super.setOnTouchListener(new AppTileTouchListener(this));
	}

	/**
	 * A tile counts as ready to install when its cache file exists or markDownloaded has set
	 * queued, even if the file is absent.
	 */
	public void openOrInstall() {
		if (installed) {
			((HomeScreen) MainActivity.getInstance().getScreen()).showDetail(this);
		} else {
			File targetFile = new File(DesignConfig.cacheDir, fileName);
			fileExists = targetFile.exists();
			if (fileExists || queued) {// 文件已下载好，或已在下载队列中
				// The package is checked again because it may have been installed since
				// setPackname ran.
				installed = AppLauncher.isInstalled(packname);
				if (installed) {// 已安装，转到Detail页面
					((HomeScreen) MainActivity.getInstance().getScreen()).showDetail(this);
				} else {// 未安装，开始安装
					ApkInstaller.install(MainActivity.getInstance(), targetFile, packname);
				}
			} else {// 的确没有，开始下载
				// Prevents queueing the same download twice while one is already requested or
				// finished.
				if (!queued && !requested)// 未下载过
				{
					requestDownload();
				}
			}
		}

	}

	/**
	 * Uses postInvalidate so the progress setters can be called from a non-UI thread.
	 */
	public void setTotal(final int total) {
		this.total = total;
		this.postInvalidate();
	}

	@Override
	public void setHighlighted(boolean flag) {
		selected = flag;
	}

	/**
	 * If addDownload throws, requested stays false and a later call tries again.
	 */
	public void requestDownload() {
		if (!requested) {
			try {
				DownloadService.getInstance().addDownload(packname, id, url, false);
				showIndeterminate();
			} catch (final Exception e) {
				return;
			}
			requested = true;
		}
	}

	public void setDownloaded(final int progress) {
		this.downloaded = progress;
		this.postInvalidate();
	}

	/**
	 * Setting total to 0 removes the progress overlay once the file is complete.
	 */
	public void markDownloaded() {
		this.queued = true;
		this.downloaded = 0;
		this.total = 0;
		this.postInvalidate();
	}

	public void showIndeterminate() {
		this.total = 1;
		this.postInvalidate();
	}

	/**
	 * Besides updating the flags, removes the package's download log rows and the cached APK, so
	 * openOrInstall later finds no file.
	 */
	public void markInstalled() {
		installed = true;
		update = false;
		this.postInvalidate();
		// 移除下载日志
		DownloadLogManager logManager = new DownloadLogManager(MainActivity.getInstance());
		logManager.deleteWhere("packName", packname);

		// 删除缓存文件
		File cache = new File(DesignConfig.cacheDir, fileName);
		if (cache.exists()) {
			cache.delete();
		}
	}

	/**
	 * When setRedownload(true) was called, every download flag is cleared and a new download is
	 * requested at once.
	 */
	public void reset() {
		installed = false;
		update = false;
		if (this.redownload) {
			total = 0;
			downloaded = 0;
			redownload = false;
			requested = false;
			queued = false;
			requestDownload();
		}
		this.postInvalidate();
	}

	public boolean hasUpdate() {
		return update;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPackname() {
		return packname;
	}

	public String getUrl() {
		return url;
	}

	public String getVer() {
		return ver;
	}

	/**
	 * Returns null when the package manager does not know the package, for example when it is not
	 * installed.
	 */
	public String getVersion() {
		try {
			PackageInfo pinfo = MainActivity.getInstance().getPackageManager().getPackageInfo(packname, 0);
			return pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int r = Math.min(super.getHeight(), super.getWidth());
		canvas.setDrawFilter(drawFilter);
		Bitmap bg;
		bg = ImageCache.get("weixuanzhong.png");
		rect.left = DisplayUtil.scaleByShortSide(24);
		rect.top = DisplayUtil.scaleByShortSide(24);
		rect.right = super.getWidth() - DisplayUtil.scaleByShortSide(24);
		rect.bottom = super.getHeight() - DisplayUtil.scaleByShortSide(24);
		canvas.drawBitmap(bg, null, rect, null);

		// The update badge takes precedence over the installed badge, and only one of them is
		// drawn.
		if (update) {
			Bitmap fg = ImageCache.get("new.png");
			int flagLen = DisplayUtil.scaleByShortSide(160);
			rect.left = super.getWidth() - flagLen - DisplayUtil.scaleByShortSide(30);
			rect.top = DisplayUtil.scaleByShortSide(30);
			rect.right = rect.left + flagLen;
			rect.bottom = rect.top + flagLen;
			canvas.drawBitmap(fg, null, rect, null);
		} else if (installed) {
			Bitmap fg = ImageCache.get("yianzhuang.png");
			int flagLen = DisplayUtil.scaleByShortSide(160);
			rect.left = super.getWidth() - flagLen - DisplayUtil.scaleByShortSide(30);
			rect.top = DisplayUtil.scaleByShortSide(30);
			rect.right = rect.left + flagLen;
			rect.bottom = rect.top + flagLen;
			canvas.drawBitmap(fg, null, rect, null);
		}
		if (selected) {
			Bitmap fg = ImageCache.get("xuanzhong.png");
			rect.left = 0;
			rect.top = 0;
			rect.right = super.getWidth();
			rect.bottom = super.getHeight();
			canvas.drawBitmap(fg, null, rect, null);
		}
		if (icon != null) {
			bg = ImageCache.get(icon);
			if (bg != null) {
				// Centres the icon at half the short side. Example: a 400x400 tile gives a
				// 200-pixel icon with left 100 and top 100 minus the scaled 40 minus 5.
				rect.left = (super.getWidth() - (int) (r * 0.5f)) / 2;
				rect.top = rect.left - DisplayUtil.scaleByShortSide(40) - 5;
				rect.right = rect.left + (int) (r * 0.5f);
				rect.bottom = rect.top + (int) (r * 0.5f);

				canvas.drawBitmap(bg, null, rect, null);
			}

		}
		if (name != null) {
			paint.setColor(0xffffffff);
			paint.setTextSize(DisplayUtil.scaleByShortSide(60));
			int tlen = (int) paint.measureText(name);
			float spa = 15;
			// rect.bottom still holds the last rectangle drawn, which is the icon's when the icon
			// was drawn.
			canvas.drawText(name, (super.getWidth() - tlen) / 2, rect.bottom + Math.abs(paint.ascent()) + spa, paint);
		}
		// A negative total draws the overlay frame but no arc.
		if (total != 0) {
			Bitmap bg2 = ImageCache.get("jindutiao.png");
			rect.left = DisplayUtil.scaleByShortSide(24);
			rect.top = DisplayUtil.scaleByShortSide(24);
			rect.right = super.getWidth() - DisplayUtil.scaleByShortSide(24);
			rect.bottom = super.getHeight() - DisplayUtil.scaleByShortSide(24);
			canvas.drawBitmap(bg2, null, rect, null);

			// 绘制进度
			paint.setColor(0xCC0D1528);
			rect.left = DisplayUtil.scaleByShortSide(78);
			rect.top = DisplayUtil.scaleByShortSide(78);
			rect.right = super.getWidth() - DisplayUtil.scaleByShortSide(78);
			rect.bottom = super.getHeight() - DisplayUtil.scaleByShortSide(78);
			if (total > 0) {
				// The dark sweep shrinks as the download grows. Example: downloaded 25 of total
				// 100 gives 90 - 360 = -270 degrees, leaving three quarters covered. The product
				// is computed in long before dividing.
				canvas.drawArc(rect, -90, 360 * downloaded / total - 360, true, paint);
			}
		}
	}

	public void setRedownload(boolean redownload) {
		this.redownload = redownload;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackname(String packname) {
		this.packname = packname;
		installed = AppLauncher.isInstalled(packname);
		this.postInvalidate();
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setUrl(String url) {
		this.url = url;
		// The cache file name comes from the URL, so setUrl must run before openOrInstall or
		// markInstalled.
		fileName = AppLauncher.safeFileName(url);
	}

	public void setVer(String ver) {
		this.ver = ver;
		// The update flag is set only when the package is installed with a different version, and
		// it is never cleared here.
		String installedVer = getVersion();
		if (installedVer != null && !installedVer.equals(ver))// 图标角标只能是new，不能是升级
		{
			update = true;
		}
	}
}
