/*
 * Robolectric tests drive the app's refund and return screens against the server reached through
 * AppTestCase, and check both what the screens show and what lands in that server's JSON db. Each
 * test logs in first, then builds activities, clicks views and waits for toasts or view text using
 * the inherited helpers. The static helpers here find db records, open the apply screen, submit
 * it, read list rows and fake pull-to-refresh drags. The tests edit server.db directly and rely on
 * its seed data, such as eleven returns, ten of them on the first page, and two refunds.
 */
package com.vellavan.babygo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Tools.PicUtil;
import com.vellavan.babygo.activity.ConsignmentActivity;
import com.vellavan.babygo.activity.MyOrderDetailsActivity;
import com.vellavan.babygo.activity.Refund_details;
import com.vellavan.babygo.activity.ReturnGoodsActivity;
import com.vellavan.babygo.activity.ReturnMoneyActivity;
import com.vellavan.babygo.activity.Return_GoodsDetail;
import com.vellavan.babygo.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RefundTest extends AppTestCase {

	/**
	 * Runs before each test, so every screen below finds a logged-in member.
	 */
	@Before
	public void logIn() {
		login("babygo0000000000000000000000key1", "babygo");
	}

	/** The newest refund/return record of the db, or the one with refund_id id. */
	static JSONObject record(String id) throws Exception {
		// Reads the live db array, so records that tests add or change directly are seen too.
		JSONArray all = server.db.getJSONArray("refunds");
		JSONObject last = null;
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			// With id null, equals(null) is false for every row, so no row returns here and the
			// scan runs to the end.
			if (r.getString("refund_id").equals(id)) return r;
			// Keeps the row with the highest numeric refund_id, read through getInt on the string
			// id; for ids "10", "11", "9" it keeps "11".
			if (last == null || r.getInt("refund_id") > last.getInt("refund_id")) last = r;
		}
		// A missing id gives null rather than the newest row, which lets tests assert that a
		// cancelled record is gone; an empty array gives null either way.
		return id == null ? last : null;
	}

	static JSONObject order(String id) throws Exception {
		JSONArray all = server.db.getJSONArray("orders");
		// Linear search by order_id; gives null when no order matches.
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("order_id").equals(id)) return all.getJSONObject(i);
		return null;
	}

	/** ReturnGoodsActivity as the order screens start it, once the order has loaded. */
	static ReturnGoodsActivity apply(String orderId, int position, String state) {
		// Same extras as the order screens send: the order id, the goods position in the order and
		// the state string.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnGoodsActivity.class)
				.putExtra("order_id", orderId).putExtra("position", position).putExtra("state", state);
		ReturnGoodsActivity a = Robolectric.buildActivity(ReturnGoodsActivity.class, intent).setup().get();
		// An empty order number means the order view has not answered yet.
		waitFor("order loaded", () -> !text(a, R.id.text_order_sn).isEmpty());
		return a;
	}

	static void submit(Activity a, String toast) {
		// Clears recorded toasts first, so the toast waited for is one raised after this click on
		// the header's right button.
		ShadowToast.reset();
		a.findViewById(R.id.txt_header_right).performClick();
		waitForToast(toast);
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The list screen's inner ListView once it shows n rows (besides the pull header and footer). */
	static ListView rows(ReturnMoneyActivity a, int n) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView_order_list)).getRefreshableView();
		// The adapter counts the pull-to-refresh header and footer too, so n rows means n + 2,
		// e.g. 12 for ten returns; more than one child means rows past the header are laid out.
		waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n + 2 && list.getChildCount() > 1);
		return list;
	}

	static View row(ListView list, int i) {
		// Adapter position i + 1 skips the header; subtracting the first visible position turns it
		// into an on-screen child index, e.g. i = 0 with the list at its top gives child 1.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** A finger drag on the pull-to-refresh list: dy < 0 pulls up (at the end), dy > 0 pulls down. */
	static void pull(ReturnMoneyActivity a, int dy) {
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView_order_list);
		ListView lv = list.getRefreshableView();
		// Puts the list at the edge the drag works from: the last data row (count - 2, before the
		// footer) for a pull up, the top for a pull down.
		lv.setSelection(dy < 0 ? lv.getCount() - 2 : 0);
		// Lets the selection lay out before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The drag starts mid-list and moves 20 px per step in the pull's direction; for dy = -400
		// the moves go to y - 20, y - 40 and then y - 400.
		int y = list.getHeight() / 2, step = Integer.signum(dy) * 20;
		// The down and first move go through onInterceptTouchEvent so the view can claim the
		// gesture; the later moves and the release go straight to onTouchEvent, and callers then
		// wait for the load it starts.
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + step, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + 2 * step, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/**
	 * The last list screen built by list(); listsPage drives its lifecycle through it.
	 */
	static ActivityController<ReturnMoneyActivity> controller;

	static ReturnMoneyActivity list() {
		// setup() takes the screen through create, start and resume, so its first page of returns
		// is requested at once.
		controller = Robolectric.buildActivity(ReturnMoneyActivity.class, new Intent().putExtra("state", "")).setup();
		return controller.get();
	}

	// 待发货整单退款：空原因被拒，提交后订单锁定并显示退货退款中，退款出现在退款列表
	@Test
	public void refundWholeOrder() throws Exception {
		// Order 6 is opened the way a user reaches it, so the apply screen gets the exact intent
		// the details screen builds.
		MyOrderDetailsActivity details = Robolectric.buildActivity(MyOrderDetailsActivity.class,
				new Intent().putExtra("order_id", "6")).setup().get();
		waitFor("order 6", () -> details.findViewById(R.id.scroll_goodsdetails).isShown());
		details.findViewById(R.id.txt_tuihuo).performClick();
		Intent start = shadowOf(details).getNextStartedActivity();
		ReturnGoodsActivity a = Robolectric.buildActivity(ReturnGoodsActivity.class, start).setup().get();
		waitFor("order loaded", () -> !text(a, R.id.text_order_sn).isEmpty());
		submit(a, "请填写退款原因");
		type(a, R.id.ed_return_info, "不想要了");
		submit(a, "提交成功");
		// Result code 12 goes back to the details screen, which is fed it below and then relabels
		// its button.
		assertEquals(12, shadowOf(a).getResultCode());
		assertEquals("1", order("6").getString("lock_state"));
		JSONObject r = record(null);
		// A whole-order refund is stored with refund_type 1 and goods_id 0, with the typed reason
		// as buyer_message.
		assertEquals("6/1/0/不想要了", r.getString("order_id") + "/" + r.getString("refund_type") + "/" + r.getString("goods_id") + "/" + r.getString("buyer_message"));

		shadowOf(details).receiveResult(start, 12, new Intent());
		waitFor("退货退款中", () -> text(details, R.id.txt_tuihuo).equals("退货退款中"));

		ReturnMoneyActivity l = list();
		// The list opens on returns; the refunds tab then shows the two seeded refunds plus the
		// new one, newest first.
		rows(l, 10);
		l.findViewById(R.id.returnmoney).performClick();
		ListView refunds = rows(l, 3);
		assertEquals("退货单号:" + r.getString("refund_sn"), text(row(refunds, 0), R.id.txt_refundsn));
	}

	// 待收货单件退货：拍照与相册各取一张裁剪图（最多三张），删去的图不再发送，退货出现在退货列表
	@Test
	public void returnOneItemWithPhotos() throws Exception {
		ReturnGoodsActivity a = apply("4", 0, "goods");
		// The photo area is shown for an order in the "goods" state.
		assertTrue(a.findViewById(R.id.ll_image).isShown());
		a.findViewById(R.id.btn_2).performClick();
		String[] sent = new String[3];
		// Alternates camera (i even) and gallery (i odd) and uses sizes 16, 17 and 18 px so each
		// photo's Base64 differs.
		for (int i = 0; i < 3; i++) sent[i] = addPhoto(a, i % 2, 16 + i);
		ShadowToast.reset();
		// A fourth add is refused, as three photos are the limit.
		a.findViewById(R.id.image_add).performClick();
		waitForToast("已无法上传更多图片");
		LinearLayout photos = (LinearLayout) a.findViewById(R.id.linear_image);
		// Tapping the second photo removes it, leaving the first and third.
		photos.getChildAt(1).findViewById(R.id.image).performClick();
		assertEquals(2, photos.getChildCount());

		type(a, R.id.ed_return_num, "1");
		type(a, R.id.ed_return_info, "奶粉结块");
		type(a, R.id.ed_return_price, "100");
		submit(a, "提交成功");
		assertEquals(11, shadowOf(a).getResultCode());
		JSONObject r = record(null);
		// Expected values: refund_type 2, rec_id 6 for the goods row at position 0 of order 4, one
		// item, amount 100.
		assertEquals("2/6/1/100", r.getString("refund_type") + "/" + r.getString("rec_id") + "/" + r.getString("goods_num") + "/" + r.getString("refund_amount"));
		// The two kept photos must differ, or the order checked below would prove nothing.
		assertFalse(sent[0].equals(sent[2]));
		// Only photos still shown are sent, joined with "|" in the order they were added.
		assertEquals(sent[0] + "|" + sent[2], r.getString("pic"));

		// The new return tops the first page of returns, awaiting review.
		ListView returns = rows(list(), 10);
		assertEquals("退货单号:" + r.getString("refund_sn"), text(row(returns, 0), R.id.txt_refundsn));
		assertEquals("待审核", text(row(returns, 0), R.id.txt_seller_state_text));
	}

	/** Picks a photo through the action sheet (0 camera, 1 gallery) and answers the crop; gives its Base64. */
	static String addPhoto(ReturnGoodsActivity a, int item, int size) {
		a.findViewById(R.id.image_add).performClick();
		// The add button opens an action sheet whose children are its items in order.
		Dialog sheet = ShadowDialog.getLatestDialog();
		((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, pick.getAction());
		// A camera result carries no intent, a gallery result carries the picked content URI;
		// either way the screen then asks for a crop.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The crop answer gives the bitmap in the "data" extra, which the screen encodes and
		// keeps.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Encoded with the app's PicUtil, so the value can be compared with the server's "pic"
		// field.
		return PicUtil.Bitmap2StrByBase64(photo);
	}

	// 退货申请的检查按代码的顺序进行，通过前不发请求；提交为仅退款（refund_type 1）
	@Test
	public void returnChecksInOrder() throws Exception {
		// 3 × 39.60：全额 118.80 可退，多一分不行
		order("4").getJSONArray("goods").getJSONObject(0).put("goods_num", "3").put("goods_price", "39.60");
		// 订单没有载入（无回应）时提交只有提示
		server.down.add("member_order/view");
		// With order view down, the screen never gets its order, so submit can only show the
		// no-order toast.
		ReturnGoodsActivity unloaded = Robolectric.buildActivity(ReturnGoodsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ReturnGoodsActivity.class).putExtra("order_id", "4").putExtra("position", 0).putExtra("state", "goods")).setup().get();
		settle();
		submit(unloaded, "没有获取到订单信息");
		server.down.remove("member_order/view");
		ReturnGoodsActivity a = apply("4", 0, "goods");
		// Counted here so the checks below can show that no rejected submit reached the server.
		int before = server.db.getJSONArray("refunds").length();
		submit(a, "请填写退款数量");
		type(a, R.id.ed_return_num, "4");
		submit(a, "请填写退货原因");
		type(a, R.id.ed_return_info, "少了一罐");
		submit(a, "请填写退货金额");
		type(a, R.id.ed_return_price, "1");
		// Every field is filled by now, so the quantity check runs: 4 is more than the 3 bought.
		submit(a, "您填入的退货数量大于您购买的数量");
		type(a, R.id.ed_return_num, "3");
		type(a, R.id.ed_return_price, "118.81");
		// 118.81 is one cent over the 118.80 allowed for 3 × 39.60, so the price check rejects it.
		submit(a, "您填入的退货价格不正确，请重新填写");
		assertEquals(before, server.db.getJSONArray("refunds").length());

		type(a, R.id.ed_return_price, "118.80");
		submit(a, "提交成功");
		JSONObject r = record(null);
		// The trailing empty part is "pic", as no photo was added.
		assertEquals("1/3/118.80/", r.getString("refund_type") + "/" + r.getString("goods_num") + "/" + r.getString("refund_amount") + "/" + r.getString("pic"));
	}

	// 列表：退货 11 条分两页，上拉追加最后一页，下拉重新载入；退款标签
	@Test
	public void listsPage() throws Exception {
		ReturnMoneyActivity l = list();
		ListView returns = rows(l, 10);
		View first = row(returns, 0);
		// Returns are listed newest first, so refund 11 heads the first page; being agreed, it
		// offers shipping and no cancel.
		assertEquals("退货单号:7000000011", text(first, R.id.txt_refundsn));
		assertEquals("商家已同意，请发货", text(first, R.id.txt_seller_state_text));
		assertTrue(first.findViewById(R.id.txt_fahuo).isShown());
		assertFalse(first.findViewById(R.id.txt_cancel_order).isShown());

		pull(l, -400);
		// The pull up loads the last page, which holds only refund 1, and says the end was
		// reached.
		waitForToast("已经到底了！");
		rows(l, 11);
		// Adapter position 11 is the eleventh data row after the header.
		assertEquals("1", ((java.util.HashMap<?, ?>) returns.getAdapter().getItem(11)).get("refund_id"));
		buttonsFollowTheState(returns);
		// A pull down reloads from the first page only, dropping the appended row, and a pull up
		// appends it again.
		pull(l, 400);
		rows(l, 10);
		pull(l, -400);
		rows(l, 11);
		// back from a detail screen: the first page again, without repeats
		settle();
		// Restarting the screen reloads, and 10 rows rather than 21 show it starts from the first
		// page without appending.
		controller.pause().stop().restart().start().resume();
		rows(l, 10);

		for (int i = 14; i < 20; i++) {
			// Six copies of refund 13 with ids 14 to 19, only 19 set to seller_state 2, so the
			// refunds tab holds 8 rows in several states.
			JSONObject copy = new JSONObject(record("13").toString()).put("refund_id", String.valueOf(i));
			server.db.getJSONArray("refunds").put(i == 19 ? copy.put("seller_state", "2") : copy);
		}
		settle();
		l.findViewById(R.id.returnmoney).performClick();
		ListView refunds = rows(l, 8);
		assertEquals("申请类型:退款", text(row(refunds, 0), R.id.returntype));
		buttonsFollowTheState(refunds);
	}

	/** Scrolled from its top to its end, each row of the list offers 发货 and 取消 as its own state allows. */
	static void buttonsFollowTheState(ListView list) {
		// Starts at the top and scrolls 100 px at a time, stopping at 50 steps or once the last
		// position is visible.
		list.setSelection(0);
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(100);
			// Idling lets the adapter bind the newly visible rows before they are read.
			shadowOf(Looper.getMainLooper()).idle();
			// Visits only visible data positions: from 1 to skip the header, up to count - 2 to
			// skip the footer.
			for (int p = Math.max(1, list.getFirstVisiblePosition()); p <= Math.min(list.getLastVisiblePosition(), list.getCount() - 2); p++) {
				View row = list.getChildAt(p - list.getFirstVisiblePosition());
				String state = ((java.util.HashMap<?, ?>) list.getAdapter().getItem(p)).get("seller_state").toString();
				// Cancel shows exactly when seller_state is "1".
				assertEquals("row " + p, state.equals("1"), row.findViewById(R.id.txt_cancel_order).isShown());
				// Ship is only checked where the row has that view: it must be hidden unless
				// seller_state is "2".
				if (row.findViewById(R.id.txt_fahuo) != null && !state.equals("2")) assertFalse("row " + p, row.findViewById(R.id.txt_fahuo).isShown());
			}
		}
	}

	// 退款标签还没有回应时（关掉加载框）下拉，回应后列出退款
	@Test
	public void pullDownBeforeTheTabAnswers() throws Exception {
		ReturnMoneyActivity l = list();
		rows(l, 10);
		synchronized (server.db) { // 服务器在块内不回答
			l.findViewById(R.id.returnmoney).performClick();
			// Closes the loading dialog by back so the pull can start while the tab's request is
			// still pending.
			ShadowDialog.getLatestDialog().onBackPressed();
			pull(l, 400);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Once the block ends the server answers, and the list must end up showing the two
		// refunds.
		assertEquals("申请类型:退款", text(row(rows(l, 2), 0), R.id.returntype));
	}

	// 收到货的退货（goods_state 4）按 refund_state 显示
	@Test
	public void receivedReturnShowsItsRefundState() throws Exception {
		// Returns are newest first (11, 10, 9), so return 9 is the third row.
		record("9").put("goods_state", "4").put("refund_state", "3");
		ListView returns = rows(list(), 10);
		View row = row(returns, 2);
		assertEquals("退货单号:7000000009", text(row, R.id.txt_refundsn));
		assertEquals("已完成", text(row, R.id.txt_seller_state_text));
	}

	// 取消：退货发 return_id，退款发 refund_id；行消失，订单解锁
	@Test
	public void cancelReturnAndRefund() throws Exception {
		ReturnMoneyActivity l = list();
		ListView returns = rows(l, 10);
		// after a pull-up, the reload starts at the first page again
		pull(l, -400);
		rows(l, 11);
		settle();
		returns.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 is return 10, as row 0 is return 11.
		cancel(l, row(returns, 1));
		assertNull(record("10"));
		rows(l, 10);
		// Waits until the reloaded list shows return 9 where return 10 was.
		waitFor("return 10 gone", () -> text(row(returns, 1), R.id.txt_refund_ID).equals("9"));

		// Order 5 is still locked while its refund 13 remains.
		assertEquals("1", order("5").getString("lock_state"));
		l.findViewById(R.id.returnmoney).performClick();
		rows(l, 2);
		pull(l, -400);
		waitForToast("已经到底了！");
		settle();
		// Row 0 of the refunds tab is the newer refund, 13; cancelling it unlocks order 5 and
		// leaves one refund.
		cancel(l, row(rows(l, 2), 0));
		assertNull(record("13"));
		assertEquals("0", order("5").getString("lock_state"));
		rows(l, 1);
	}

	static void cancel(ReturnMoneyActivity l, View row) {
		row.findViewById(R.id.txt_cancel_order).performClick();
		// Idling lets the confirm dialog be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定取消该申请？", text(dialog.getWindow().getDecorView(), R.id.txt_del_title));
		ShadowToast.reset();
		// The left button confirms; the success toast follows the server's answer.
		dialog.findViewById(R.id.text_del_left).performClick();
		waitForToast("操作成功");
	}

	// 详情：退货详情（无留言显示暂无留言，查看订单）与退款详情
	@Test
	public void details() throws Exception {
		ReturnMoneyActivity l = list();
		// Row 1 is return 10, which has no buyer message.
		row(rows(l, 10), 1).findViewById(R.id.txt_check_detail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(l).getNextStartedActivity();
		assertEquals(Return_GoodsDetail.class.getName(), open.getComponent().getClassName());
		Return_GoodsDetail d = Robolectric.buildActivity(Return_GoodsDetail.class, open).setup().get();
		waitFor("return 10", () -> d.findViewById(R.id.details).isShown());
		assertEquals("7000000010", text(d, R.id.txt_refundsn));
		assertEquals("暂无留言", text(d, R.id.txt_message));
		assertEquals("待审核", text(d, R.id.txt_state));
		assertEquals(record("10").getString("goods_name"), text(d, R.id.txt_goodsname));
		d.findViewById(R.id.txt_check_order).performClick();
		Intent order = shadowOf(d).getNextStartedActivity();
		assertEquals(MyOrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		// Return 10 belongs to order 1, and "view order" opens that order's details.
		assertEquals("1", order.getStringExtra("order_id"));

		// A refund detail is opened straight from its refund_id, without going through the list.
		Refund_details r = Robolectric.buildActivity(Refund_details.class, new Intent().putExtra("refund_id", "12")).setup().get();
		waitFor("refund 12", () -> r.findViewById(R.id.details).isShown());
		assertEquals("7000000012", text(r, R.id.txt_refundsn));
		assertEquals("已核实，退款已原路返回", text(r, R.id.txt_message));
		assertEquals(record("12").getString("refund_amount"), text(r, R.id.txt_goodsprice));
	}

	/** ConsignmentActivity opened from the agreed return's 发货 once its couriers have loaded. */
	static ConsignmentActivity ship() {
		ReturnMoneyActivity l = list();
		// Row 0 is return 11, the agreed return that offers shipping.
		row(rows(l, 10), 0).findViewById(R.id.txt_fahuo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(l).getNextStartedActivity();
		assertEquals("11", open.getStringExtra("refund_id"));
		ConsignmentActivity c = Robolectric.buildActivity(ConsignmentActivity.class, open).setup().get();
		// The courier name is set once the couriers have loaded.
		waitFor("couriers", () -> !text(c, R.id.text_e_name).isEmpty());
		return c;
	}

	// 寄回：首个快递已选上即可提交，空单号被拒，提交后 goods_state 2
	@Test
	public void shipGoodsBack() throws Exception {
		ConsignmentActivity c = ship();
		// The first courier is already chosen, so only the tracking number is missing on the first
		// commit.
		assertEquals("顺丰快递", text(c, R.id.text_e_name));
		c.findViewById(R.id.text_commit).performClick();
		waitForToast("请填写物流公司或快递单号");
		type(c, R.id.edit_exp_id, "SF2000000011");
		c.findViewById(R.id.text_commit).performClick();
		waitForToast("提交成功");
		assertTrue(c.isFinishing());
		JSONObject r = record("11");
		// Shipping stores goods_state 2, the tracking number and the id of the first courier, 1.
		assertEquals("2/SF2000000011/1", r.getString("goods_state") + "/" + r.getString("invoice_no") + "/" + r.getString("express_id"));
	}

	// 滚轮选中的快递就是发送的快递
	@Test
	public void shipSendsTheCourierShown() throws Exception {
		ConsignmentActivity c = ship();
		WheelView wheel = (WheelView) c.findViewById(R.id.expressage_pv);
		// Scrolls the wheel 2 × 40 px; the bare ACTION_UP below then lets it settle on an item,
		// given 200 ms.
		wheel.scrollTo(0, 2 * 40);
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("中通快递", text(c, R.id.text_e_name));
		type(c, R.id.edit_exp_id, "ZT3000000011");
		c.findViewById(R.id.text_commit).performClick();
		waitForToast("提交成功");
		// The courier the screen shows after the settle is the one sent, id 3.
		assertEquals("3", record("11").getString("express_id"));
	}
}
