/*
 * Runs the shopping flow from checkout through payment, order lists, order details, logistics and
 * evaluation by starting real activities under Robolectric, clicking their views and reading back
 * both the screen and the rows in server.db. Each test first shapes server.db rows, then starts a
 * screen with build or start, waits for its asynchronous loads with waitFor or waitForToast, and
 * checks what the screen shows or what it wrote into server.db. Screens that pick something are
 * driven on their own, and their result intent is handed back to the caller with receiveResult, so
 * the intent passed to build must be the one the caller started. The static helpers find views by
 * id across a view tree, look up rows by id, drag a list upward and replace a screen's WeChat API
 * object with a recorder that fills wechat.
 */
package com.vellavan.babygo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.vellavan.babygo.Control.EvaluationControl;
import com.vellavan.babygo.activity.ChooseAddressActivity;
import com.vellavan.babygo.activity.ConfirmOrderActivity;
import com.vellavan.babygo.activity.ConfirmOrder_InvoiceActivity;
import com.vellavan.babygo.activity.ConfirmOrder_Invoice_Edit_Activity;
import com.vellavan.babygo.activity.EvaluateActivity;
import com.vellavan.babygo.activity.ExpressageActivity;
import com.vellavan.babygo.activity.GoodsDetailActivity;
import com.vellavan.babygo.activity.MyAddressActivity;
import com.vellavan.babygo.activity.MyCardIdActivity;
import com.vellavan.babygo.activity.MyOrderActivity;
import com.vellavan.babygo.activity.MyOrderDetailsActivity;
import com.vellavan.babygo.activity.ReturnGoodsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestCase {

	/**
	 * Holds the extData string of each WeChat pay request sent through the stub that recordWeChat
	 * installs; JUnit makes a new instance for each test, so the list starts empty every time.
	 */
	private final List<String> wechat = new ArrayList<String>();

	/**
	 * Runs before each test, so every screen starts logged in as member "babygo";
	 * submitNeedsALoginAndAnAddress overwrites the stored userkey to reach the other cases.
	 */
	@Before
	public void logIn() {
		login("babygo0000000000000000000000key1", "babygo");
	}

	@Test
	public void cartCheckoutAddsFreightAndAlipayLeavesTheOrderUnpaid() throws Exception {
		// Two cart rows for member 1, whose cart_id values and counts match the "1|2,2|1" passed
		// to buy; with ifcart 1 a placed order is expected to empty the cart.
		server.db.getJSONArray("cart").put(new JSONObject("{cart_id:'1',member_id:'1',goods_id:'101',goods_num:'2'}"))
				.put(new JSONObject("{cart_id:'2',member_id:'1',goods_id:'201',goods_num:'1'}"));
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, buy("1|2,2|1", 1));
		// Freight arrives after the goods, so the test waits for the freight row before reading
		// any total.
		waitFor("freight", () -> texts(confirm.findViewById(R.id.listView_item4_goods), R.id.freight).equals(List.of("运费：￥10.0")));
		assertEquals("张三", text(confirm, R.id.textView_item1_name));
		assertEquals(List.of("店铺：宝贝购自营"), texts(confirm.findViewById(R.id.listView_item4_goods), R.id.store_name));
		// The goods total 287.91 plus freight 10.0 gives the pay total 297.91 checked next.
		assertEquals("¥ 287.91", text(confirm, R.id.textView_item5_goods_price));
		assertEquals("297.91", text(confirm, R.id.textView_item5_pay_price));

		// Item 0 of the pay sheet is Alipay, which fails under test; the order must still be
		// written unpaid (state 10) with the freight included, and the screen moves on to the
		// unpaid tab.
		confirm.findViewById(R.id.layout_pay).performClick();
		sheetItem(0);
		confirm.onCommit(null);
		waitForToast("支付宝支付失败");
		Intent next = opened(confirm, MyOrderActivity.class);
		assertEquals("state_new", next.getStringExtra("state"));
		JSONObject order = last(server.db.getJSONArray("orders"));
		assertEquals("10", order.getString("order_state"));
		assertEquals("297.91", order.getString("order_amount"));
		assertEquals(0, server.db.getJSONArray("cart").length());
	}

	@Test
	public void buyNowFromTheOverseaStoreNeedsAnIdCardAndWeChatLeavesItUnpaid() throws Exception {
		goods("306").put("goods_price", "0.29"); // in sale 4 at 8.8折: 0.26
		// The controller is kept so the screen can later be paused and resumed, as when the WeChat
		// app returns.
		ActivityController<ConfirmOrderActivity> controller = build(ConfirmOrderActivity.class, buy("306|1", 0));
		ConfirmOrderActivity confirm = controller.get();
		// The id card row shows only for the overseas store's goods; submitting without a card is
		// refused with a toast before any order is made.
		waitFor("id card row", () -> confirm.findViewById(R.id.ll_idcard).getVisibility() == View.VISIBLE);
		assertEquals(List.of("店铺：海外直邮店"), texts(confirm.findViewById(R.id.listView_item4_goods), R.id.store_name));
		confirm.onCommit(null);
		assertEquals("身份信息为空", ShadowToast.getTextOfLatestToast());

		// Clicking the row opens the card list in picking mode; the card row at position 1 is
		// clicked and its result, code 3, is fed back to the checkout screen.
		confirm.findViewById(R.id.ll_idcard).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("isReturn", false));
		MyCardIdActivity cards = start(MyCardIdActivity.class, pick);
		ListView list = ((PullToRefreshListView) cards.findViewById(R.id.listView_card_list)).getRefreshableView();
		waitFor("cards", () -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(3, shadowOf(cards).getResultCode());
		shadowOf(confirm).receiveResult(pick, 3, shadowOf(cards).getResultIntent());
		assertEquals("张三", text(confirm, R.id.txt_idname));

		// The recorder must replace msgApi before submitting, or the pay request would go to the
		// real API object.
		recordWeChat(confirm);
		confirm.findViewById(R.id.layout_pay).performClick();
		sheetItem(1);
		confirm.onCommit(null);
		waitFor("WeChat pay request", () -> !wechat.isEmpty());
		// total_fee is in fen: the discounted price 0.26 for one item becomes 26.
		assertEquals("body=exampleshop&total_fee=26", wechat.get(0));
		// Only after the pause and resume does the screen go on to the order list, here on the all
		// tab.
		controller.pause().resume();
		Intent next = opened(confirm, MyOrderActivity.class);
		assertEquals("state_all", next.getStringExtra("state"));
		JSONObject order = last(server.db.getJSONArray("orders"));
		assertEquals("10", order.getString("order_state"));
		// idcard_id ties the card picked above to the order.
		assertEquals("1", order.getString("idcard_id"));
	}

	@Test
	public void choosingAnotherAddressAsksTheFreightAgain() throws Exception {
		// A second, non-default address for the same member, so the chooser lists two rows.
		server.db.getJSONArray("addresses").put(new JSONObject("{address_id:'2',member_id:'1',true_name:'李四',area_id:'9',city_id:'4',"
				+ "area_info:'广东省 深圳市 南山区',address:'科技园1号',mob_phone:'13900139000',tel_phone:'0755-1234567',is_default:'0'}"));
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, buy("202|2,305|3,204|1", 0));
		// The goods total 361.33 plus freight 10 gives 371.33.
		waitFor("total", () -> text(confirm, R.id.textView_item5_pay_price).equals("371.33"));
		assertEquals("¥ 361.33", text(confirm, R.id.textView_item5_goods_price));
		settle();
		confirm.findViewById(R.id.layout_my_info).performClick();
		Intent choose = shadowOf(confirm).getNextStartedActivity();
		ChooseAddressActivity chooser = start(ChooseAddressActivity.class, choose);
		ListView list = (ListView) chooser.findViewById(R.id.listView_address);
		waitFor("addresses", () -> list.getChildCount() == 2);
		// The default address is drawn with address_pre and the other one with address_nor.
		assertEquals(R.drawable.address_pre, shadowOf(list.getChildAt(0).findViewById(R.id.img_address).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.address_nor, shadowOf(list.getChildAt(1).findViewById(R.id.img_address).getBackground()).getCreatedFromResId());
		// The add button opens the address manager rather than returning a pick.
		chooser.findViewById(R.id.btn_address).performClick();
		opened(chooser, MyAddressActivity.class);

		// Clicking the second row returns it with result code 1.
		list.getChildAt(1).findViewById(R.id.btn_relative).performClick();
		assertEquals(1, shadowOf(chooser).getResultCode());
		// The freight of store 1 is changed before the result is delivered, so 361.33 + 12.50 =
		// 373.83 below shows the screen asked for freight again instead of keeping the old 10.
		server.db.getJSONObject("store_freight").put("1", "12.50");
		shadowOf(confirm).receiveResult(choose, 1, shadowOf(chooser).getResultIntent());
		waitFor("new freight", () -> text(confirm, R.id.textView_item5_pay_price).equals("373.83"));
		assertEquals("李四", text(confirm, R.id.textView_item1_name));
		assertEquals("收货地址:广东省 深圳市 南山区 科技园1号", text(confirm, R.id.textView_item1_address));
	}

	@Test
	public void invoicesAreAddedDeletedAndTheChosenOneGoesWithTheOrder() throws Exception {
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, buy("201|1", 0));
		waitFor("total", () -> text(confirm, R.id.textView_item5_pay_price).equals("80.31"));
		confirm.findViewById(R.id.layout_invoice).performClick();
		// The invoice chooser is started for a result with request code 2, and its intent is
		// reused at receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		Intent choose = started.intent;
		ActivityController<ConfirmOrder_InvoiceActivity> controller = build(ConfirmOrder_InvoiceActivity.class, choose);
		ConfirmOrder_InvoiceActivity invoices = controller.get();
		ListView list = (ListView) invoices.findViewById(R.id.listView_invoice);
		waitFor("invoice list", () -> texts(list, R.id.txt_username).equals(List.of("发票抬头：个人")));

		invoices.findViewById(R.id.btn_add).performClick();
		ConfirmOrder_Invoice_Edit_Activity edit = start(ConfirmOrder_Invoice_Edit_Activity.class, shadowOf(invoices).getNextStartedActivity());
		((RadioButton) edit.findViewById(R.id.radio_gongsi)).setChecked(true);
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals("请填写公司抬头", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.textView_invoice_name)).setText("宝贝购科技有限公司");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals("请选择发票内容", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.editText_invoice_info).performClick();
		// The content dialog fills its list asynchronously, so both the list and its three rows
		// must exist before clicking.
		waitFor("contents", () -> ShadowDialog.getLatestDialog().findViewById(R.id.type_listView1) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.type_listView1)).getChildCount() == 3);
		ListView contents = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.type_listView1);
		// The third content choice is the one saved as inv_content below.
		contents.performItemClick(contents.getChildAt(2), 2, 2);
		edit.findViewById(R.id.btn_save).performClick();
		waitForToast("添加成功！");
		assertTrue(edit.isFinishing());
		JSONObject added = last(server.db.getJSONArray("invoices"));
		assertEquals("宝贝购科技有限公司", added.getString("inv_title"));
		assertEquals("母婴用品", added.getString("inv_content"));

		// Pausing and resuming reloads the list, which now holds the personal and the added
		// invoice.
		controller.pause().resume();
		waitFor("two invoices", () -> list.getChildCount() == 2);
		// Deleting the first row must remove it both from server.db and from the list; the row
		// left is the added company invoice, as the name checked below shows.
		list.getChildAt(0).findViewById(R.id.btn_del).performClick();
		waitFor("deleted", () -> server.db.getJSONArray("invoices").length() == 1 && list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.relative).performClick();
		assertEquals(2, shadowOf(invoices).getResultCode());
		shadowOf(confirm).receiveResult(choose, 2, shadowOf(invoices).getResultIntent());
		assertEquals("宝贝购科技有限公司 母婴用品", text(confirm, R.id.textView_invoice_name));
		confirm.onCommit(null);
		// The placed order carries the inv_id of the invoice chosen above.
		waitFor("order", () -> last(server.db.getJSONArray("orders")).optString("invoice_id").equals(added.getString("inv_id")));
	}

	@Test
	public void submitNeedsALoginAndAnAddress() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// An empty userkey counts as logged out, so the screen refuses with a toast.
		app.putInfo("userkey", "");
		start(ConfirmOrderActivity.class, buy("201|1", 0));
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

		// A key for a member with no address: the screen asks for one and submitting must write no
		// order.
		app.putInfo("userkey", "nobaby0000000000000000000000key2");
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, buy("201|1", 0));
		waitForToast("请添加收货地址");
		assertEquals("点击添加收货地址", text(confirm, R.id.textView_item1_name));
		int orders = server.db.getJSONArray("orders").length();
		confirm.onCommit(null);
		assertEquals("收货地址为空", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, server.db.getJSONArray("orders").length());
	}

	@Test
	public void cashOnDeliveryPlacesTheOrderToShip() throws Exception {
		ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, buy("201|1", 0));
		waitFor("total", () -> text(confirm, R.id.textView_item5_pay_price).equals("80.31"));
		confirm.findViewById(R.id.layout_pay).performClick();
		// Item 2 of the pay sheet is cash on delivery, which skips payment and writes the order
		// straight to state 20.
		sheetItem(2);
		assertEquals("货到付款", text(confirm, R.id.textView_item2_name));
		int orders = server.db.getJSONArray("orders").length();
		confirm.onCommit(null);
		waitFor("order", () -> server.db.getJSONArray("orders").length() > orders);
		assertEquals("20", last(server.db.getJSONArray("orders")).getString("order_state"));
	}

	@Test
	public void payGroupsShowTheirOwnStoresGoodsAndDates() throws Exception {
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent().putExtra("state", "state_all"));
		View list = orders.findViewById(R.id.listView_order_list);
		waitFor("orders", () -> texts(list, R.id.textView_order_code_content).size() >= 3);
		// Orders come newest first, each with its own store name.
		assertEquals(List.of("8000000008", "8000000007", "8000000006"), texts(list, R.id.textView_order_code_content).subList(0, 3));
		assertEquals(List.of("海外直邮店", "宝贝购自营", "海外直邮店"), texts(list, R.id.textView_store_content).subList(0, 3));
		assertEquals(List.of("澳乳宝婴儿奶粉 1段 900g", "贝乐安婴儿配方奶粉 1段 400g", "牧心有机奶粉 1段 800g", "宝宝洗发沐浴露二合一"),
				texts(list, R.id.textView_goods_name).subList(0, 4));
		// The expected times are formatted with the JVM's default time zone, so the expectation
		// follows the zone the test runs in.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String paid7 = f.format(1765200000000L), paid6 = f.format(1765000000000L);
		assertEquals(List.of(paid7, paid7, paid6), texts(list, R.id.textView_data_content).subList(0, 3));
	}

	@Test
	public void orderButtonsFollowTheState() throws Exception {
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent().putExtra("state", "state_new"));
		View list = orders.findViewById(R.id.listView_order_list);
		waitFor("unpaid", () -> texts(list, R.id.textView_order_code_content).equals(List.of("8000000008", "8000000007")));
		// Unpaid orders offer cancelling; the state button opens a pay dialog whose left option
		// fails under test.
		assertEquals(List.of("取消订单", "取消订单"), texts(list, R.id.button_cancel_event));
		views(list, R.id.button_state_event).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_pay_left).performClick();
		waitForToast("支付失败");
		views(list, R.id.button_cancel_event).get(0).performClick();
		// Confirming the cancel sets order 8 to state 0 and drops it from the unpaid tab.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_del_left).performClick();
		waitForToast("取消订单成功！");
		waitFor("cancelled", () -> texts(list, R.id.textView_order_code_content).equals(List.of("8000000007")));
		assertEquals("0", order("8").getString("order_state"));

		// The store list of the first remaining group opens the details of order 7.
		ListView stores = (ListView) views(list, R.id.layout_list_store).get(0);
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		Intent details = opened(orders, MyOrderDetailsActivity.class);
		assertEquals("7", details.getStringExtra("order_id"));
		ListView goods = (ListView) views(list, R.id.layout_list_goods).get(0);
		// The second goods row opens the detail of goods 105.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		Intent detail = opened(orders, GoodsDetailActivity.class);
		assertEquals("105", detail.getStringExtra("goods_id"));

		// In the to-receive tab the cancel-event button opens logistics and the state button
		// confirms receipt, which sets state 40 and empties the tab.
		orders.findViewById(R.id.btn_4).performClick();
		waitFor("to receive", () -> texts(list, R.id.textView_order_code_content).equals(List.of("8000000004")));
		views(list, R.id.button_cancel_event).get(0).performClick();
		opened(orders, ExpressageActivity.class);
		assertEquals("确认收货", texts(list, R.id.button_state_event).get(0));
		views(list, R.id.button_state_event).get(0).performClick();
		waitFor("received", () -> ShadowToast.showedToast("确认收货成功！") && texts(list, R.id.textView_order_code_content).isEmpty());
		assertEquals("40", order("4").getString("order_state"));

		orders.findViewById(R.id.btn_3).performClick();
		// In the to-ship tab a refund already in progress shows a disabled button; the enabled one
		// asks a money refund for order 6.
		waitFor("to ship", () -> texts(list, R.id.button_state_event).equals(List.of("申请退款", "退货退款中")));
		assertFalse(views(list, R.id.button_state_event).get(1).isEnabled());
		views(list, R.id.button_state_event).get(0).performClick();
		Intent refund = opened(orders, ReturnGoodsActivity.class);
		assertEquals("money", refund.getStringExtra("state"));
		assertEquals("6", refund.getStringExtra("order_id"));

		orders.findViewById(R.id.btn_5).performClick();
		waitFor("to evaluate", () -> texts(list, R.id.textView_order_code_content).equals(List.of("8000000004", "8000000003")));
		// In the to-evaluate tab the second group's button opens the evaluation of order 3.
		views(list, R.id.button_state_event).get(1).performClick();
		Intent evaluate = opened(orders, EvaluateActivity.class);
		assertEquals("3", evaluate.getStringExtra("order_id"));
	}

	@Test
	public void pagesFollowHasmoreAndReloadsStartAtTheFirstPage() throws Exception {
		// Adds twelve copies of unpaid order 8 and twelve of to-receive order 4, each with its own
		// order_id from 20, pay_sn and order_sn so each forms its own pay group; copying through
		// toString leaves the original rows untouched.
		for (int i = 0; i < 24; i++)
			server.db.getJSONArray("orders").put(new JSONObject(order(i < 12 ? "8" : "4").toString()).put("order_id", String.valueOf(20 + i))
					.put("pay_sn", "91" + i).put("order_sn", "81" + i));
		ActivityController<MyOrderActivity> controller = build(MyOrderActivity.class, new Intent().putExtra("state", "state_new"));
		MyOrderActivity orders = controller.get();
		PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.listView_order_list);
		// A page holds 10 groups, so the unpaid tab shows 10 first and 13 after one more page.
		waitFor("first page", () -> groups(list) == 10);
		// While the path is in server.down the list request fails, so the screen must show its
		// error toast and stop refreshing.
		server.down.add("member_order/order_list");
		pullUp(list);
		waitForToast("服务器返回异常");
		assertFalse(list.isRefreshing());
		server.down.remove("member_order/order_list");
		pullUp(list);
		waitFor("second page", () -> groups(list) == 13);
		pullUp(list);
		// With no further page the screen only toasts and keeps its 13 groups.
		waitForToast("已经到底了！");
		assertEquals(13, groups(list));

		// Coming back to the screen reloads from the first page, not from where paging stopped.
		controller.pause().stop().restart().start().resume();
		waitFor("reloaded", () -> groups(list) == 10);
		pullUp(list);
		waitFor("second page again", () -> groups(list) == 13);
		// Cancelling the last group also reloads from page one; paging on then gives 12 groups,
		// one fewer than before.
		last(views(list, R.id.button_cancel_event)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_del_left).performClick();
		waitFor("reloaded after cancel", () -> ShadowToast.showedToast("取消订单成功！") && groups(list) == 10);
		pullUp(list);
		waitFor("one unpaid less", () -> groups(list) == 12);

		// Switching tabs resets paging: the to-receive tab starts again at 10 groups.
		orders.findViewById(R.id.btn_4).performClick();
		waitFor("first page of the tab", () -> groups(list) == 10 && texts(list, R.id.textView_all_info_state).get(0).equals("待收货"));
		pullUp(list);
		waitFor("second page of the tab", () -> groups(list) == 13);
		last(views(list, R.id.button_state_event)).performClick();
		waitFor("reloaded after receipt", () -> ShadowToast.showedToast("确认收货成功！") && groups(list) == 10);
	}

	@Test
	public void detailsShowTheOrderAndOfferWhatItsStateAllows() throws Exception {
		// Order 4 is awaiting receipt, so it shows logistics and per-goods returns.
		MyOrderDetailsActivity details = start(MyOrderDetailsActivity.class, new Intent().putExtra("order_id", "4"));
		waitFor("details", () -> details.findViewById(R.id.scroll_goodsdetails).getVisibility() == View.VISIBLE);
		assertEquals("待收货", text(details, R.id.txt_state));
		assertEquals("张三", text(details, R.id.textView_item1_name));
		assertEquals("13800138000", text(details, R.id.textView_item1_phone));
		assertEquals("收货地址:广东省 广州市 天河区 天河路100号", text(details, R.id.textView_item1_address));
		assertEquals("10.00", text(details, R.id.text_fare));
		assertEquals("426.00", text(details, R.id.text_price));
		assertEquals("订单编号:  8000000004", text(details, R.id.text_order_sn));
		ListView goods = (ListView) details.findViewById(R.id.listView_order_list);
		assertEquals(List.of("贝乐安婴儿配方奶粉 1段 900g", "柔乐纸尿裤 S码 62片"), texts(goods, R.id.textView_goods_name));
		// A goods line whose return is already in progress has a disabled button.
		assertEquals(List.of("退货", "退货退款中"), texts(goods, R.id.button));
		assertFalse(goods.getChildAt(1).findViewById(R.id.button).isEnabled());
		goods.getChildAt(0).findViewById(R.id.button).performClick();
		// The return screen is started asynchronously, so the test waits for it before reading it.
		waitFor("return", () -> shadowOf(details).peekNextStartedActivity() != null);
		Intent back = opened(details, ReturnGoodsActivity.class);
		assertEquals("goods", back.getStringExtra("state"));
		assertEquals(0, back.getIntExtra("position", -1));
		details.findViewById(R.id.txt_wuliu).performClick();
		assertEquals("4", shadowOf(details).getNextStartedActivity().getStringExtra("order_id"));

		// Order 6 awaits shipping: no logistics and no per-goods return, only a whole-order money
		// refund through txt_tuihuo.
		MyOrderDetailsActivity toShip = start(MyOrderDetailsActivity.class, new Intent().putExtra("order_id", "6"));
		waitFor("to ship", () -> text(toShip, R.id.txt_state).equals("待发货"));
		assertEquals(View.GONE, toShip.findViewById(R.id.txt_wuliu).getVisibility());
		assertEquals(View.GONE, ((ListView) toShip.findViewById(R.id.listView_order_list)).getChildAt(0).findViewById(R.id.button).getVisibility());
		toShip.findViewById(R.id.txt_tuihuo).performClick();
		assertEquals("money", shadowOf(toShip).getNextStartedActivity().getStringExtra("state"));
	}

	@Test
	public void unpaidDetailsPayInFenAndCancel() throws Exception {
		// With amount 0.29 the WeChat request must carry total_fee 29, in fen.
		order("7").put("order_amount", "0.29");
		MyOrderDetailsActivity details = start(MyOrderDetailsActivity.class, new Intent().putExtra("order_id", "7"));
		waitFor("details", () -> text(details, R.id.txt_state).equals("待付款"));
		recordWeChat(details);
		details.findViewById(R.id.txt_pay).performClick();
		// The right option of the pay dialog is WeChat; the order stays in state 10 because no
		// payment is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_pay_right).performClick();
		assertEquals("body=chaomashuo&total_fee=29", wechat.get(0));
		assertEquals("10", order("7").getString("order_state"));

		// Cancelling from the details sets state 0 and closes the screen.
		details.findViewById(R.id.txt_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_del_left).performClick();
		waitForToast("取消订单成功！");
		assertTrue(details.isFinishing());
		assertEquals("0", order("7").getString("order_state"));
	}

	@Test
	public void logisticsListTheNewestStepFirstOrSayThereIsNone() throws Exception {
		ExpressageActivity track = start(ExpressageActivity.class, new Intent().putExtra("order_id", "4"));
		waitFor("track", () -> track.findViewById(R.id.ll_expressage_info).getVisibility() == View.VISIBLE);
		assertEquals("顺丰快递", text(track, R.id.txt_e_name));
		assertEquals("快递单号：SF1000000004", text(track, R.id.txt_codenumber));
		// Steps are listed newest first.
		assertEquals(List.of("2025-11-29 18:20:00", "2025-11-28 22:05:00", "2025-11-28 10:30:00"),
				texts(track.findViewById(R.id.listview_expressage), R.id.txt_ftime));

		// Order 6 has no express data, so only the empty view shows; an express entry with a name
		// and number but no steps gives the same empty view.
		ExpressageActivity none = start(ExpressageActivity.class, new Intent().putExtra("order_id", "6"));
		waitFor("empty view", () -> none.findViewById(R.id.ll_expressage_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.ll_expressage_info).getVisibility());
		order("6").put("express", new JSONObject().put("e_name", "顺丰快递").put("nu", "SF1000000006"));
		ExpressageActivity noSteps = start(ExpressageActivity.class, new Intent().putExtra("order_id", "6"));
		waitFor("empty view", () -> noSteps.findViewById(R.id.ll_expressage_null).getVisibility() == View.VISIBLE);

		// more steps than the screen shows: scrolled down, no row keeps the top row's highlight
		JSONArray steps = order("4").getJSONObject("express").getJSONArray("data");
		// The twelve added steps join the three present, giving the 15 rows waited for below.
		for (int i = 10; i < 22; i++) steps.put(new JSONObject().put("context", "派送中 " + i).put("ftime", "2025-11-30 " + i + ":00:00"));
		ListView longTrack = (ListView) start(ExpressageActivity.class, new Intent().putExtra("order_id", "4")).findViewById(R.id.listview_expressage);
		waitFor("15 steps", () -> longTrack.getCount() == 15 && longTrack.getChildCount() > 0);
		// The top row is drawn at size 16 and the others at 12; after scrolling, every row on
		// screen must be back at 12.
		assertEquals(16f, ((TextView) longTrack.getChildAt(0).findViewById(R.id.txt_ftime)).getTextSize(), 0);
		for (int i = 0; i < 20; i++) longTrack.scrollListBy(100);
		shadowOf(Looper.getMainLooper()).idle();
		for (View row : views(longTrack, R.id.txt_ftime)) assertEquals(12f, ((TextView) row).getTextSize(), 0);
	}

	/** Gives the goods row at position of the evaluation list its score and text. */
	static void rate(ListView goods, int position, int score, String text) {
		// A ListView's children are only its visible rows, so the child index is the position
		// minus the first visible position; the row must be on screen or getChildAt returns null.
		View row = goods.getChildAt(position - goods.getFirstVisiblePosition());
		((RatingBar) row.findViewById(R.id.ratingbarId1)).setRating(score);
		((EditText) row.findViewById(R.id.edit_evaluate)).setText(text);
	}

	@Test
	public void evaluationSubmitBeforeTheGoodsLoadedSendsNothing() throws Exception {
		// With the order request failing the goods never load, so submitting must neither close
		// the screen nor change evaluation_state.
		server.down.add("member_order/view");
		EvaluateActivity evaluate = start(EvaluateActivity.class, new Intent().putExtra("order_id", "3"));
		waitForToast("服务器返回异常");
		evaluate.findViewById(R.id.txt_header_right).performClick();
		settle();
		assertFalse(evaluate.isFinishing());
		assertEquals("0", order("3").getString("evaluation_state"));
	}

	@Test
	public void evaluationSendsEachGoodsItsOwnScoreLeavesTheNoevalTabAndShowsInTheComments() throws Exception {
		JSONArray lines = order("3").getJSONArray("goods");
		// Four more goods lines make the list longer than the screen, so row 5 starts off screen
		// and its row view is recycled on scrolling.
		for (String id : new String[] {"102", "103", "104", "105"})
			lines.put(new JSONObject().put("rec_id", "3" + id).put("goods_id", id).put("goods_name", goods(id).getString("goods_name"))
					.put("goods_price", goods(id).getString("goods_price")).put("goods_num", "1").put("goods_image", "goods/" + id + ".jpg"));
		EvaluateActivity evaluate = start(EvaluateActivity.class, new Intent().putExtra("order_id", "3"));
		ListView goods = (ListView) evaluate.findViewById(R.id.listView_evaluate);
		waitFor("goods", () -> goods.getChildCount() > 1);
		assertTrue(goods.getLastVisiblePosition() < 5);
		assertEquals(List.of("澳乳宝婴儿奶粉 2段 900g", "宝宝洗发沐浴露二合一"), texts(goods, R.id.txt_goodsname).subList(0, 2));
		rate(goods, 0, 4, "冲调方便，宝宝爱喝");
		goods.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Rating row 5 after scrolling and then scrolling back checks that each row keeps its own
		// text and score across recycling.
		rate(goods, 5, 2, "罐子有点瘪");
		goods.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("冲调方便，宝宝爱喝", ((EditText) goods.getChildAt(0).findViewById(R.id.edit_evaluate)).getText().toString());
		evaluate.findViewById(R.id.txt_header_right).performClick();
		waitForToast("评价成功");
		assertTrue(evaluate.isFinishing());
		assertEquals("1", order("3").getString("evaluation_state"));
		// Goods 105 must carry the score 2 and the text given to its own row, not those of row 0.
		JSONObject last = find(server.db.getJSONArray("evaluations"), "geval_goodsid", "105");
		assertEquals("2", last.getString("geval_scores"));
		assertEquals("罐子有点瘪", last.getString("geval_content"));

		MyOrderActivity noeval = start(MyOrderActivity.class, new Intent().putExtra("state", "state_noeval"));
		waitForToast("暂无订单！");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", "111");
		// The comments for goods 111 list first the review given to row 0, with the buyer's name.
		HashMap<String, Object> comments = EvaluationControl.MyEvaliationList(params);
		HashMap<?, ?> review = (HashMap<?, ?>) ((List<?>) comments.get("arraylist")).get(0);
		assertEquals("冲调方便，宝宝爱喝", review.get("geval_content"));
		assertEquals("4", review.get("geval_scores"));
		assertEquals("babygo", review.get("buyer_name"));
	}

	// helpers

	static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		// setClass changes the passed intent itself, so the caller's intent now names the
		// activity; setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// The controller is dropped, so the screen can't be paused or resumed afterwards.
		return build(type, intent).get();
	}

	/**
	 * Each pair in cartId is an id and a count; the id is a cart_id when ifcart is 1 and a goods
	 * id when ifcart is 0.
	 */
	static Intent buy(String cartId, int ifcart) {
		return new Intent().putExtra("cart_id", cartId).putExtra("ifcart", ifcart);
	}

	/** Item i (0-based) of the ActionSheetDialog on screen. */
	static void sheetItem(int i) {
		// The tests use item 0 as Alipay, 1 as WeChat and 2 as cash on delivery.
		Dialog d = ShadowDialog.getLatestDialog();
		((LinearLayout) d.findViewById(R.id.lLayout_content)).getChildAt(i).performClick();
	}

	/**
	 * Walks the tree depth first, root before its children, so matches come in layout order and
	 * root itself counts when its id matches.
	 */
	static List<View> views(View root, int id) {
		List<View> out = new ArrayList<View>();
		if (root.getId() == id) out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
		return out;
	}

	/** The texts of the views with this id under root, in layout order. */
	static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		// Every match must be a TextView, or the cast throws.
		for (View v : views(root, id)) out.add(((TextView) v).getText().toString());
		return out;
	}

	/**
	 * Returns the live row, so a put on it changes what the screen loads next.
	 */
	static JSONObject goods(String id) throws Exception {
		return find(server.db.getJSONArray("goods"), "goods_id", id);
	}

	static JSONObject order(String id) throws Exception {
		return find(server.db.getJSONArray("orders"), "order_id", id);
	}

	static JSONObject find(JSONArray rows, String field, String value) throws Exception {
		// A row missing the field makes getString throw; an absent value fails the test with the
		// field and value in its message.
		for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString(field).equals(value)) return rows.getJSONObject(i);
		throw new AssertionError(field + " " + value);
	}

	/** Pay groups the order list holds. */
	static int groups(PullToRefreshListView list) {
		// The list view wraps the group adapter to add header and footer rows, so the wrapped
		// adapter's count excludes them; before any adapter is set the count is 0.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	/** Scrolls to the end of the list and drags it up. */
	static void pullUp(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Scrolls by 300 px at most 100 times until the last row shows, then once more so the list
		// sits at its end before the drag.
		for (int i = 0; i < 100 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) lv.scrollListBy(300);
		lv.scrollListBy(300);
		long t = SystemClock.uptimeMillis();
		// A press at y 600 moved up in 40 px steps to y 40 and released is the upward pull that
		// asks for the next page; all events share one timestamp.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		for (int y = 560; y >= 40; y -= 40) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 40, 0));
	}

	/** Keeps the WeChat pay requests the screen sends (its IWXAPI field msgApi). */
	void recordWeChat(Activity activity) throws Exception {
		// Replaces the screen's private msgApi field through reflection; the stub accepts
		// registration and records the request instead of sending it.
		Field api = activity.getClass().getDeclaredField("msgApi");
		api.setAccessible(true);
		api.set(activity, new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Each request must be a PayReq, or the cast throws.
				wechat.add(((PayReq) req).extData);
				return true;
			}
		});
	}

	static JSONObject last(JSONArray rows) throws Exception {
		// An empty array makes getJSONObject(-1) throw.
		return rows.getJSONObject(rows.length() - 1);
	}

	static View last(List<View> views) {
		// An empty list makes get(-1) throw.
		return views.get(views.size() - 1);
	}
}
