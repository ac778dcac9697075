package com.vellavan.babygo;

import android.content.Intent;
import android.os.Looper;

import com.vellavan.babygo.activity.FirstActivity;
import com.vellavan.babygo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app as its host does, against the replacement server, from the
 * launcher's FirstActivity to the main screen, and leaves a PNG of each screen in target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		screenshot(first, "1-first");
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
			next = shadowOf(first).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tabs = {R.id.radio_0, R.id.radio_1, R.id.radio_2};
		for (int i = 0; i < tabs.length; i++) {
			// the bottom bar's tabs: the home tab's sort tabs use the same ids
			MainActivity.group.findViewById(tabs[i]).performClick();
			for (int j = 0; j < 20; j++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			screenshot(main, (i + 2) + "-main-tab" + i);
		}
	}
}
