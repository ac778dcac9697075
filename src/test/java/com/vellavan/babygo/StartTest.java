/*
 * Robolectric tests cover the launcher's version check and hand-off to the main screen, taps and
 * late server answers on the main screen, and login events reaching a main screen that has been
 * closed. One test needs no screen at all and only reads a TOP TradeCloseRequest's API name and
 * text parameters. The server, login and wait helpers come from AppTestCase.
 */
package com.vellavan.babygo;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.taobao.top.request.TradeCloseRequest;
import com.vellavan.babygo.activity.FirstActivity;
import com.vellavan.babygo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	@Test
	public void launcherChecksTheVersionAndOpensTheHomeTab() throws Exception {
		// With the db's version set to "1", the launcher reports that the app is up to date.
		server.db.getJSONObject("version").put("version", "1");
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		waitForToast("当前是最新版本");
		// Three seconds of idle let the launcher go on to start MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio);
		assertEquals(R.id.radio_0, tabs.getCheckedRadioButtonId());
		assertTrue(main.findViewById(R.id.listView_home).isShown());
	}

	@Test
	public void aTapOnTheHomeTabAtStartReachesNoHiddenTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		View hidden = main.findViewById(R.id.btn_taobaoLogin); // the Me tab's, under the home tab's hint bar
		// Taps 10 px below the top of that button's area, where the home tab's hint bar lies over
		// it; no screen may be started.
		tap(hidden, hidden.getWidth() / 2, 10);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aMainScreenClosedBeforeItsLoadsAnswerTakesNoneOfThem() throws Exception {
		login("babygo0000000000000000000000key1", "babygo");
		// A failing sale list makes one late answer an error, which is also handled after the
		// screen is gone.
		server.down.add("index/sale"); // the sale tab's list fails, to be told in a toast
		// the server (one thread, held at its data) answers nothing until the screen is closed
		synchronized (server.db) {
			// Inside the block the server cannot answer, so every load answers only after destroy;
			// the test passes if settling then throws nothing.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void aClosedMainScreenNoLongerTakesTheLoginEvents() throws Exception {
		login("babygo0000000000000000000000key1", "babygo");
		MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
		settle();
		// the key has expired: the new main screen asks to log in again, the closed one asks nothing
		login("expired000000000000000000000key9", "babygo");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new main screen clears the stored userkey when the server refuses the key.
		waitFor("member cleared", () -> ((MyApplication) main.getApplication()).getPreferences().getString("userkey", "").isEmpty());
		settle();
		boolean mainAsked = false;
		for (Dialog asked : ShadowDialog.getShownDialogs()) {
			// A dialog's context wraps the activity that showed it, so its base context tells
			// which screen asked.
			Object screen = ((ContextWrapper) asked.getContext()).getBaseContext();
			assertNotSame(closed, screen);
			// No dialog may come from the closed screen, and at least one must come from the new
			// one.
			mainAsked |= screen == main;
		}
		assertTrue(mainAsked);
	}

	@Test
	public void topRequestGivesItsApiNameAndTextParams() {
		TradeCloseRequest request = new TradeCloseRequest();
		request.setTid(42L);
		request.setReason("买家不想买了");
		Map<String, String> params = request.getTextParams();
		// The reason is sent as close_reason, and the long tid as the string "42".
		assertEquals("taobao.trade.close", request.getApiName());
		assertEquals("42", params.get("tid"));
		assertEquals("买家不想买了", params.get("close_reason"));
	}
}
