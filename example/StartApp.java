/*
 * The start: MainActivity launched under Robolectric (the app's host here) against the stand-in
 * servers of stubs/, with the remote keys of -Dkeys (LEFT, RIGHT, UP, DOWN, CENTER, BACK, MENU)
 * pressed one by one, the TV's system played by stubs/tv, then the activities that the app started
 * printed and a screenshot written. The plain test command does not run it (see README.md).
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tv.goodapps.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import tv.TvSystem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final List<Intent> started = new ArrayList<>();

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(new File("stubs")).start(0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(activity, 3000);
		for (String key : System.getProperty("keys", "").split(",")) {
			if (!key.isEmpty()) {
				int code = keyCode(key.trim());
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				System.out.println("key: " + key);
				run(activity, 1500);
			}
		}
		run(activity, Long.getLong("wait", 5000));
		for (Intent intent : started) {
			System.out.println("started: " + intent);
		}
		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/** Lets the app's threads and main looper run for a while, playing the TV's system. */
	private void run(MainActivity activity, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			started.addAll(TvSystem.play(activity));
		}
	}

	private static int keyCode(String key) {
		switch (key) {
		case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
		case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "UP": return KeyEvent.KEYCODE_DPAD_UP;
		case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
		case "CENTER": return KeyEvent.KEYCODE_DPAD_CENTER;
		case "BACK": return KeyEvent.KEYCODE_BACK;
		case "MENU": return KeyEvent.KEYCODE_MENU;
		default: throw new IllegalArgumentException("unknown key " + key);
		}
	}
}
