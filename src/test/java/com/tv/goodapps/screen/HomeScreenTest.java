/*
 * Checks the home screen from the user's side. The catalog loads into eight tiles with icons and
 * badges, and a failed or unreadable catalog shows the error panel, which OK reloads. The remote
 * moves the highlight over a six-wide grid and over the panel's three buttons, a touch selects a
 * tile, and BACK closes the panel and then exits.
 */
package com.tv.goodapps.screen;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tv.goodapps.AppTestCase;
import com.tv.goodapps.MainActivity;
import com.tv.goodapps.cache.ImageCache;
import com.tv.goodapps.download.filedl.receiver.DownloadControlReceiver;
import com.tv.goodapps.download.filedl.receiver.PackageChangeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import tv.TvSystem;

public class HomeScreenTest extends AppTestCase {

	@Test
	public void startShowsTheCatalogAsTilesWithIconsBadgesAndTheFirstHighlighted() throws Exception {
		TvSystem.install(RuntimeEnvironment.getApplication(), app(0)[2], app(0)[3]);
		// App 0 installed at the catalog's version and app 1 at 0.9 give tile 0 yianzhuang.png and
		// tile 1 new.png, while tile 2 gets neither badge.
		TvSystem.install(RuntimeEnvironment.getApplication(), app(1)[2], "0.9");
		launch();

		assertEquals(8, home().adapter.getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals(app(i)[1], tile(i).getName());
			String icon = tile(i).getIcon();
			// Each tile names its icon file, which is fetched into the cache directory.
			waitFor(() -> cacheFile(icon).isFile());
		}
		// The last tile drawing its icon shows that the icons reached the tiles, not only the
		// disk.
		waitFor(() -> drawn(tile(7)).contains(ImageCache.get(tile(7).getIcon())));
		List<?> first = drawn(tile(0));
		assertTrue(first.contains(ImageCache.get("yianzhuang.png")));
		// xuanzhong.png marks the highlighted tile.
		assertTrue(first.contains(ImageCache.get("xuanzhong.png")));
		assertTrue(drawn(tile(1)).contains(ImageCache.get("new.png")));
		List<?> plain = drawn(tile(2));
		assertFalse(plain.contains(ImageCache.get("new.png")) || plain.contains(ImageCache.get("yianzhuang.png")));

		List<Class<?>> receivers = new ArrayList<>();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			receivers.add(w.getBroadcastReceiver().getClass());
		}
		// Both receivers are registered at start, before any key is pressed.
		assertTrue(receivers.contains(PackageChangeReceiver.class));
		assertTrue(receivers.contains(DownloadControlReceiver.class));
	}

	@Test
	public void catalogFailureShowsTheErrorPanelAndOkReloads() throws Exception {
		serverDown();
		// launch is not used here because, with the server down, there are no tiles for it to wait
		// for.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> home().errorPanel.getVisibility() == View.VISIBLE);

		serverUp();
		press(KEYCODE_DPAD_CENTER);
		waitFor(() -> tile(0) != null && focused() == tile(0));
		assertEquals(View.INVISIBLE, home().errorPanel.getVisibility());
		assertEquals(8, home().adapter.getCount());
	}

	@Test
	public void aCatalogBodyThatIsNotJsonShowsTheErrorPanel() throws Exception {
		launch();
		// onResult is fed a body that is not JSON directly, as if the catalog server had sent it.
		new AppListLoader(home()).onResult("<html>busy</html>");
		waitFor(() -> home().errorPanel.getVisibility() == View.VISIBLE);
		assertTrue(home().failed);
	}

	@Test
	public void remoteMovesTheHighlightTouchSelectsAndBackClosesThePanelThenExits() throws Exception {
		TvSystem.install(RuntimeEnvironment.getApplication(), app(3)[2], app(3)[3]);
		launch();
		press(KEYCODE_DPAD_RIGHT);
		assertEquals(tile(1), focused());
		// DOWN from tile 1 goes to tile 7, six places on, since rows are six wide.
		press(KEYCODE_DPAD_DOWN);
		waitFor(() -> focused() == tile(7));
		press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP);
		waitFor(() -> focused() == tile(0));

		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point with no move in between count as a tap, so the tile
		// is highlighted and selected.
		tile(3).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile(3).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(home().tileMode);
		// App 3 is installed, so selecting its tile opens the panel with the highlight on the
		// first button, tagged "m-0".
		assertEquals("m-0", focused().getTag());

		// The first BACK hides the panel and returns the highlight to the tile, and the second
		// finishes the activity.
		press(KEYCODE_BACK);
		assertEquals(View.INVISIBLE, home().detailPanel.getVisibility());
		assertEquals(tile(3), focused());
		press(KEYCODE_BACK);
		assertTrue(activity.isFinishing());

		// started again in the same process, the app still downloads
		launch();
		// App 0 is not installed in this test, so OK downloads it, which needs the download
		// service to work again after the exit.
		press(KEYCODE_DPAD_CENTER);
		assertEquals(Uri.fromFile(cacheFile(app(0)[2] + ".apk")), awaitInstaller().getData());
	}

	@Test
	public void keysStopAtTheGridsEdgesAndRowsAreSixWide() throws Exception {
		launch();
		// LEFT and UP at the top left corner leave the highlight on tile 0.
		press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP);
		assertEquals(tile(0), focused());
		press(KEYCODE_DPAD_DOWN);
		waitFor(() -> focused() == tile(6));
		// From tile 6, DOWN goes nowhere since there is no third row, and RIGHT stops at tile 7,
		// the last of eight.
		press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertEquals(tile(7), focused());
		press(KEYCODE_DPAD_UP);
		waitFor(() -> focused() == tile(1));
		press(KEYCODE_DPAD_DOWN);
		waitFor(() -> focused() == tile(7));
	}

	@Test
	public void upAndDownMoveOverThePanelsThreeButtons() throws Exception {
		TvSystem.install(RuntimeEnvironment.getApplication(), app(0)[2], app(0)[3]);
		launch();
		// UP from the first button stays on it.
		press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_UP);
		assertEquals("m-0", focused().getTag());
		// Three DOWNs stop at the third button, and LEFT does not leave it.
		press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT);
		assertEquals("m-2", focused().getTag());
		press(KEYCODE_DPAD_UP);
		assertEquals("m-1", focused().getTag());
	}
}
