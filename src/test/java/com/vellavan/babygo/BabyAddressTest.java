/*
 * Robolectric tests that drive the baby, address and ID-card screens against the inherited test
 * `server`. They check what the screens show, which screen they start, the toasts they raise and
 * the rows left in `server.db`. Static helpers do the repeated gestures: logging in, waiting until
 * a list is laid out, picking a date or an area, and uploading an avatar through the gallery and
 * crop results. Each test chains these helpers so that one screen's output, such as a started
 * Intent, becomes the next screen's input. Lists are reloaded by pausing and resuming their
 * `ActivityController`, which is how rows written straight into `server.db` reach the screen.
 * Answers arrive asynchronously, so most checks go through `waitFor` or `waitForToast` rather than
 * asserting at once.
 */
package com.vellavan.babygo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Tools.PicUtil;
import com.vellavan.babygo.activity.AddBabyActivity;
import com.vellavan.babygo.activity.AddCardIdActivity;
import com.vellavan.babygo.activity.ChangeCardActivity;
import com.vellavan.babygo.activity.MainActivity;
import com.vellavan.babygo.activity.MyAddressActivity;
import com.vellavan.babygo.activity.MyAddress_Edit_Activity;
import com.vellavan.babygo.activity.MyBabyActivity;
import com.vellavan.babygo.activity.MyBaby_chooseActivity;
import com.vellavan.babygo.activity.MyCardIdActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BabyAddressTest extends AppTestCase {

	/**
	 * Logs in as the babygo account, which the tests below expect to own one baby, one default
	 * address and one ID card. The application is returned so a test can read the preferences it
	 * stores.
	 */
	static MyApplication login() {
		return login("babygo0000000000000000000000key1", "babygo");
	}

	/** The baby list once it shows n babies above its footer row. */
	static ListView babies(Activity a, int n) {
		// The extra row is the "add baby" footer, so one baby means waiting for 2. Both the
		// adapter count and the child count must match, because callers then read rows through
		// `getChildAt`, which only sees views that are laid out.
		ListView list = (ListView) a.findViewById(R.id.listView_baby);
		waitFor(n + " babies", () -> list.getAdapter().getCount() == n + 1 && list.getChildCount() == n + 1);
		return list;
	}

	/**
	 * `i` indexes laid-out children, so it matches the adapter position only while the list is
	 * scrolled to its top.
	 */
	static String row(ListView list, int i, int id) {
		return text(list.getChildAt(i), id);
	}

	static JSONObject baby(String bid) throws Exception {
		// Looks the baby up by `bid` in the server's `babies` table through the inherited `row`
		// helper.
		return row("babies", "bid", bid);
	}

	static void pickDate(Activity a, LocalDate d) {
		// Clicking the date field is what opens the `DatePickerDialog`; the latest dialog shown is
		// taken to be that picker.
		a.findViewById(R.id.babydate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: 2025-03-09 becomes `updateDate(2025, 2, 9)`.
		picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK button posted, so the date field is updated before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myBabiesListsAgeOpensAddAndEditAndReloadsOnReturn() throws Exception {
		login();
		ActivityController<MyBabyActivity> c = Robolectric.buildActivity(MyBabyActivity.class).setup();
		MyBabyActivity a = c.get();
		ListView list = babies(a, 1);
		assertEquals("小宝  小王子", row(list, 0, R.id.mybabyname));
		assertTrue(row(list, 0, R.id.mybabyage).startsWith("1岁"));
		ShadowActivity sa = shadowOf(a);

		// Tapping a baby row opens the edit screen and passes the baby's id as `babyid`.
		tap(list.getChildAt(0));
		Intent edit = sa.getNextStartedActivity();
		assertEquals(AddBabyActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("babyid"));
		// 底部“添加宝宝”行的空白处不是一行宝宝
		tap(list.getChildAt(1), 20, 3);
		// Tapping the footer's empty area must start nothing.
		assertNull(sa.getNextStartedActivity());
		a.findViewById(R.id.addbaby).performClick();
		// The add button starts the same screen without a `babyid`, which is how adding differs
		// from editing.
		assertNull(sa.getNextStartedActivity().getStringExtra("babyid"));

		// Writes a second baby straight into the server data. The assertions below show that `img`
		// 2 reads as 小公主 and that `born_days_ago` 0 reads as "1天".
		server.db.getJSONArray("babies").put(new JSONObject("{bid:'9',member_id:'1',bname:'二宝',img:2,born_days_ago:0}"));
		// Pausing and resuming is what makes the list ask the server again.
		c.pause().resume();
		list = babies(a, 2);
		assertEquals("二宝  小公主", row(list, 1, R.id.mybabyname));
		assertEquals("1天", row(list, 1, R.id.mybabyage));
	}

	/** 头像：从相册选，裁剪，上传 */
	static void upload(AddBabyActivity a, Bitmap photo) {
		a.findViewById(R.id.image_baby_avater).performClick();
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		ShadowActivity sa = shadowOf(a);
		// The crop request is only started after the gallery result arrives, so this must come
		// before reading the crop Intent.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropped picture comes back as the `data` extra. The screen then uploads it and
		// toasts "头像上传成功".
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("头像上传成功");
	}

	@Test
	public void addBabyUploadsTheAvatarAndShowsInListAndSideMenu() throws Exception {
		login();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView menu = (ListView) main.get().findViewById(R.id.listView_order_list1);
		// The side menu first shows the one existing baby. The main screen is then paused, so that
		// resuming it later reloads the menu.
		waitFor("side menu baby", () -> menu.getAdapter() != null && menu.getAdapter().getCount() == 1);
		main.pause();
		ActivityController<MyBabyActivity> mc = Robolectric.buildActivity(MyBabyActivity.class).setup();
		MyBabyActivity mine = mc.get();
		babies(mine, 1);
		mine.findViewById(R.id.addbaby).performClick();
		AddBabyActivity a = Robolectric.buildActivity(AddBabyActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

		((EditText) a.findViewById(R.id.babyname)).setText("小花");
		// `radio_1` is stored as `img` 2, as asserted after saving.
		a.findViewById(R.id.radio_1).performClick();
		pickDate(a, LocalDate.of(2025, 3, 9));
		// The field shows the date without zero padding, joined by '-'.
		assertEquals("2025-3-9", AppTestCase.text(a, R.id.babydate));
		upload(a, Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888));

		a.findViewById(R.id.txt_save).performClick();
		waitForToast("保存成功");
		assertTrue(a.isFinishing());
		// The server gives the new baby `bid` 101, and its avatar file name carries the same
		// number.
		JSONObject b = baby("101");
		assertEquals("小花", b.getString("bname"));
		assertEquals(2, b.getInt("img"));
		assertEquals("2025/3/9", b.getString("birthyear") + "/" + b.getString("birthmonth") + "/" + b.getString("birthday"));
		assertTrue(b.getString("avatar").endsWith("/img/avatar/upload101.jpg"));

		// 回到列表重新加载
		mc.pause().resume();
		ListView list = babies(mine, 2);
		assertEquals("小花  小公主", row(list, 1, R.id.mybabyname));
		main.resume();
		// Resuming the main screen must reload the side menu as well as the list.
		waitFor("side menu shows it", () -> menu.getAdapter().getCount() == 2);
	}

	/** The edit screen of baby 1 (小宝), loaded. */
	static AddBabyActivity editBaby1() {
		AddBabyActivity a = Robolectric.buildActivity(AddBabyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddBabyActivity.class).putExtra("babyid", "1")).setup().get();
		// Waits for the name field to fill, so every later read sees the loaded baby and not empty
		// fields.
		waitFor("baby loaded", () -> AppTestCase.text(a, R.id.babyname).equals("小宝"));
		return a;
	}

	@Test
	public void theUploadedAvatarIsServedBackAtItsPath() throws Exception {
		login();
		AddBabyActivity a = editBaby1();
		Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		upload(a, photo);
		a.findViewById(R.id.txt_save).performClick();
		waitForToast("保存成功");
		// Downloads the stored avatar URL and compares its bytes with the Base64 encoding the app
		// makes of the same bitmap. This shows the server keeps exactly the uploaded bytes.
		try (InputStream in = new URL(baby("1").getString("avatar")).openStream()) {
			assertArrayEquals(Base64.decode(PicUtil.Bitmap2StrByBase64(photo), Base64.NO_WRAP), in.readAllBytes());
		}
	}

	@Test
	public void editBabyLoadsItAndSavesAsExpectingWithTheDueDate() throws Exception {
		login();
		AddBabyActivity a = editBaby1();
		JSONObject b = baby("1");
		assertEquals(b.getString("birthyear") + "-" + b.getString("birthmonth") + "-" + b.getString("birthday"), AppTestCase.text(a, R.id.babydate));
		// Baby 1's stored type shows as `radio_0`.
		assertTrue(((RadioButton) a.findViewById(R.id.radio_0)).isChecked());

		((EditText) a.findViewById(R.id.babyname)).setText("豆豆");
		// `radio_2` is the expecting state, stored as `img` 3. The date picked then acts as a due
		// date, 100 days ahead so that it lies in the future.
		a.findViewById(R.id.radio_2).performClick();
		LocalDate due = LocalDate.now().plusDays(100);
		pickDate(a, due);
		a.findViewById(R.id.txt_save).performClick();
		waitForToast("保存成功");
		// `b` was fetched before saving yet shows the new values, so `baby()` returns the record
		// the server itself keeps.
		assertEquals("豆豆", b.getString("bname"));
		assertEquals(3, b.getInt("img"));

		MyBabyActivity mine = Robolectric.buildActivity(MyBabyActivity.class).setup().get();
		ListView list = babies(mine, 1);
		assertEquals("豆豆  孕期中", row(list, 0, R.id.mybabyname));
		// For an expecting baby the age column shows the due date, for example "预产期：2025年6月17日".
		assertEquals("预产期：" + due.getYear() + "年" + due.getMonthValue() + "月" + due.getDayOfMonth() + "日", row(list, 0, R.id.mybabyage));
	}

	@Test
	public void chooseBabySetsThePreferencesAllAndBrowseSetTheType() throws Exception {
		MyApplication app = login();
		MyBaby_chooseActivity a = Robolectric.buildActivity(MyBaby_chooseActivity.class).setup().get();
		ListView list = babies(a, 1);
		assertEquals("小宝  小王子", row(list, 0, R.id.mybabyname));
		// A tap at an offset inside the footer row must not choose anything or close the screen.
		tap(list.getChildAt(1), 20, 1);
		assertFalse(a.isFinishing());
		tap(list.getChildAt(0));
		assertTrue(a.isFinishing());
		// Choosing a baby sets the static `MainActivity.babytype` to "-3" and stores the baby's
		// id, name and sex in the preferences.
		assertEquals("-3", MainActivity.babytype);
		assertEquals("1", app.getPreferences().getString("babyid", ""));
		assertEquals("小宝", app.getPreferences().getString("babyname", ""));
		assertEquals("小王子", app.getPreferences().getString("babysex", ""));

		// A new screen is built for each button. The preferences keep baby 1 after "随便逛逛", which
		// only changes `babytype` to "-2".
		a = Robolectric.buildActivity(MyBaby_chooseActivity.class).setup().get();
		a.findViewById(R.id.btn_all).performClick();
		assertEquals("-1", MainActivity.babytype);
		a = Robolectric.buildActivity(MyBaby_chooseActivity.class).setup().get();
		a.findViewById(R.id.btn_suibian).performClick();
		assertEquals("-2", MainActivity.babytype);
		assertEquals("1", app.getPreferences().getString("babyid", ""));
		a = Robolectric.buildActivity(MyBaby_chooseActivity.class).setup().get();
		a.findViewById(R.id.addbaby).performClick();
		assertEquals(AddBabyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static JSONArray addresses() throws Exception {
		// The server's address table itself, so a test sees what the screens saved.
		return server.db.getJSONArray("addresses");
	}

	static void pickArea(Activity a, String... names) {
		a.findViewById(R.id.textView_area_content).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int[] ids = {R.id.spinner_province_area_dialog, R.id.spinner_city_area_dialog, R.id.spinner_region_area_dialog};
		// The three spinners are filled one after another. The lambda both searches and selects,
		// so polling goes on until the options loaded for the previous level include the name.
		// `names` needs at least three entries.
		for (int l = 0; l < 3; l++) {
			Spinner s = (Spinner) d.findViewById(ids[l]);
			String name = names[l];
			waitFor(name, () -> {
				for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++)
					if (s.getAdapter().getItem(i).equals(name)) {
						s.setSelection(i);
						return true;
					}
				return false;
			});
		}
		// The dialog's OK button writes the choice into the area field, joined by spaces as
		// asserted later.
		d.findViewById(R.id.button_ok_area_dialog).performClick();
	}

	static void save(Activity a, String toast) {
		a.findViewById(R.id.btn_save).performClick();
		// The toast is read at once without waiting, so the validation toasts checked this way
		// must be raised synchronously by the click.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressesListAndAddWithTheChecksInOrderAndTheAreaPicked() throws Exception {
		login("nobaby0000000000000000000000key2", "nobaby");
		// The nobaby account has no addresses, so the empty view shows.
		MyAddressActivity empty = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		waitFor("empty view", () -> empty.findViewById(R.id.ll_address_null).isShown());
		login();
		ActivityController<MyAddressActivity> lc = Robolectric.buildActivity(MyAddressActivity.class).setup();
		MyAddressActivity list = lc.get();
		ListView lv = (ListView) list.findViewById(R.id.listView_address);
		waitFor("address", () -> lv.getChildCount() == 1);
		assertEquals("张三", text(lv.getChildAt(0), R.id.txt_username));
		assertEquals("广东省 广州市 天河区天河路100号", text(lv.getChildAt(0), R.id.txt_address));
		// The default address row is drawn with `address_pre`.
		assertEquals(R.drawable.address_pre, shadowOf(lv.getChildAt(0).findViewById(R.id.img_address).getBackground()).getCreatedFromResId());

		list.findViewById(R.id.btn_add).performClick();
		MyAddress_Edit_Activity a = Robolectric.buildActivity(MyAddress_Edit_Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// 检查按代码的顺序：区域、姓名、地址、电话
		save(a, "请选择区域！");
		pickArea(a, "浙江省", "宁波市", "江北区");
		save(a, "请填写姓名！");
		((EditText) a.findViewById(R.id.editText_name)).setText("李四");
		save(a, "请填写地址信息！");
		((EditText) a.findViewById(R.id.editText_address_info)).setText("解放南路8号");
		save(a, "请填写手机号或座机号码！");
		assertEquals("浙江省 宁波市 江北区", AppTestCase.text(a, R.id.textView_area_content));
		((EditText) a.findViewById(R.id.editText_home_phone)).setText("13900139000");
		// Tapping the checkbox row marks the new address as the default.
		a.findViewById(R.id.ll_checkbox).performClick();
		a.findViewById(R.id.btn_save).performClick();
		waitForToast("添加成功！");
		JSONObject added = addresses().getJSONObject(1);
		// The ids are the server's ids for the area picked, followed by the default flag.
		assertEquals("6/14/1", added.getString("city_id") + "/" + added.getString("area_id") + "/" + added.getString("is_default"));
		assertEquals("13900139000", added.getString("mob_phone"));
		// 新的默认地址取走了旧的默认标记
		assertEquals("0", addresses().getJSONObject(0).getString("is_default"));

		lc.pause().resume();
		waitFor("two addresses", () -> lv.getChildCount() == 2);
		// After reloading, the old first row lost its default mark, so it now uses `address_nor`.
		assertEquals(R.drawable.address_nor, shadowOf(lv.getChildAt(0).findViewById(R.id.img_address).getBackground()).getCreatedFromResId());
	}

	@Test
	public void editKeepsTheDefaultFlagAndDeleteRemovesTheAddress() throws Exception {
		login();
		// The `edit` action together with `address_id` makes the screen load address 1 instead of
		// starting empty.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), MyAddress_Edit_Activity.class).putExtra("action", "edit").putExtra("address_id", "1");
		MyAddress_Edit_Activity a = Robolectric.buildActivity(MyAddress_Edit_Activity.class, edit).setup().get();
		waitFor("address loaded", () -> AppTestCase.text(a, R.id.editText_name).equals("张三"));
		assertTrue(((CheckBox) a.findViewById(R.id.btn_default)).isChecked());
		((EditText) a.findViewById(R.id.editText_address_info)).setText("天河路200号");
		a.findViewById(R.id.btn_save).performClick();
		waitForToast("修改成功！");
		JSONObject row = addresses().getJSONObject(0);
		assertEquals("天河路200号", row.getString("address"));
		// Saving an edit must keep the default flag and the area ids that were loaded, although
		// neither was touched.
		assertEquals("1", row.getString("is_default"));
		assertEquals("3/7", row.getString("city_id") + "/" + row.getString("area_id"));

		// A second screen is built from the same Intent for the delete, since the first one has
		// already saved.
		MyAddress_Edit_Activity d = Robolectric.buildActivity(MyAddress_Edit_Activity.class, edit).setup().get();
		waitFor("address loaded", () -> AppTestCase.text(d, R.id.editText_name).equals("张三"));
		d.findViewById(R.id.txt_delete).performClick();
		waitForToast("删除成功");
		assertEquals(0, addresses().length());
	}

	static PullToRefreshListView cards(Activity a, int n) {
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView_card_list);
		// 列表前后各有一个下拉/上拉的加载行
		waitFor(n + " cards", () -> list.getRefreshableView().getChildCount() == n + 2);
		return list;
	}

	@Test
	public void idCardsListAndAdd() throws Exception {
		login("nobaby0000000000000000000000key2", "nobaby");
		MyCardIdActivity empty = Robolectric.buildActivity(MyCardIdActivity.class).setup().get();
		waitFor("empty view", () -> empty.findViewById(R.id.ll_idcard_null).isShown());
		login();
		ActivityController<MyCardIdActivity> c = Robolectric.buildActivity(MyCardIdActivity.class).setup();
		ListView lv = cards(c.get(), 1).getRefreshableView();
		// Child 1 is the first card, below the header loading row.
		assertEquals("440106199005200011", text(lv.getChildAt(1), R.id.txt_cardnumber));

		c.get().findViewById(R.id.btn_rightadd_home).performClick();
		AddCardIdActivity add = Robolectric.buildActivity(AddCardIdActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.et_cardname)).setText("李四");
		((EditText) add.findViewById(R.id.et_cardid)).setText("330203199001010022");
		// The add button must finish the screen after a successful add.
		add.findViewById(R.id.addcardidR).performClick();
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		c.pause().resume();
		lv = cards(c.get(), 2).getRefreshableView();
		assertEquals("李四", text(lv.getChildAt(2), R.id.txt_cardname));
	}

	@Test
	public void idCardEditAndDeleteAfterTheQuestion() throws Exception {
		login();
		ActivityController<MyCardIdActivity> c = Robolectric.buildActivity(MyCardIdActivity.class).setup();
		tap(cards(c.get(), 1).getRefreshableView().getChildAt(1));
		Intent change = shadowOf(c.get()).getNextStartedActivity();
		// Tapping a card opens the change screen with the card's id in `idcard_id`.
		assertEquals("1", change.getStringExtra("idcard_id"));
		ChangeCardActivity a = Robolectric.buildActivity(ChangeCardActivity.class, change).setup().get();
		assertEquals("张三", AppTestCase.text(a, R.id.et_cardname));
		((EditText) a.findViewById(R.id.et_cardname)).setText("张叁");
		a.findViewById(R.id.txt_change).performClick();
		waitForToast("修改成功");
		c.pause().resume();
		// `text` on the whole list reads the first card name it finds.
		waitFor("renamed", () -> text(c.get().findViewById(R.id.listView_card_list), R.id.txt_cardname).equals("张叁"));

		ChangeCardActivity d = Robolectric.buildActivity(ChangeCardActivity.class, change).setup().get();
		d.findViewById(R.id.btn_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除该信息吗？", ((TextView) ask.findViewById(R.id.txt_del_title)).getText().toString());
		// The left button of the question dialog confirms the delete.
		ask.findViewById(R.id.text_del_left).performClick();
		waitForToast("删除成功");
		assertEquals(0, server.db.getJSONArray("idcards").length());
		c.pause().resume();
		// After deleting the only card, reloading the list shows the empty view.
		waitFor("empty view", () -> c.get().findViewById(R.id.ll_idcard_null).isShown());
	}

}
