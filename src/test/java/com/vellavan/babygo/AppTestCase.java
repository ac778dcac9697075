package com.vellavan.babygo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellavan.babygo.Manages.DefaultValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;

import babygo.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test gets a fresh replacement server (stubs/server), and the app's setting
 * DefaultValues.HTTP_URL points at it before the application starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.App.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class AppTestCase {

	static ShopServer server;

	/** The app as the host starts it, with its server setting pointing at the replacement. */
	public static class App extends MyApplication {
		@Override
		public void onCreate() {
			try {
				server = ShopServer.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Native graphics set up their JNI class references on first use; the main thread does it
			// here, before the image loaders decode on several threads at once.
			Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			warm.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());
			warm.copyPixelsToBuffer(ByteBuffer.allocate(4));
			getSharedPreferences("babygo", MODE_PRIVATE).edit().putString(DefaultValues.HTTP_URL, server.url()).commit();
			super.onCreate();
		}
	}

	/** Lets the requests still running answer before the server goes, so that none reaches the next test. */
	@After
	public void stopServer() throws InterruptedException {
		quiet();
		server.stop();
	}

	/** Runs the main looper until the condition holds (background calls answer meanwhile). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets every request the screen started answer, the clock running: until the server has been idle for 300 ms. */
	public static void settle() throws InterruptedException {
		if (!quiet()) fail("the server did not fall quiet");
	}

	private static boolean quiet() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (server.busy == 0 && System.currentTimeMillis() - server.lastAnswer > 300) return true;
		}
		return false;
	}

	/** A finger tap at (x, y) inside view v, through the window as the screen sends it. */
	public static void tap(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	public static void tap(View v) {
		tap(v, v.getWidth() / 2, v.getHeight() / 2);
	}

	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs a member in as the login screen leaves it: the key and the name in the preferences. */
	public static MyApplication login(String key, String name) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.putInfo("userkey", key);
		app.putInfo("username", name);
		return app;
	}

	/** The activity that activity started next, which must be of the given type. */
	public static Intent opened(Activity activity, Class<?> type) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The row of the server's list whose field has the value, or null. */
	public static JSONObject row(String list, String field, String value) throws Exception {
		JSONArray rows = server.db.getJSONArray(list);
		for (int i = 0; i < rows.length(); i++)
			if (value.equals(rows.getJSONObject(i).optString(field))) return rows.getJSONObject(i);
		return null;
	}

	/** Saves what the screen shows as target/screens/NAME.png. */
	public static void screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
