/*
 * Robolectric tests of the account screens, run against the replacement shop server that
 * AppTestCase starts for each test. Each test builds activities, types into fields and clicks
 * views through small helpers. It then waits with waitFor or waitForToast while the main looper
 * runs, so that background requests can answer. Outcomes are checked as toasts, as values in the
 * app's preferences, and as rows in server.db found through member and row. A click does not
 * launch the next screen by itself: tests read the recorded intent and build the target activity
 * from it.
 */
package com.vellavan.babygo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Service.DownloadService;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.activity.*;
import com.vellavan.babygo.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

	/**
	 * The key stored for member babygo after a successful login; several tests put it into the
	 * preferences directly to start already logged in.
	 */
	static final String KEY1 = "babygo0000000000000000000000key1";

	/**
	 * The cast holds because the runner's Config makes AppTestCase.App, a MyApplication, the
	 * application.
	 */
	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * The store that the tests read userkey, username, babyname and babyid back from.
	 */
	static SharedPreferences prefs() {
		return app().getPreferences();
	}

	/**
	 * Sets the text directly, so the screen's own validation sees exactly this string.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen the last tap opened (its class name). */
	static String next(Activity a) {
		// Each call consumes one recorded start, so checks inside a loop each see the start made
		// by their own click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Returns null when no member row has that value, which the failed-registration test relies
	 * on.
	 */
	static JSONObject member(String field, String value) throws Exception {
		return row("members", field, value);
	}

	@Test
	public void loginStoresTheKeyAndTheFirstBabyThenCloses() {
		LoginActivity login = buildActivity(LoginActivity.class).setup().get();
		// With empty fields the refusal is local: the toast is checked at once, without waiting
		// for the server.
		click(login, R.id.btn_subimt);
		assertEquals("请将信息填写完整", toast());
		type(login, R.id.edit_name, "babygo");
		type(login, R.id.edit_pwd, "123456");
		click(login, R.id.btn_subimt);
		// The screen closes only after the server answers, hence the wait.
		waitFor("login closes", login::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals(KEY1, prefs().getString("userkey", ""));
		assertEquals("babygo", prefs().getString("username", ""));
		// The member's first baby is saved with the login, name and id alike.
		assertEquals("小宝", prefs().getString("babyname", ""));
		assertEquals("1", prefs().getString("babyid", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
		LoginActivity login = buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_name, "babygo");
		type(login, R.id.edit_pwd, "654321");
		click(login, R.id.btn_subimt);
		// This text comes in the server's reply, so the test waits for it rather than reading it
		// at once.
		waitForToast("用户名或密码错误");
		assertEquals("", prefs().getString("userkey", ""));
		assertEquals("", prefs().getString("username", ""));
		assertFalse(login.isFinishing());
	}

	/**
	 * Only the name and the two passwords vary between calls; the email field is always filled the
	 * same way.
	 */
	static void register(RegisterActivity reg, String name, String pwd, String pwd1) {
		type(reg, R.id.edit_name, name);
		type(reg, R.id.edit_pwd, pwd);
		type(reg, R.id.edit_pwd1, pwd1);
		type(reg, R.id.edit_email, "mum@example.com");
		click(reg, R.id.btn_subimt);
	}

	@Test
	public void registerFromTheLoginScreenLogsTheNewMemberIn() throws Exception {
		Login_otherActivity other = buildActivity(Login_otherActivity.class).setup().get();
		click(other, R.id.btn_register);
		Intent intent = shadowOf(other).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the recorded intent, so whatever the login screen put in it reaches the
		// register screen.
		RegisterActivity reg = buildActivity(RegisterActivity.class, intent).setup().get();
		register(reg, "newmum", "abcdef", "abcdef");
		waitFor("register closes", reg::isFinishing);
		assertEquals("注册成功", toast());
		JSONObject m = member("username", "newmum");
		assertEquals("mum@example.com", m.getString("email"));
		// The key the server gave the new row is the one stored locally, so registration also logs
		// the member in.
		assertEquals(m.getString("key"), prefs().getString("userkey", ""));
		assertEquals("newmum", prefs().getString("username", ""));
	}

	@Test
	public void registerShowsTheServersErrorsAndStoresNothing() throws Exception {
		RegisterActivity reg = buildActivity(RegisterActivity.class).setup().get();
		register(reg, "babygo", "abcdef", "abcdef");
		// The name is already taken; a second attempt on the same screen follows.
		waitForToast("该用户名已被注册");
		register(reg, "newmum", "abcdef", "abcdeg");
		waitForToast("两次输入的密码不一致");
		// Neither refused attempt created a row.
		assertNull(member("username", "newmum"));
		assertEquals("", prefs().getString("userkey", ""));
		assertFalse(reg.isFinishing());
	}

	static String signInWith(int button) {
		// Cleared first so that the key read afterwards was written by this sign-in.
		app().putInfo("userkey", "");
		Login_otherActivity other = buildActivity(Login_otherActivity.class).setup().get();
		click(other, button);
		waitFor("signed in", other::isFinishing);
		assertEquals("登陆成功！", toast());
		return prefs().getString("userkey", "");
	}

	@Test
	public void thirdPartyLoginsMakeOneMemberPerAccountAndFindItAgain() throws Exception {
		// Buttons and server types are paired by index.
		int[] buttons = {R.id.btn_qq, R.id.btn_weixin, R.id.btn_xinlang, R.id.btn_taobao};
		String[] types = {"QQ", "Wechat", "sina", "taobao"};
		for (int i = 0; i < buttons.length; i++)
			assertEquals(types[i], member("key", signInWith(buttons[i])).getString("type"));
		// Row count after one sign-in per button, used to show that later sign-ins add no rows.
		int members = server.db.getJSONArray("members").length();
		// A repeat sign-in with the same button gets back the existing member's key.
		assertEquals(member("type", "QQ").getString("key"), signInWith(R.id.btn_qq));
		// the Me tab's Taobao button: TaobaoLogin finds the member the Taobao button made
		app().putInfo("userkey", "");
		// TaobaoLogin signs in without any click, finishing on its own once the server answers.
		TaobaoLogin taobao = buildActivity(TaobaoLogin.class).setup().get();
		waitFor("taobao login closes", taobao::isFinishing);
		assertEquals(member("type", "taobao").getString("key"), prefs().getString("userkey", ""));
		assertEquals(members, server.db.getJSONArray("members").length());
	}

	@Test
	public void meTabLoggedInShowsTheAccountAndOpensEachEntry() {
		// Set before MainActivity is built, so the Me tab loads the profile for this member.
		app().putInfo("userkey", KEY1);
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		// The static radio group of the bottom bar; radio_2 selects the Me tab.
		MainActivity.group.check(R.id.radio_2);
		// The balance appearing shows that the profile request has answered.
		waitFor("profile", () -> "88.50".equals(text(main, R.id.txtyucun)));
		assertTrue(main.findViewById(R.id.islogin).isShown());
		assertEquals("━━ babygo ━━", text(main, R.id.txtusername));
		assertEquals("20", text(main, R.id.txtbeibi));
		// Paired by index with screens below, eleven entries each.
		int[] entries = {R.id.txt1, R.id.txt2, R.id.txt_address, R.id.txt_collect, R.id.txt_card, R.id.txt_myorder,
				R.id.txt_returnmoney, R.id.txt6, R.id.txt_shoppingcar, R.id.txt11, R.id.fragment_my_image_user};
		Class<?>[] screens = {MyBabyActivity.class, ILikeActivity.class, MyAddressActivity.class, MyCollectActivity.class,
				MyCardIdActivity.class, MyOrderActivity.class, ReturnMoneyActivity.class, MyMsgActivity.class,
				MyShoppingCar_Activity.class, SettingActivity.class, PersonalCenterActivity.class};
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(screens[i].getName(), next(main));
		}
	}

	@Test
	public void meTabLoggedOutSendsMemberEntriesToLoginAndOpensTheWebPages() {
		// Robolectric starts each test with empty preferences, so no key is stored and the tab
		// shows its logged-out panel.
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		MainActivity.group.check(R.id.radio_2);
		// Runs pending main-thread work so the panel switch has taken effect.
		shadowOf(getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.nologin).isShown());
		int[] members = {R.id.txt1, R.id.txt2, R.id.txt_address, R.id.txt_collect, R.id.txt_card, R.id.txt_myorder,
				R.id.txt_returnmoney, R.id.txt6, R.id.txt_shoppingcar, R.id.btn_otherLogin};
		// Every member-only entry, and the other-login button, leads to Login_otherActivity
		// instead.
		for (int id : members) {
			click(main, id);
			assertEquals(Login_otherActivity.class.getName(), next(main));
		}
		click(main, R.id.btn_taobaoLogin);
		assertEquals(TaobaoLogin.class.getName(), next(main));
		// These four entries open WebViewActivity, and the page must load exactly the url extra it
		// was given.
		for (int id : new int[]{R.id.txt31, R.id.txt_car, R.id.txt43, R.id.txt8}) {
			click(main, id);
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			WebViewActivity page = buildActivity(WebViewActivity.class, web).setup().get();
			assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void personalCenterShowsTheProfileSavesTheBirthdayAndLogsOut() throws Exception {
		app().putInfo("userkey", KEY1);
		app().putInfo("babyid", "1");
		PersonalCenterActivity pc = buildActivity(PersonalCenterActivity.class).setup().get();
		waitFor("profile", () -> "babygo".equals(text(pc, R.id.txt_username)));
		// The fields are joined and compared in one string, so a single failure shows all of them.
		assertEquals("120 88.50 20 babygo@example.com 1990-05-20 广东省 广州市 天河区", String.join(" ", text(pc, R.id.txt_dengji),
				text(pc, R.id.txtyucun1), text(pc, R.id.txtbeibi1), text(pc, R.id.txt_email), text(pc, R.id.txt_birthday),
				text(pc, R.id.txt_myaddress)));

		click(pc, R.id.txt_birthday);
		// The birthday screen is started for a result, which the test delivers by hand below.
		ShadowActivity.IntentForResult asked = shadowOf(pc).getNextStartedActivityForResult();
		UpdatabirthdayActivity birthday = buildActivity(UpdatabirthdayActivity.class, asked.intent).setup().get();
		((NumberPicker) birthday.findViewById(R.id.year)).setValue(2000);
		((NumberPicker) birthday.findViewById(R.id.month)).setValue(2);
		((NumberPicker) birthday.findViewById(R.id.day)).setValue(29);
		// Commit, then the header's left button; the result code and intent this leaves are passed
		// to pc.
		click(birthday, R.id.txt_commit);
		click(birthday, R.id.txt_header_left);
		shadowOf(pc).receiveResult(asked.intent, shadowOf(birthday).getResultCode(), shadowOf(birthday).getResultIntent());
		// The toast marks the server's answer to the save that the returned result triggered.
		waitForToast("修改成功");
		assertEquals("2000-02-29", text(pc, R.id.txt_birthday));
		// The new date must reach both the screen and member row 1 on the server.
		assertEquals("2000-02-29", member("member_id", "1").getString("birthday"));

		// Logging out closes the screen and empties the key, name and baby id.
		click(pc, R.id.btn_exit);
		assertTrue(pc.isFinishing());
		for (String name : new String[]{"userkey", "username", "babyid"})
			assertEquals(name, "", prefs().getString(name, ""));
	}

	@Test
	public void areaWheelsPickProvinceCityAndDistrictForThePersonalCenter() throws Exception {
		app().putInfo("userkey", KEY1);
		PersonalCenterActivity pc = buildActivity(PersonalCenterActivity.class).setup().get();
		waitFor("profile", () -> "babygo".equals(text(pc, R.id.txt_username)));
		click(pc, R.id.txt_myaddress);
		ShadowActivity.IntentForResult asked = shadowOf(pc).getNextStartedActivityForResult();
		UpdataAddressActivity area = buildActivity(UpdataAddressActivity.class, asked.intent).setup().get();
		// The three wheels start on the first province, city and district the server sends.
		waitFor("first areas", () -> "广东省-广州市-天河区".equals(text(area, R.id.edit_address)));
		// the city wheel is turned too before 浙江省's cities come: each reply fills its own level
		for (int id : new int[]{R.id.province, R.id.city}) {
			// The mdpi qualifier makes density 1, so a row is 40 px, and scrolling to 40 moves the
			// wheel to its second item.
			WheelView wheel = area.findViewById(id);
			wheel.scrollTo(0, 40);
			// The lift posts the wheel's check runnable, which snaps to the row and notifies the
			// screen.
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		// 200 ms covers the two 50 ms polls the check needs before it snaps.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor("areas of 浙江省", () -> "浙江省-杭州市-西湖区".equals(text(area, R.id.edit_address)));
		click(area, R.id.txt_header_left);
		shadowOf(pc).receiveResult(asked.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		waitForToast("修改成功");
		assertEquals("浙江省 杭州市 西湖区", text(pc, R.id.txt_myaddress));
		JSONObject m = member("member_id", "1");
		// The chosen ids and names are saved on the server member row as well.
		assertEquals("5 11 浙江省 杭州市 西湖区", m.getString("cityid") + " " + m.getString("areaid") + " " + m.getString("areainfo"));
	}

	/**
	 * The header's right button submits the form.
	 */
	static void change(ChangePasswordActivity a, String old, String pwd, String again) {
		type(a, R.id.edit_old_password, old);
		type(a, R.id.edit_new_password, pwd);
		type(a, R.id.edit_agin_password, again);
		click(a, R.id.txt_header_right);
	}

	@Test
	public void passwordChecksRunInOrderAndAWrongOldOneIsRefused() {
		app().putInfo("userkey", KEY1);
		ChangePasswordActivity a = buildActivity(ChangePasswordActivity.class).setup().get();
		// An empty old password is refused before anything else is checked.
		change(a, "", "abcde", "abcdeg");
		assertEquals("密码不能为空", toast());
		// Next comes the length check: five characters are too few.
		change(a, "123456", "abcde", "abcdeg");
		assertEquals("密码不能少于6位", toast());
		// Then the check that both new entries match.
		change(a, "123456", "abcdef", "abcdeg");
		assertEquals("俩次输入的密码不一样", toast());
		// Only input that passes all local checks reaches the server, which refuses the wrong old
		// password.
		change(a, "654321", "abcdef", "abcdef");
		waitForToast("原密码错误");
		assertFalse(a.isFinishing());
	}

	static boolean logsIn(String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", "babygo");
		map.put("password", password);
		map.put("client", "android");
		// Calls the login request directly, without a screen, and reads its Boolean result entry.
		return (Boolean) Http_Value.Login(map).get("result");
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() {
		app().putInfo("userkey", KEY1);
		ChangePasswordActivity a = buildActivity(ChangePasswordActivity.class).setup().get();
		change(a, "123456", "abcdef", "abcdef");
		// The screen closes once the server has accepted the change.
		waitFor("saved", a::isFinishing);
		assertEquals("修改成功", toast());
		assertTrue(logsIn("abcdef"));
		// The old password no longer works, so the change replaced it on the server.
		assertFalse(logsIn("123456"));
	}

	@Test
	public void settingsShowVersionClearCacheShareAndCall() throws Exception {
		SettingActivity s = buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0", text(s, R.id.txt_versionname));

		// A file in a subfolder of the cache directory; cleaning must empty the folder.
		File cached = new File(s.getCacheDir(), "img/a.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[]{1, 2});
		click(s, R.id.txt3);
		assertEquals(0, cached.getParentFile().list().length);
		assertEquals("已瘦身成功！", toast());

		click(s, R.id.txt1);
		// The share option opens a popup, and choosing a target dismisses it.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.btn_wx).performClick();
		assertFalse(share.isShowing());

		click(s, R.id.txt12);
		Intent dial = shadowOf(s).getNextStartedActivity();
		// The call entry opens the dialer with a fixed number, without placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void updateDownloadsTheFileAndStartsTheInstaller() throws Exception {
		// The server now reports a newer version, so checking for updates shows the dialog.
		server.db.getJSONObject("version").put("version", "2");
		SettingActivity s = buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.txt4);
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("有新版本发布,请下载安装\n修复已知问题，提升稳定性。", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// The test creates the service itself and registers its binder, so that binding from the
		// dialog connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Confirming starts the service with the download URL built from the server's address.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(server.url() + "download/babygo.apk", started.getStringExtra("url"));
		// onStartCommand is run by hand, since Robolectric does not start services by itself.
		service.withIntent(started).startCommand(0, 1);
		// the service reports to UpdateActivity, which closes when the download is done
		waitFor("download done", s::isFinishing);
		File apk = new File(Environment.getExternalStorageDirectory(), "EM.apk");
		// The saved file holds what the replacement server sends for that path.
		assertEquals("babygo update /download/babygo.apk", new String(Files.readAllBytes(apk.toPath()), UTF_8));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the downloaded file with the package MIME type.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void anUnknownKeyClearsTheMemberAndAsksToLogInAgain() {
		// Stale values, so the test can check that clearing them happened.
		for (String name : new String[]{"username", "babyid", "babyname"}) app().putInfo(name, "x");
		// A key the server does not know, which makes its reply report an invalid member.
		app().putInfo("userkey", "expired000000000000000000000key9");
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		waitFor("member cleared", () -> prefs().getString("userkey", "").isEmpty());
		for (String name : new String[]{"username", "babyid", "babyname"})
			assertEquals(name, "", prefs().getString(name, ""));
		// Keeps the last showing dialog that has the title view used for the notice.
		Dialog asked = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.txt_pay_title) != null) asked = d;
		assertEquals("由于部分原因，您登陆的账号已失效，请重新登陆", ((TextView) asked.findViewById(R.id.txt_pay_title)).getText().toString());
		while (shadowOf(main).getNextStartedActivity() != null) ;
		asked.findViewById(R.id.text_pay_left).performClick();
		assertEquals(Login_otherActivity.class.getName(), next(main));
	}

	@Test
	public void messagesOpenTheTappedRowAndTheWriteScreen() {
		app().putInfo("userkey", KEY1);
		MyMsgActivity msgs = buildActivity(MyMsgActivity.class).setup().get();
		// The pull-to-refresh widget wraps a plain ListView; the wait counts only data rows,
		// leaving out the header and footer.
		ListView list = ((PullToRefreshListView) msgs.findViewById(R.id.listView_msg)).getRefreshableView();
		waitFor("rows", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// the last row: the list's positions count the pull header first
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent reply = shadowOf(msgs).getNextStartedActivity();
		assertEquals(MyMsg_reply_Activity.class.getName(), reply.getComponent().getClassName());
		assertEquals("1", reply.getStringExtra("msgid"));
		MyMsg_reply_Activity replyScreen = buildActivity(MyMsg_reply_Activity.class, reply).setup().get();
		// The header's left button closes each screen it opens.
		click(replyScreen, R.id.btn_headerleft);
		assertTrue(replyScreen.isFinishing());

		click(msgs, R.id.btn_headerright);
		Intent write = shadowOf(msgs).getNextStartedActivity();
		assertEquals(SendMsgActivity.class.getName(), write.getComponent().getClassName());
		SendMsgActivity send = buildActivity(SendMsgActivity.class, write).setup().get();
		click(send, R.id.btn_headerleft);
		assertTrue(send.isFinishing());
	}
}
