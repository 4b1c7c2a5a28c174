/*
 * Follows a tile through its life. OK on a new app downloads it in three blocks, with progress
 * drawn on the tile, and then opens the installer. Installing through the TV's system marks the
 * tile installed and clears its log and APK. For an installed app, the detail panel runs,
 * uninstalls, reinstalls or updates it. Badges are checked through the bitmaps each tile draws.
 */
package com.tv.goodapps.screen;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tv.goodapps.AppTestCase;
import com.tv.goodapps.cache.ImageCache;
import com.tv.goodapps.download.filedl.database.DownloadApkEntity;
import com.tv.goodapps.download.filedl.database.DownloadLogManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.StubServer;
import tv.TvSystem;

public class AppTileTest extends AppTestCase {

	@Test
	public void okOnANewAppDownloadsItInThreeBlocksThenOpensTheInstaller() throws Exception {
		launch();
		server.setChunkDelay(50);
		// Two RIGHTs then OK start the download of the third tile.
		press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		// jindutiao.png is drawn on the tile while its download runs.
		assertTrue(drawn(tile(2)).contains(ImageCache.get("jindutiao.png")));
		// the part still to come, drawn as a sweep between none and the whole circle
		waitFor(() -> drawn(tile(2)).stream().anyMatch(o -> o instanceof Float && (Float) o > -360 && (Float) o < 0));
		server.setChunkDelay(0);

		Intent installer = awaitInstaller();
		File apk = cacheFile(app(2)[2] + ".apk");
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertArrayEquals(StubServer.apkBytes(app(2)), Files.readAllBytes(apk.toPath()));
		assertFalse(cacheFile(app(2)[2] + ".temp").exists());
		List<DownloadApkEntity> log = logOf(app(2)[2]);
		assertEquals(3, log.size());
		for (DownloadApkEntity block : log) {
			// Finished rows stay in the log in state 2, each holding a third of the app's size.
			assertEquals(Integer.parseInt(app(2)[4]) / 3, block.getDownloadLength());
			assertEquals(2, block.getState());
		}
		// The server counts exactly one download of the app, keyed by the row's first column.
		waitFor(() -> server.getDownloadCount(app(2)[0]) == 1);
		waitFor(() -> !drawn(tile(2)).contains(ImageCache.get("jindutiao.png")));

		// With the APK on disk, OK opens the installer again for the same file.
		press(KEYCODE_DPAD_CENTER);
		assertEquals(installer.getData(), awaitInstaller().getData());
	}

	@Test
	public void packageAddedMarksTheTileInstalledAndDropsItsLogAndApk() throws Exception {
		launch();
		File apk = cacheFile(app(4)[2] + ".apk");
		Files.write(apk.toPath(), StubServer.apkBytes(app(4)));
		// A log row and an APK are put in place so that the install has something to remove.
		new DownloadLogManager(activity).insertThreadRecords("u", 5, app(4)[2], 3, false);

		// TvSystem.install plays the system installing the package, and the tile shows
		// yianzhuang.png once the app has reacted.
		TvSystem.install(activity, app(4)[2], app(4)[3]);
		waitFor(() -> drawn(tile(4)).contains(ImageCache.get("yianzhuang.png")));
		assertTrue(logOf(app(4)[2]).isEmpty());
		assertFalse(apk.exists());
	}
	@Test
	public void installedAppsPanelRunsAndUninstalls() throws Exception {
		TvSystem.install(RuntimeEnvironment.getApplication(), app(0)[2], app(0)[3]);
		launch();
		// For an installed app, OK opens the detail panel instead of downloading, and a second OK
		// runs the app and leaves tile mode.
		press(KEYCODE_DPAD_CENTER);
		assertEquals(tile(0), home().detailPanel.getTile());
		press(KEYCODE_DPAD_CENTER);
		Intent run = shadowOf(activity).getNextStartedActivity();
		assertEquals(app(0)[2], run.getComponent().getPackageName());
		assertFalse(home().tileMode);

		// OK, two DOWNs and OK pick the panel's third button, which asks the system to delete the
		// package.
		press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		// play lets the TV's system act on the intents, so the package is removed and the tile
		// loses its installed badge.
		Intent uninstall = play().get(0);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + app(0)[2], uninstall.getDataString());
		waitFor(() -> !drawn(tile(0)).contains(ImageCache.get("yianzhuang.png")));
		assertTrue(logOf(app(0)[2]).isEmpty());
	}

	@Test
	public void reinstallDownloadsAgainOnceTheAppIsRemoved() throws Exception {
		TvSystem.install(RuntimeEnvironment.getApplication(), app(0)[2], app(0)[3]);
		launch();
		// The panel's second button removes the app and then downloads it again.
		press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals(Intent.ACTION_DELETE, play().get(0).getAction());
		assertEquals(Uri.fromFile(cacheFile(app(0)[2] + ".apk")), awaitInstaller().getData());
	}

	@Test
	public void updateDownloadsTheCatalogsVersion() throws Exception {
		// Installed at 0.9, the app shows an update, and the panel draws up1.png.
		TvSystem.install(RuntimeEnvironment.getApplication(), app(1)[2], "0.9");
		launch();
		press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertTrue(drawn(home().detailPanel).contains(ImageCache.get("up1.png")));
		press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals(Uri.fromFile(cacheFile(app(1)[2] + ".apk")), awaitInstaller().getData());
		// Installing the catalog's version clears hasUpdate.
		TvSystem.install(activity, app(1)[2], app(1)[3]);
		waitFor(() -> !tile(1).hasUpdate());
	}

	@Test
	public void okInstallsAnApkAlreadyThereOrOpensThePanelIfTheAppWasInstalledSince() throws Exception {
		launch();
		File apk = cacheFile(app(5)[2] + ".apk");
		Files.write(apk.toPath(), StubServer.apkBytes(app(5)));
		// Called directly with the APK already on disk, the installer opens without any download,
		// so nothing is logged.
		tile(5).openOrInstall();
		assertEquals(Uri.fromFile(apk), awaitInstaller().getData());
		assertTrue(logOf(app(5)[2]).isEmpty());

		TvSystem.install(activity, app(5)[2], app(5)[3]);
		tile(5).openOrInstall(); // before the broadcast is delivered
		// The package already counts as installed at this point, so the panel opens.
		assertTrue(home().tileMode);
		assertEquals(tile(5), home().detailPanel.getTile());
	}
}
