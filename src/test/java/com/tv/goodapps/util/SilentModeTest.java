/*
 * Checks that with silent mode on, installing and uninstalling an app run shell commands, which
 * the test finds in a log file, instead of starting the system's installer screens. It first
 * installs app 0 so there is something to remove. It then drives the screen with key presses and
 * polls the log until each expected command appears.
 */
package com.tv.goodapps.util;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.tv.goodapps.AppTestCase;
import com.tv.goodapps.config.DesignConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import server.StubServer;
import tv.TvSystem;

public class SilentModeTest extends AppTestCase {
	private final File calls = new File("target/stub-calls.log");

	private boolean called(String line) {
		try {
			// A missing log counts as not called, so waitFor keeps polling instead of failing.
			return calls.exists() && Files.readAllLines(calls.toPath()).contains(line);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void installAndUninstallGoThroughSetpropAndAdb() throws Exception {
		// Clears commands left by earlier runs, so only this run's commands can match.
		calls.delete();
		DesignConfig.silentMode = true;
		TvSystem.install(RuntimeEnvironment.getApplication(), app(0)[2], app(0)[3]);
		launch();
		File apk = cacheFile(app(1)[2] + ".apk");
		Files.write(apk.toPath(), StubServer.apkBytes(app(1)));

		press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		waitFor(() -> called("adb -s 127.0.0.1:5555 shell pm install -r '" + apk.getAbsolutePath() + "'"));
		assertTrue(called("setprop persist.service.adb.enable 1"));

		press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		String uninstall = "adb -s 127.0.0.1:5555 uninstall " + app(0)[2];
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_DPAD_CENTER));
		// the key comes back with the toast up, before adb is done
		assertNotNull(ShadowToast.getLatestToast());
		// Right after the key returns, the uninstall command must not be logged yet.
		assertFalse(called(uninstall));
		waitFor(() -> called(uninstall));
		// No uninstaller activity was started for the removal.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
