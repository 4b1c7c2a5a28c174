/*
 * Base for the app's Robolectric tests. Before each test it starts one shared stub server if none
 * is running, points the HTTP proxy port at it and resets the app's static singletons, so each
 * test starts like a fresh process. Tests then launch the activity, press keys and wait on
 * conditions. Waiting and pressing advance both real time and the main looper, so the app's own
 * threads make progress along with the tasks posted to the looper. Helpers read the download log,
 * the cache directory and what a view draws.
 */
package com.tv.goodapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tv.goodapps.cache.ImageCache;
import com.tv.goodapps.config.DesignConfig;
import com.tv.goodapps.download.filedl.database.DownloadApkEntity;
import com.tv.goodapps.download.filedl.database.DownloadDbHelper;
import com.tv.goodapps.download.filedl.database.DownloadLogManager;
import com.tv.goodapps.download.filedl.service.DownloadService;
import com.tv.goodapps.screen.AppTileView;
import com.tv.goodapps.screen.HomeScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.StubServer;
import tv.TvSystem;

/** Starts the app as its host does, against the stand-in servers, and drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static so that the server and its port last across tests; it is started once and is not
	 * stopped here.
	 */
	protected static StubServer server;
	protected MainActivity activity;
	protected final List<Intent> started = new ArrayList<>();

	@Before
	public void freshProcess() throws Exception {
		if (server == null) {
			server = new StubServer(new File("stubs")).start(0);
		}
		serverUp();
		// Each test starts from a chunk delay of 10. Tests raise it to catch a download partway
		// through and set it to 0 to let the download finish quickly.
		server.setChunkDelay(10);
		// a new app process: the app's singletons start empty
		setStatic(DownloadService.class, "instance", null);
		setStatic(DownloadDbHelper.class, "instance", null);
		((AtomicInteger) getStatic(DownloadDbHelper.class, "openCount")).set(0);
		((Map<?, ?>) getStatic(ImageCache.class, "bitmaps")).clear();
		DesignConfig.silentMode = false;
	}

	/** Points the app's connections at a closed port, as if the servers were down. */
	protected static void serverDown() throws IOException {
		// The port was free while this socket held it, and once the socket closes at the end of
		// the block nothing listens on it, so connections through the proxy find no server.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	protected static void serverUp() {
		// Restores the proxy port to the stub server's port, undoing serverDown.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	protected HomeScreen home() {
		return (HomeScreen) activity.getScreen();
	}

	protected MainActivity launch() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Launch counts as done only once the first tile exists and holds the highlight, which
		// needs the catalog to have loaded from the server.
		waitFor(() -> tile(0) != null && focused() == tile(0));
		return activity;
	}

	protected void waitFor(BooleanSupplier done) throws Exception {
		// Each condition gets 20 seconds of real time, after which the assertion fails the test
		// with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// The looper's clock moves by the same 20 ms that were slept, so delayed posts such as
			// the 300 ms of scheduleFocus run in step with real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	protected void press(int... codes) {
		for (int code : codes) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			// Half a second of looper time after each key lets the delayed posts that the key
			// caused run before the next key.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	protected AppTileView tile(int i) {
		// Tiles carry the tag "ap-" plus their index, for example "ap-2" for the third tile; the
		// result is null while that tile is not in the view tree.
		return (AppTileView) activity.getWindow().getDecorView().findViewWithTag("ap-" + i);
	}

	protected View focused() {
		return activity.getScreen().getKeyHandler().getCurrentView();
	}

	/** The activities that the app started since the last call, the TV's system playing its part. */
	protected List<Intent> play() throws Exception {
		// Adds to started, which also keeps the intents that awaitInstaller drained, and returns
		// that whole list.
		started.addAll(TvSystem.play(activity));
		return started;
	}

	/** Waits for the app to open the installer; the installer is not played. */
	protected Intent awaitInstaller() throws Exception {
		waitFor(() -> {
			// Every intent drained here is kept in started, not only the installer's, and the
			// first ACTION_VIEW ends the wait, so the last intent kept is that one.
			Intent i = shadowOf(activity).getNextStartedActivity();
			if (i != null) {
				started.add(i);
			}
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		return started.get(started.size() - 1);
	}

	protected File cacheFile(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	protected List<DownloadApkEntity> logOf(String packName) {
		return new DownloadLogManager(RuntimeEnvironment.getApplication()).queryWhere("packName", packName);
	}

	/**
	 * Tests read index 1 as the tile's name, 2 as the package name, 3 as a version and 4 as a size
	 * in bytes.
	 */
	protected String[] app(int i) {
		return server.getApps().get(i);
	}

	/** What a view draws, in order: its bitmaps, and the sweep angle of each arc as a Float. */
	protected static List<Object> drawn(View view) {
		List<Object> drawn = new ArrayList<>();
		// The canvas records rather than draws: the three overrides catch bitmap and arc calls,
		// storing arc sweeps as Float so they stand apart from bitmaps, while any other drawing
		// goes to a 400 by 400 bitmap that is then dropped.
		view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
				drawn.add(bitmap);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.add(bitmap);
			}

			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
				drawn.add(sweep);
			}
		});
		return drawn;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds only fields declared on that class itself, not inherited ones.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		return field(type, name).get(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}
}
