package com.vellavan.babygo;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.taobao.top.request.TradeCloseRequest;
import com.vellavan.babygo.activity.FirstActivity;
import com.vellavan.babygo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	@Test
	public void launcherChecksTheVersionAndOpensTheHomeTab() throws Exception {
		server.db.getJSONObject("version").put("version", "1");
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		waitForToast("当前是最新版本");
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
		tap(hidden, hidden.getWidth() / 2, 10);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void topRequestGivesItsApiNameAndTextParams() {
		TradeCloseRequest request = new TradeCloseRequest();
		request.setTid(42L);
		request.setReason("买家不想买了");
		Map<String, String> params = request.getTextParams();
		assertEquals("taobao.trade.close", request.getApiName());
		assertEquals("42", params.get("tid"));
		assertEquals("买家不想买了", params.get("close_reason"));
	}
}
