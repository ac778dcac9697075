/*
 * Wraps the app's server calls: each static method sends a parameter map to one endpoint under the
 * shared HTTP_URL prefix through HTTP.getString, parses the JSON reply and reshapes it for the
 * caller. Most methods return a HashMap whose "result" entry flags success and is paired with an
 * "error" message or with the extracted fields. Others return the reply's "datas" object directly,
 * or a small fallback object carrying result false and an error message. A reply counts as
 * successful only when its "code" field reads "200". GetHttpDatas and GetHttpDatas1 accept any
 * relative path, such as the constants declared at the top.
 */
package com.vellavan.babygo.Tools;

import android.util.Log;

import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_Value {

	/**
	 * Log tag for most messages here; several calls log under fixed literal tags instead.
	 */
	private static String TAG="http-value";
	/**
	 * Mutable base address prepended to every relative path in this class. Assigning it changes
	 * where all later requests go, and because it is public and static it is shared by every
	 * caller and thread.
	 */
	public static String HTTP_URL = "";
	public static final String HTTP_URL_get_orderdatil="mobile/index.php?act=member_order&op=view";//订单详情
	public static final String HTTP_URL_Add_addressInfo="mobile/index.php?act=member_address&op=address_add";//添加一个地址
	public static final String HTTP_URL_address_list="mobile/index.php?act=member_address&op=address_list"; //地址列表
	public static final String HTTP_URL_ConfirmOrderInfo="mobile/index.php?act=member_buy&op=buy_step1";// 确认订单
	public static final String HTTP_URL_addressInfo="mobile/index.php?act=member_address&op=address_info";//获取单个地址
	public static final String HTTP_URL_Del_addressInfo="mobile/index.php?act=member_address&op=address_del";//删除地址
	public static final String HTTP_URL_area_list="mobile/index.php?act=member_address&op=area_list";//地区列表
	public static final String HTTP_URL_Edit_addressInfo="mobile/index.php?act=member_address&op=address_edit";//修改地址
	public static final String HTTP_URL_CommitOrder="mobile/index.php?act=member_buy&op=buy_step2";//提交订单
	public static final String HTTP_URL_GetAmount="mobile/index.php?act=member_payment&op=getPayData";//获取支付数据
	public static final String HTTP_URL_delete_car="mobile/index.php?act=member_cart&op=cart_del";//删除购物车
	public static final String HTTP_URL_personal_center="mobile/index.php?act=member_index";//个人中心
	public static final String HTTP_URL_commit_personslInfo="mobile/index.php?act=member_index&op=edit";//编辑个人中心信息
	public static final String HTTP_URL_updata_password="mobile/index.php?act=member_index&op=editPasswd";//修改密码
	public static final String HTTP_URL_my_babylist="share/api.php?c=user&a=get_user_babys";//我的宝宝列表
	public static final String HTTP_URL_my_likelist="share/api.php?c=user&a=get_favorite_list";//我喜欢的列表
	public static final String HTTP_URL_my_shoppingcar="mobile/index.php?act=member_cart&op=cart_list";//购物车列表
	public static final String HTTP_URL_get_idcard="mobile/index.php?act=member_idcard&op=getList";//获取身份证信息
	public static final String HTTP_URL_Add_collect="mobile/index.php?act=member_favorites&op=favorites_add";//加入收藏
	public static final String HTTP_URL_Del_collect="mobile/index.php?act=member_favorites&op=favorites_del";//删除收藏
	public static final String HTTP_URL_collect_list="mobile/index.php?act=member_favorites&op=favorites_list";//收藏列表
	public static final String HTTP_URL_delete_card="mobile/index.php?act=member_idcard&op=del";//删除身份证
	public static final String HTTP_URL_add_idcard="mobile/index.php?act=member_idcard&op=add";//添加身份证
	public static final String HTTP_URL_edit_idcard="mobile/index.php?act=member_idcard&op=edit";//编辑身份证
	public static final String HTTP_URL_updata_carnum="mobile/index.php?act=member_cart&op=cart_edit_quantity";//更新购物车数量
	public static final String HTTP_URL_evaluation_list="mobile/index.php?act=goods&op=comments_list";//查看评价列表
	public static final String HTTP_URL_evaluation_add="mobile/index.php?act=member_evaluate&op=add";//评价晒单
	public static final String HTTP_URL_Order_list="mobile/index.php?act=member_order&op=order_list";//订单列表
	public static final String HTTP_URL_Order_cancel="mobile/index.php?act=member_order&op=order_cancel";//取消订单
	public static final String HTTP_URL_Order_receive="mobile/index.php?act=member_order&op=order_receive";//确认收货
	public static final String HTTP_URL_invoice_list="mobile/index.php?act=member_invoice&op=invoice_list";//获取发票列表
	public static final String HTTP_URL_invoiceContent_list="mobile/index.php?act=member_invoice&op=invoice_content_list";//获取发票内容列表
	public static final String HTTP_URL_goods_body="mobile/index.php?act=goods&op=goods_body";//获取商品描述
	public static final String HTTP_URL_Add_InvoiceInfo="mobile/index.php?act=member_invoice&op=invoice_add";//添加发票
	public static final String HTTP_URL_Del_Invoice="mobile/index.php?act=member_invoice&op=invoice_del";//删除发票
	public static final String HTTP_URL_Confirmorder_UpdateAddress="mobile/index.php?act=member_buy&op=change_address";//更改选择的地址
	public static final String HTTP_URL_express_info="mobile/index.php?act=member_order&op=get_express";//查看物流信息
	public static final String HTTP_URL_add_comment="share/api.php?c=share&a=add_comment";//发表评论
	public static final String HTTP_URL_add_like="share/api.php?c=share&a=add_like";//搭配喜欢
	public static final String HTTP_URL_add_baby="share/api.php?c=user&a=add_one_baby";//添加宝宝
	public static final String HTTP_URL_updata_baby="share/api.php?c=user&a=update_one_baby";//更新单个宝贝
	public static final String HTTP_URL_add_car="mobile/index.php?act=member_cart&op=cart_add";//添加到购物车
	public static final String HTTP_URL_returngoods_cancel = "mobile/index.php?act=member_return&op=cancel";//取消自己申请的退货
	public static final String HTTP_URL_returngoods_handle = "mobile/index.php?act=member_refund&op=add_refund";//退货售后申请接口
	public static final String HTTP_URL_returngoods_item = "mobile/index.php?act=member_return&op=getOne";//退货售后详细信息
	/**
	 * The paging values are fixed inside this path, so every use of the constant requests the same
	 * page values as written here.
	 */
	public static final String HTTP_URL_returngoods_list = "mobile/index.php?act=member_return&op=getList&page=10&curpage=1"; //退货售后列表
	public static final String HTTP_URL_consignment_affirm= "mobile/index.php?act=member_return&op=shipProcess";//退货貨物確認相关參數

	public static final String HTTP_URL_returnmoney_cancel = "mobile/index.php?act=member_refund&op=cancel";//取消自己申请的退款
	public static final String HTTP_URL_returnmoney_handle = "mobile/index.php?act=member_refund&op=add_refund_all";//退款售后申请接口
	public static final String HTTP_URL_returnmoney_item = "mobile/index.php?act=member_refund&op=getOne";//退款售后详细信息
	public static final String HTTP_URL_returnmoney_list = "mobile/index.php?act=member_refund&op=getList&page=10&curpage=1";//退款售后列表

	public static final String HTTP_URL_consignment_info = "mobile/index.php?act=member_return&op=ship";//退货提交发货信息接口

	
	/**
	 * Asks the version endpoint for the newest release and, on success, copies version,
	 * download_url, update_time and update_msg out of "datas". A missing field throws, and the
	 * catch overwrites result with false, but any fields already copied stay in the map.
	 */
	public static HashMap<String, Object> NewVersion(Map<String, String> map)
	{
		String result = "";
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		try {
			result=HTTP.getString(HTTP_URL+"mobile/index.php?act=version",map, "post");
			
			// Concatenating with "" turns a null reply into the text "null", so this one test
			// catches both a null return and a literal "null" body before JSON parsing.
			if (("" + result).equals("null")) {
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
				Loger.i(TAG, "服务器返回数据异常");
			} else {
				try {
					JSONObject jsonobj = new JSONObject(result);
					// getString throws when "code" is absent, which lands in the catch below;
					// lower-casing does not change a digit string.
					if (jsonobj.getString("code").toLowerCase().equals("200"))
					{
						resultmap.put("result", true);
						resultmap.put("newest_version", jsonobj.getJSONObject("datas").getString("version"));
						resultmap.put("download_url", jsonobj.getJSONObject("datas").getString("download_url"));
						resultmap.put("update_time", jsonobj.getJSONObject("datas").getString("update_time"));
						resultmap.put("update_msg", jsonobj.getJSONObject("datas").getString("update_msg"));
					} else {
						resultmap.put("result", false);
						// On a non-200 reply the server's error value is passed through as-is, so
						// it may be any JSON type, not only a string.
						resultmap.put("error", jsonobj.getJSONObject("datas").get("error"));
					}

				} catch (Exception e) {
					Loger.e(TAG, e);
					resultmap.put("result", false);
					resultmap.put("error", "服务器返回数据异常");
				}

			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "网络异常");
		}
		// Logged after both branches, so the raw reply is always written, or the initial empty
		// string when the connection failed.
		Loger.i(TAG, "检测更新-服务器返回:"+result);
		return resultmap;

	}

	
	
	/**
	 * Fetches the home waterfall feed and returns the "datas" object untouched. Callers tell
	 * failure from success by the "result" and "error" keys that the fallback objects carry. Null
	 * is returned only if building a fallback object itself throws.
	 */
	public static JSONObject GetWaterFalldatas(Map<String, String> map)
	{
		String result = "";
		JSONObject objdatas=null;
		try {
			result=HTTP.getString(HTTP_URL+"share/api.php?c=share&a=get_shares_for_index",map, "post");
			Loger.i(TAG, "首页瀑布流-服务器返回:"+result);
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{					
					objdatas=jsonobj.getJSONObject("datas");
				}
				else
				{
					// Non-200 replies and unparsable ones collapse into the same fallback object,
					// so the server's own error text is dropped on this path.
					objdatas=new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
				}		
				
			}
			catch(Exception e)
			{
				try {
					objdatas=new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			try {
				objdatas=new JSONObject("{\"result\":false,\"error\":\"网络异常\"}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		return objdatas;
		
	}
	
	/**
	 * Loads the sale landing page. On success the whole "datas" object is stored under "object"
	 * for the caller to walk, and no fields are extracted here.
	 */
	public static HashMap<String, Object> GetSaledatas(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try {
			result=HTTP.getString(HTTP_URL+"mobile/index.php?act=index&op=sale",map, "post");	
			Loger.i(TAG, "特卖首页-服务器返回1:"+result);
			if (("" + result).equals("null")) {
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
				Loger.i(TAG, "服务器返回数据异常");
			} else {
				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj.getString("code").toLowerCase().equals("200"))
					{
						resultmap.put("result", true);
						JSONObject datasobject=jsonobj.getJSONObject("datas");
						resultmap.put("object",datasobject);
					} else {
						resultmap.put("result", false);
						resultmap.put("error", jsonobj.getJSONObject("datas").get("error"));
					}

				} catch (Exception e) {
					Loger.e(TAG, e);
					resultmap.put("result", false);
					resultmap.put("error", "服务器返回数据异常");
				}

			}
		}
		catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "网络异常");
		}
		return resultmap;
		
	}
	/**
	 * Same pattern as GetWaterFalldatas, against the rush listing endpoint. Logging comes after
	 * parsing, so the raw reply is logged even when parsing failed, but not when the connection
	 * failed.
	 */
	public static JSONObject GetSalelistsdatas(Map<String, String> map) {
		String result = "";
		JSONObject objdatas = null;
		try {
				result = HTTP.getString(HTTP_URL + "mobile/index.php?act=index&op=rush", map, "post");

				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj.getString("code").toLowerCase().equals("200")) {
						objdatas = jsonobj.getJSONObject("datas");
					} else {
						objdatas = new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
					}

				} catch (Exception e) {
					try {
						objdatas = new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
					} catch (JSONException e1) {

						e1.printStackTrace();
					}
				}
			Loger.i(TAG, "特卖列表-服务器返回:" + result);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();

			try {
				objdatas = new JSONObject("{\"result\":false,\"error\":\"网络异常\"}");
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}

		return objdatas;

	}
	
	/**
	 * Here "datas" is a JSON array, which is wrapped into an object under the key "data" so the
	 * method can still return a JSONObject like its siblings.
	 */
	public static JSONObject GethomeBannerdatas(Map<String, String> map) {
		String result = "";
		JSONObject objdatas = null;
		try {
			result = HTTP.getString(HTTP_URL + "mobile/index.php?act=index&op=rec", map, "post");
				
				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj.getString("code").toLowerCase().equals("200")) {
						// The wrapping works by string concatenation: JSONArray.toString gives
						// JSON text, so datas [{"id":1}] becomes {"data":[{"id":1}]}, which is
						// parsed again below. getJSONArray throws when datas is an object, which
						// sends control to the catch.
						String data = "{\"data\":" + jsonobj.getJSONArray("datas") + "}";
						objdatas = new JSONObject(data);
					} else {
						objdatas = new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
					}

				} catch (Exception e) {
					try {
						objdatas = new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
					} catch (JSONException e1) {

						e1.printStackTrace();
					}
				}
				Loger.i(TAG, "首页banner-服务器返回:" + result);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();

			try {
				objdatas = new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}

		return objdatas;

	}

	public static JSONObject GetMyMsg(Map<String, String> map)
	{
		String result = "";
		JSONObject objdatas=null;
		try
		{
			JSONObject jsonobj=new JSONObject(result);
			if (jsonobj.getString("code").toLowerCase().equals("200"))
			{					
				objdatas=jsonobj.getJSONObject("datas");
			}
			else
			{
				objdatas=new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
			}		
			
		}
		catch(Exception e)
		{
			Loger.e(TAG, e);
		}
		
		Loger.i(TAG, "我的消息-服务器返回:"+result);
		return objdatas;
		
	}
	
	/**
	 * Registers an account. A 200 reply still counts as a failure when its "datas" carries a
	 * non-null "error", whose text is then returned; on success only username and key are copied
	 * out.
	 */
	public static HashMap<String, Object> Register(Map<String, String> map) {

		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try {

			result = HTTP.getString(HTTP_URL+ "mobile/index.php?act=login&op=register", map, "post");
			// the response carries the login key, so it is not logged
			Loger.i(TAG, "注册-服务器返回");
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					JSONObject objdatas=jsonobj.getJSONObject("datas");
					// isNull is true both when "error" is absent and when it is JSON null, so
					// either form means success.
					if (objdatas.isNull("error"))
					{
						resultmap.put("result", true);
						resultmap.put("username", objdatas.optString("username"));
						resultmap.put("key", objdatas.optString("key"));
					}
					else
					{
						resultmap.put("result", false);
						resultmap.put("error", objdatas.optString("error"));
					}
					
				}
				else {
					// Non-200 replies get a generic message, and unlike Login, the server's own
					// error text is not read on this path.
					resultmap.put("result", false);
					resultmap.put("error", "服务器返回数据异常");
					
				}
				
				
			}
			catch(Exception e)
			{
				Loger.e("TAG_Register", e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;

	}
	/**
	 * Logs in with the posted credentials and returns username and key on success. "datas" is read
	 * before the code is checked, so a reply without a "datas" object ends in the catch with the
	 * generic message. A non-200 reply that has one passes its error text through, and optString
	 * gives an empty string when that text is absent.
	 */
	public static HashMap<String, Object> Login(Map<String, String> map) {
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try {
			result = HTTP.getString(HTTP_URL +"mobile/index.php?act=login",map, "post");
			// the response carries the login key, so it is not logged
			Loger.i(TAG, "登陆-服务器返回");
			
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				JSONObject objdatas=jsonobj.getJSONObject("datas");
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{					
					if (objdatas.isNull("error"))
					{
						resultmap.put("result", true);
						resultmap.put("username", objdatas.optString("username"));
						resultmap.put("key", objdatas.optString("key"));
					}
					else
					{
						resultmap.put("result", false);
						resultmap.put("error", objdatas.optString("error"));
					}
					
				}
				
				else
				{
					resultmap.put("result", false);
					resultmap.put("error", objdatas.optString("error"));
				}
				
			}
			catch(Exception e)
			{
				Loger.e("TAG_Register", e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;

	}
	
	/**
	 * Same flow as Login, sent to the unite_login operation, returning the same username and key
	 * fields.
	 */
	public static HashMap<String, Object> Login_unite(Map<String, String> map) {
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try {
			result = HTTP.getString(HTTP_URL +"mobile/index.php?act=login&op=unite_login",map, "post");
			// the response carries the login key, so it is not logged
			Loger.i(TAG, "登陆-服务器返回");
			
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				JSONObject objdatas=jsonobj.getJSONObject("datas");
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{					
					if (objdatas.isNull("error"))
					{
						resultmap.put("result", true);
						resultmap.put("username", objdatas.optString("username"));
						resultmap.put("key", objdatas.optString("key"));
					}
					else
					{
						resultmap.put("result", false);
						resultmap.put("error", objdatas.optString("error"));
					}
					
				}
				
				else
				{
					resultmap.put("result", false);
					resultmap.put("error", objdatas.optString("error"));
				}
				
			}
			catch(Exception e)
			{
				Loger.e("TAG_Register", e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;

	}
	
	/**
	 * Posts to the baby avatar upload operation and, on success, returns the stored file's path
	 * read from datas.data.file_path.
	 */
	public static HashMap<String, Object> Updatas(Map<String, String> map)
	{
		
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try
		{
			result = HTTP.getString(HTTP_URL + "share/api.php?c=upload&a=upload_baby_avatar",map, "post");
			Loger.i(TAG, "上传图片-服务器返回:"+result);
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					JSONObject objdatas=jsonobj.getJSONObject("datas");
					if (objdatas.isNull("error"))
					{
						resultmap.put("result", true);
						// getJSONObject throws if "data" is missing. Result true has already been
						// set, but the catch overwrites it with false and the generic message.
						resultmap.put("file_path", objdatas.getJSONObject("data").optString("file_path"));
					}
					else
					{
						resultmap.put("result", false);
						resultmap.put("error", objdatas.optString("error"));
					}
				}
				else
				{
					resultmap.put("result", false);
					// getString throws when the error entry is absent, so a non-200 reply without
					// one also falls to the generic message.
					resultmap.put("error", jsonobj.getJSONObject("datas").getString("error"));
				}
			}
			catch(Exception e)
			{
				Loger.e("TAG_Register", e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		}
		catch(HttpHostConnectException e)
		{
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;
		
	}
	
	/**
	 * Fetches one baby's profile and flattens it into display values: a dashed birth string, a
	 * readable age, the avatar URL and a default image id.
	 */
	public static HashMap<String, Object> GetBabyInfo(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try
		{
			result = HTTP.getString(HTTP_URL + "share/api.php?c=user&a=get_baby_by_bid",map, "post");
			Loger.i(TAG, "获取单个宝宝信息-服务器返回:"+result);
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					JSONObject objdatas=jsonobj.getJSONObject("datas");
					if (objdatas.isNull("error"))
					{
						resultmap.put("result", true);
						resultmap.put("baby_id", objdatas.optString("bid"));
						resultmap.put("baby_name", objdatas.optString("bname"));
						// Joins the three birth parts with dashes and no padding, so parts 10, 3
						// and 7 give "10-3-7". A missing part becomes an empty string, which
						// leaves two dashes side by side.
						resultmap.put("baby_birth", objdatas.optString("birthyear")+"-"+objdatas.optString("birthmonth")+"-"+objdatas.optString("birthday"));
						// baby_sex is filled from the reply's img field.
						resultmap.put("baby_sex", objdatas.optString("img"));
						// age must be an object holding all three parts; getJSONObject or
						// getString throws otherwise and the whole call fails with the generic
						// message.
						JSONObject ageobj=objdatas.getJSONObject("age");
						String year=ageobj.getString("age_year");
						String month=ageobj.getString("age_month");
						String day=ageobj.getString("age_day");
						String age="";
						// Only parts other than "0" are added, in year, month, day order, each
						// followed by its unit: year "1", month "0", day "5" gives "1岁5天", and
						// three zeros leave an empty string. The test compares text, so "00"
						// counts as non-zero.
						if (!year.equals("0"))
						{
							age=year+"岁";
						}
						if (!month.equals("0"))
						{
							age+=month+"个月";
						}
						if (!day.equals("0"))
						{
							age+=day+"天";
						}
						
						resultmap.put("baby_age", age);
						resultmap.put("defaultImg", R.drawable.icon);//拿不到了就显示这张
						resultmap.put("baby_image_url", objdatas.optString("avatar"));
					}
					else
					{
						resultmap.put("result", false);
						resultmap.put("error", objdatas.optString("error"));
					}
				}
				else
				{
					resultmap.put("result", false);
					resultmap.put("error", jsonobj.getJSONObject("datas").getString("error"));
				}
			}
			catch(Exception e)
			{
				Loger.e("TAG_Register", e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		}
		catch(HttpHostConnectException e)
		{
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;
		
	}
	
	/**
	 * Loads an outfit share by id and copies its header fields. For each entry of "matchs" it adds
	 * an id and cover pair to coverlist, and stores that entry's items as a list under the entry's
	 * category_id string. Callers then look items up by the ids found in coverlist.
	 */
	public static HashMap<String, Object> GetGoodsInfo(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try
		{
			result = HTTP.getString(HTTP_URL + "share/api.php?c=share&a=get_share_by_id",map, "post");
			Loger.i(TAG, "搭配详情-服务器返回:"+result);
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					JSONObject objdatas=jsonobj.getJSONObject("datas");
					if (objdatas.isNull("error"))
					{
						resultmap.put("result", true);
						resultmap.put("share_id", objdatas.optString("share_id"));
						resultmap.put("total_likes", objdatas.optString("total_likes"));
						resultmap.put("cover_width", objdatas.optString("cover_width"));
						resultmap.put("cover_height", objdatas.optString("cover_height"));
						resultmap.put("liked", objdatas.optString("liked"));
						// The server path gets a size suffix appended: "large.jpg" for main
						// images, "square.jpg" for match covers and, in GetGoodsInfo_D,
						// "small.jpg" for the recommendation.
						resultmap.put("image_path", objdatas.optString("image_path")+"large.jpg");
						resultmap.put("title", objdatas.optString("title"));
						resultmap.put("intro", objdatas.optString("intro"));
						resultmap.put("user_nickname", objdatas.optString("user_nickname"));
						resultmap.put("user_avatar", objdatas.optString("user_avatar"));
						resultmap.put("promotion_url", objdatas.optString("promotion_url"));
						resultmap.put("reference_channel", objdatas.optString("reference_channel"));//跳转方式
						
						ArrayList<HashMap<String, Object>> coverlist=new ArrayList<HashMap<String,Object>>();
						// An empty matchs array stores only an empty coverlist. A missing matchs
						// key throws and ends in the generic failure.
						if (objdatas.getJSONArray("matchs").length()>0)
						{
							for (int i = 0; i < objdatas.getJSONArray("matchs").length(); i++) 
							{
								HashMap<String, Object> covermap=new HashMap<String, Object>();
								covermap.put("id", objdatas.getJSONArray("matchs").getJSONObject(i).get("category_id"));
								covermap.put("cover", objdatas.getJSONArray("matchs").getJSONObject(i).get("cover")+"square.jpg");
								coverlist.add(covermap);
								JSONArray itemarr=objdatas.getJSONArray("matchs").getJSONObject(i).getJSONArray("data");
								ArrayList<HashMap<String, Object>> coverdataslist=new ArrayList<HashMap<String,Object>>();
								for (int j = 0; j < itemarr.length(); j++) 
								{
									HashMap<String, Object> coverdatasmap=new HashMap<String, Object>();
									coverdatasmap.put("share_id", itemarr.getJSONObject(j).get("share_id"));
									coverdatasmap.put("image_path", itemarr.getJSONObject(j).get("image_path")+"large.jpg");
									coverdatasmap.put("price", itemarr.getJSONObject(j).get("price"));
									// get throws when reference_channel is absent. equals on a
									// non-string value is never true, so anything other than the
									// two known texts falls to the default label.
									if (itemarr.getJSONObject(j).get("reference_channel").equals("others")) {
										coverdatasmap.put("reference_channel", "来自其他");
									}else if (itemarr.getJSONObject(j).get("reference_channel").equals("taobao")) {
										coverdatasmap.put("reference_channel", "来自淘宝");
									}else {
										coverdatasmap.put("reference_channel", "来自宝贝购");
									}
									coverdataslist.add(coverdatasmap);
								}
								// Put again on every pass, but always with the same list object,
								// so the final map holds one coverlist containing every match.
								resultmap.put("coverlist", coverlist);
								// Two matches that share a category_id overwrite each other's item
								// list here, while coverlist keeps both entries.
								resultmap.put(objdatas.getJSONArray("matchs").getJSONObject(i).get("category_id").toString(), coverdataslist);
							}
							
						}
						else
						{
							resultmap.put("coverlist", coverlist);
						}
						
						
					}
					else
					{
						resultmap.put("result", false);
						resultmap.put("error", objdatas.optString("error"));
					}
				}
				else
				{
					resultmap.put("result", false);
					resultmap.put("error", jsonobj.getJSONObject("datas").getString("error"));
				}
				
			}
			catch(Exception e)
			{
				Loger.e("TAG_GetGoodsInfo", e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		}
		catch(HttpHostConnectException e)
		{
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;
	}
	
	/**
	 * Uses the same endpoint as GetGoodsInfo but shapes the reply for a single product share. It
	 * returns the header fields, the image list, price and comment count, plus the first
	 * recommendation when there is one.
	 */
	public static HashMap<String, Object> GetGoodsInfo_D(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try
		{
			result = HTTP.getString(HTTP_URL + "share/api.php?c=share&a=get_share_by_id",map, "post");
			Loger.i(TAG, "单品详情-服务器返回:"+result);
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					JSONObject objdatas=jsonobj.getJSONObject("datas");
					if (objdatas.isNull("error"))
					{
						resultmap.put("result", true);
						resultmap.put("share_id", objdatas.optString("share_id"));//分享id
						resultmap.put("goods_id", objdatas.optString("goods_id"));//商品id
						resultmap.put("total_likes", objdatas.optString("total_likes"));//分享喜爱的用户数
						resultmap.put("liked", objdatas.optString("liked"));//当前用户是否已经喜欢过该分享
						resultmap.put("cover_width", objdatas.optString("cover_width"));//封面宽度
						resultmap.put("cover_height", objdatas.optString("cover_height"));//封面高度
						resultmap.put("reference_channel", objdatas.optString("reference_channel"));//跳转方式
						resultmap.put("image_path", objdatas.optString("image_path")+"large.jpg");//封面地址
						resultmap.put("title", objdatas.optString("title"));//名称
						resultmap.put("intro", objdatas.optString("intro"));//描述
						resultmap.put("user_nickname", objdatas.optString("user_nickname"));//昵称
						resultmap.put("user_avatar", objdatas.optString("user_avatar"));//头像
						resultmap.put("promotion_url", objdatas.optString("promotion_url"));//推广链接
						
						ArrayList<HashMap<String, Object>> images_array = new ArrayList<HashMap<String,Object>>();
						// getJSONArray throws when images_array is missing, so this method needs
						// that field even though GetGoodsInfo never reads it.
						JSONArray array = objdatas.getJSONArray("images_array");
						Loger.i("TAG", "getJSONArray:"+array.length());
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> imagemap = new HashMap<String, Object>();
							imagemap.put("id", array.getJSONObject(i).getString("id"));
							imagemap.put("url", array.getJSONObject(i).getString("url")+"large.jpg");
							imagemap.put("desc", array.getJSONObject(i).getString("desc"));
							// getBoolean accepts a JSON boolean or the text "true" or "false" in
							// any case; any other value throws and fails the whole call.
							imagemap.put("cover", array.getJSONObject(i).getBoolean("cover"));//是否为封面
							images_array.add(imagemap);
						}
						// The image list is stored under "desc", apart from each image's own desc
						// entry.
						resultmap.put("desc", images_array);
						resultmap.put("price", objdatas.optString("price"));
						resultmap.put("total_comments", objdatas.optString("total_comments"));//评论数
						// Only the first recommendation is used and extra entries are ignored. An
						// empty array leaves no "recommend" key, so callers must check that it
						// exists, while a missing array throws.
						if (objdatas.getJSONArray("recommend").length()>0) {
							HashMap<String, Object> recommend=new HashMap<String, Object>();
							Loger.i(TAG, "recommend:"+objdatas.getJSONArray("recommend").length());
							recommend.put("share_id", objdatas.getJSONArray("recommend").getJSONObject(0).get("share_id"));
							recommend.put("title", objdatas.getJSONArray("recommend").getJSONObject(0).get("title"));
							recommend.put("user_nickname", objdatas.getJSONArray("recommend").getJSONObject(0).get("user_nickname"));
							recommend.put("user_avatar", objdatas.getJSONArray("recommend").getJSONObject(0).get("user_avatar"));
							recommend.put("image_path", objdatas.getJSONArray("recommend").getJSONObject(0).get("image_path")+"small.jpg");
							resultmap.put("recommend", recommend);
						}
						
						
					}
					else
					{
						resultmap.put("result", false);
						resultmap.put("error", objdatas.optString("error"));
					}
				}
				else
				{
					resultmap.put("result", false);
					resultmap.put("error", jsonobj.getJSONObject("datas").getString("error"));
				}
				
			}
			catch(Exception e)
			{
				Loger.e("TAG_GetGoodsInfo", e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		}
		catch(HttpHostConnectException e)
		{
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
			e.printStackTrace();
		}
		return resultmap;
	}
	
	/**
	 * Loads the category menu. "datas" must be an array, and each category becomes a map of id,
	 * name (taken from category_name_cn) and open flag.
	 */
	public static HashMap<String, Object> Gethome_Menu(Map<String, String> map) {

		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		String result = "";

		try {
			result = HTTP.getString(HTTP_URL + "share/api.php?c=category&a=get_categorys", map, "post");
			try {
				JSONObject objdatas = new JSONObject(result);
				if (objdatas.getString("code").toLowerCase().equals("200")) {
					resultmap.put("result", true);
					JSONArray jsonArray = objdatas.getJSONArray("datas");

					ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> maplist = new HashMap<String, Object>();
						maplist.put("category_id", jsonArray.getJSONObject(i).get("category_id"));
						maplist.put("category_name", jsonArray.getJSONObject(i).get("category_name_cn"));
						// is_open keeps whatever type the server sent, whereas Getsale_Menu always
						// stores the string "0".
						maplist.put("is_open", jsonArray.getJSONObject(i).get("is_open"));
						listItem.add(maplist);
					}

					resultmap.put("arraylist", listItem);
					resultmap.put("result", true);

				} else {
					resultmap.put("result", false);
					// If "datas" is not an object with an error entry, this throws, and the catch
					// replaces the message with the generic one.
					resultmap.put("error", objdatas.getJSONObject("datas").get("error").toString());
				}

			} catch (Exception e) {
				Loger.e(TAG, e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
			}
			Loger.i(TAG, "首页侧滑菜单-服务器返回:" + result);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回异常");
		}

		return resultmap;

	}

	/**
	 * Loads the sale category menu from datas.xqCates. Each entry carries id and name, and its
	 * open flag is set to "0" rather than read from the reply.
	 */
	public static HashMap<String, Object> Getsale_Menu(Map<String, String> map) {

		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		String result = "";

		try {
			result = HTTP.getString(HTTP_URL + "mobile/index.php?act=index&op=xqCates", map, "post");
			try {
				JSONObject objdatas = new JSONObject(result);
				if (objdatas.getString("code").toLowerCase().equals("200")) {
					resultmap.put("result", true);
					JSONArray jsonArray = objdatas.getJSONObject("datas").getJSONArray("xqCates");

					ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> maplist = new HashMap<String, Object>();
						maplist.put("id", jsonArray.getJSONObject(i).get("id"));
						maplist.put("name", jsonArray.getJSONObject(i).get("name"));
						maplist.put("is_open", "0");//所有均为没打开
						listItem.add(maplist);
					}

					resultmap.put("arraylist", listItem);
					resultmap.put("result", true);

				} else {
					resultmap.put("result", false);
					resultmap.put("error", objdatas.getJSONObject("datas").get("error").toString());
				}

			} catch (Exception e) {
				Loger.e(TAG, e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
			}
			Loger.i(TAG, "特卖侧滑菜单-服务器返回:" + result);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回异常");
		}

		return resultmap;

	}
	
	/**
	 * Loads the comments of a share. "datas" must be an array whose entries are copied field by
	 * field into arraylist; a missing field in any entry throws and discards the whole list in
	 * favour of the generic failure.
	 */
	public static HashMap<String, Object> GetPlList(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try
		{
			result=HTTP.getString(HTTP_URL + "share/api.php?c=share&a=get_comments",map, "post");
			try {

				JSONObject objdatas = new JSONObject(result);
				if (objdatas.getString("code").toLowerCase().equals("200")) {
					resultmap.put("result", true);
					JSONArray jsonArray = objdatas.getJSONArray("datas");
					ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> maplist = new HashMap<String, Object>();
						
						maplist.put("comment_id", jsonArray.getJSONObject(i).get("comment_id"));// id
						maplist.put("share_id", jsonArray.getJSONObject(i).get("share_id"));// 分享id
						maplist.put("create_time", jsonArray.getJSONObject(i).get("create_time"));// 评论时间
						maplist.put("comment_txt", jsonArray.getJSONObject(i).get("comment_txt")); // 内容
						maplist.put("nickname", jsonArray.getJSONObject(i).get("nickname")); // 昵称
						maplist.put("user_avatar", jsonArray.getJSONObject(i).get("user_avatar")); // 头像
						
						listItem.add(maplist);
					}

					resultmap.put("arraylist", listItem);
					resultmap.put("result", true);

				} else {
					resultmap.put("result", false);
					resultmap.put("error", objdatas.getJSONObject("datas").get("error").toString());

				}

			} catch (Exception e) {
				Loger.e(TAG, e);
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
			}

			Loger.i(TAG, "获取评论-服务器返回:" + result);
		
		}
		
		catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回异常");

		}
		return resultmap;
	}
	

	/**
	 * Fetches product details, sending its parameters in the query string instead of as form
	 * fields, and unpacks images, prices, ratings, attributes, specs and recommendations. The
	 * whole body sits in one try, so connection failures and parse errors both end as result false
	 * with the generic message.
	 */
	public static HashMap<String, Object> GoodsInfo(
			Map<String, String> map
			) {

		String str = "";
		// Each entry is appended as "&name=value" in the map's iteration order, so {goods_id=12}
		// adds "&goods_id=12" after the fixed op parameter.
		if (map != null && map.size() > 0) {
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String param = iterator.next();
				String value = map.get(param);
				str = str + "&" + param + "=" + value;
			}
		}
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		try {
			String result = HTTP.getString(HTTP_URL + "mobile/index.php?act=goods&op=goods_detail"
					+ str
					, null, "post");
			Loger.i(TAG, "商品详情-服务器返回:" + result);
			JSONObject jsonobj = new JSONObject(result);
			if (jsonobj.getString("code").toLowerCase().equals("200"))
			{
				resultmap.put("result", true);
				JSONObject objdatas = jsonobj.getJSONObject("datas");

				String images = objdatas.getString("goods_image");
				ArrayList<String> list = new ArrayList<String>();
				// Splitting on commas keeps the order, so "a.jpg,b.jpg" gives two entries, while
				// an empty goods_image gives a list holding one empty string.
				String[] imgs = images.split(",");
				for (String string : imgs) {

					list.add(string);

				}
				resultmap.put("goods_image", list);

				JSONObject jsonObject = objdatas.getJSONObject("goods_info");

				String goods_name = jsonObject.optString("goods_name");
				String goods_price = jsonObject.optString("goods_price");
				String promotion_price = jsonObject.optString("promotion_price");
				resultmap.put("goods_name", goods_name);
				resultmap.put("goods_price", goods_price);
				resultmap.put("promotion_price", promotion_price);

				// optInt returns 0 when the field is missing or not numeric, so absent ratings
				// show as zero instead of failing the call.
				int evaluation_good_star = jsonObject.optInt("evaluation_good_star");
				int evaluation_count = jsonObject.optInt("evaluation_count");
				resultmap.put("evaluation_good_star", evaluation_good_star);
				resultmap.put("evaluation_count", evaluation_count);

				JSONObject goods_attr;
				String goods_pream = "";
				goods_attr = jsonObject.optJSONObject("goods_attr");

				if (goods_attr != null) {

					Iterator<?> it = goods_attr.keys();

					while (it.hasNext()) {

						String key = it.next().toString();

						String value = goods_attr.optString(key);

						// Each attribute value is prefixed with a newline, so values "A" and "B"
						// give "\nA\nB". The keys are dropped, and the order follows the JSON
						// object's key order.
						goods_pream += "\n" + value;

					}

				}

				resultmap.put("goods_pream", goods_pream);

				JSONObject goods_spec = jsonObject.optJSONObject("goods_spec");
				String strgoods_spec = "";
				if (goods_spec != null) {
					Iterator<?> it = goods_spec.keys();

					while (it.hasNext()) {
						String key = it.next().toString();
						// Only the spec keys are kept, each followed by a comma, so keys 1 and 2
						// give "1,2," with a trailing comma.
						strgoods_spec += key + ",";
					}

				}

				resultmap.put("goods_spec", strgoods_spec);

				JSONObject json_spec_name = jsonObject.optJSONObject("spec_name");

				HashMap<String, String> map_spec_name = new HashMap<String, String>();

				if (json_spec_name != null) {
					Iterator<?> itSpecName = json_spec_name.keys();

					while (itSpecName.hasNext()) {
						String keySpecName = itSpecName.next().toString();
						String valueSpecName = json_spec_name.optString(keySpecName);
						// Inverted into value-to-key so callers can look an id up by its display
						// name. When two names have the same text, only the last id seen is kept.
						map_spec_name.put(valueSpecName, keySpecName);
					}
				}

				resultmap.put("spec_name", map_spec_name);
				HashMap<String, Object> map_spec_value = new HashMap<String, Object>();

				JSONObject json_spec_value = jsonObject.optJSONObject("spec_value");

				if (json_spec_value != null) {
					Iterator<?> itSpec = json_spec_value.keys();

					while (itSpec.hasNext()) {
						String keySpecValue = itSpec.next().toString();
						// Each spec group is inverted the same way and stored under its group key;
						// a group that is not an object gets an empty map.
						JSONObject valueSpec = json_spec_value.optJSONObject(keySpecValue);

						HashMap<String, String> map_spec_item = new HashMap<String, String>();

						if (valueSpec != null) {
							Iterator<?> itSpecC = valueSpec.keys();

							while (itSpecC.hasNext()) {
								String keySpecName = itSpecC.next().toString();
								String valueSpecName = valueSpec.optString(keySpecName);
								map_spec_item.put(valueSpecName, keySpecName);
							}

						}

						map_spec_value.put(keySpecValue, map_spec_item);
					}

				}

				resultmap.put("spec_value", map_spec_value);

				// Read from "datas" instead of "goods_info", and kept in its original key-to-value
				// direction.
				JSONObject json_spec_list = objdatas.optJSONObject("spec_list");

				HashMap<String, String> map_spec_list = new HashMap<String, String>();

				if (json_spec_list != null) {
					Iterator<?> itSpecList = json_spec_list.keys();

					while (itSpecList.hasNext()) {
						String keySpecList = itSpecList.next().toString();
						String valueSpecList = json_spec_list.optString(keySpecList);
						map_spec_list.put(keySpecList, valueSpecList);
					}
				}

				resultmap.put("spec_list", map_spec_list);
				
				//推荐商品列表
				ArrayList<HashMap<String, Object>> horizontalListItem = new ArrayList<HashMap<String, Object>>();
				// getJSONArray makes goods_commend_list mandatory, so the whole call fails without
				// it. optJSONObject returns null for an entry that is not an object, and the
				// optString calls that follow then throw into the same catch.
				JSONArray jsonArray = objdatas.getJSONArray("goods_commend_list");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					
					map1.put("goods_id", obj.optString("goods_id"));
					map1.put("goods_name", obj.optString("goods_name"));
					map1.put("goods_image_url", obj.optString( "goods_image_url"));
					
					map1.put("defaultImg", R.drawable.icon);
					map1.put("goods_price", obj.optString("goods_price"));
					horizontalListItem.add(map1);
				}

				resultmap.put("horizontalListItem", horizontalListItem);
			} else {
				resultmap = new HashMap<String, Object>();
				resultmap.put("result", false);
				// getJSONObject and getString throw when "datas" or its error entry is missing,
				// which turns a server-reported failure into the generic message.
				JSONObject objdatas = jsonobj.getJSONObject("datas");
				resultmap.put("error", objdatas.getString("error"));

			}
		} catch (Exception e) {
			// The map is replaced, not amended, so fields copied before the failure are not
			// returned.
			resultmap = new HashMap<String, Object>();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回异常");
		}
		Loger.i("TAG", "listItem:"+resultmap.size()); 
		return resultmap;
	}
	
	/**
	 * Returns the cart item count as text under "datas". getString converts a number such as 3
	 * into "3".
	 */
	public static HashMap<String , Object> GetMyShoppingCarCount(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String resutl = "";
		try
		{
			resutl = HTTP.getString(HTTP_URL + "mobile/index.php?act=member_cart&op=getCount",map, "post");
			Loger.i(TAG, "购物车数量-服务器返回:"+resutl);
			try
			{
				JSONObject json = new JSONObject(resutl);
				if (json.getString("code").toLowerCase().equals("200"))
				{
					resultmap.put("result", true);
					resultmap.put("datas", json.getString("datas"));
				}
				else
				{
					resultmap.put("result", false);
					resultmap.put("error", json.getJSONObject("datas").get("error"));
				}
			}
			catch(Exception e)
			{
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
			}
		}
		catch(HttpHostConnectException e)
		{
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回异常");
		}

		return resultmap;
	}
	
	/**
	 * Generic call for any relative path. On success it returns "datas" as a JSONObject, plus
	 * "hasmore" when the reply carries it. On failure it also sets "login" to "0" when the reply
	 * has a login or need_login key, and to "1" otherwise, so callers can branch on it.
	 */
	public static HashMap<String ,Object> GetHttpDatas(String tag,Map<String, String> map,String url)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		
		try {
			result = HTTP.getString(HTTP_URL + url,map,"post");
			Loger.i(TAG, tag+"-服务器返回:"+result);
			try {
				JSONObject jsonobj = new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					JSONObject objdatas = jsonobj.getJSONObject("datas");
					resultmap.put("result", true);
					resultmap.put("datas", objdatas);
					// getBoolean throws on a hasmore value that is neither a boolean nor boolean
					// text, which sends the whole reply to the catch.
					if (jsonobj.has("hasmore")) {
						resultmap.put("hasmore",jsonobj.getBoolean("hasmore"));
					}
					
				}
				else
				{
					resultmap.put("result", false);
					// has only checks that the key exists, so a login key with any value, even
					// false, yields "0".
					if (jsonobj.has("login")||jsonobj.has("need_login"))
					{
						resultmap.put("login", "0");
					}
					else
					{
						resultmap.put("login", "1");
					}
					// get throws when datas has no error entry, and the catch then resets login to
					// "1" even if a login key was present.
					resultmap.put("error", jsonobj.getJSONObject("datas").get("error"));
				}
			}
			catch(Exception e)
			{
				Loger.e("TAG", e);
				resultmap.put("result", false);
				resultmap.put("login", "1");
				resultmap.put("error", "服务器返回异常");
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			Loger.e("TAG", e);
			resultmap.put("result", false);
			resultmap.put("login", "1");
			resultmap.put("error", "服务器返回异常");
		}
		
		
		
		return resultmap;
	}
	/**
	 * Same as GetHttpDatas, except that "datas" is read with getString, so an array, object or
	 * scalar is returned as its JSON text. hasmore is not copied.
	 */
	public static HashMap<String ,Object> GetHttpDatas1(String tag,Map<String, String> map,String url)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		try {
			result = HTTP.getString(HTTP_URL + url,map,"post");
			Loger.i(TAG, tag+"-服务器返回:"+result);
			try {
				JSONObject jsonobj = new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					String objdatas = jsonobj.getString("datas");
					resultmap.put("result", true);
					resultmap.put("datas", objdatas);
				}
				else
				{
					resultmap.put("result", false);
					if (jsonobj.has("login")||jsonobj.has("need_login"))
					{
						resultmap.put("login", "0");
					}
					else
					{
						resultmap.put("login", "1");
					}
					resultmap.put("error", jsonobj.getJSONObject("datas").get("error"));
				}
			}
			catch(Exception e)
			{
				Loger.e("TAG", e);
				resultmap.put("result", false);
				resultmap.put("login", "1");
				resultmap.put("error", "服务器返回异常");
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			Loger.e("TAG", e);
			resultmap.put("result", false);
			resultmap.put("login", "1");
			resultmap.put("error", "服务器返回异常");
		}
		return resultmap;
	}
	
	/**
	 * Searches the milk category with optional filters. cdid, dsid and fhcid must be present in
	 * the map, empty when unused. The non-empty ones are joined with "_" into a_id, p_id becomes
	 * b_id, and the map is also sent with the GET request.
	 */
	public static HashMap<String ,Object> GetMiketubeDatas(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		StringBuffer buffer = new StringBuffer();
		String aids="";
		String cdid = map.get("cdid");
		String dsid = map.get("dsid");
		String fhcid = map.get("fhcid");
		ArrayList<String> aidarray = new ArrayList<String>();
		if (!cdid.equals("")) {
			aidarray.add(cdid);
		}
		if (!dsid.equals("")) {
			aidarray.add(dsid);
		}
		if (!fhcid.equals("")) {
			aidarray.add(fhcid);
		}
		// Joining example: cdid "3", dsid "" and fhcid "7" give aidarray [3, 7] and aids "3_7". A
		// single value gets no separator, and no values leave aids empty.
		if (aidarray.size() == 0) {
			aids="";
		}
		if (aidarray.size() == 1) {
			aids = aidarray.get(0);
		}
		if (aidarray.size()>1) {
				for (int i = 0; i <= aidarray.size()-1; i++) {
					if (i == (aidarray.size()-1)) {
						aids+=aidarray.get(i) ;
					}
					if (i != (aidarray.size()-1)) {
						aids+=aidarray.get(i) +"_";
					}
					
				}
			}	

		try {
			String url=""; 
			
			// The page value is fixed at 16 in the path; any other paging keys must come through
			// the map.
			url="mobile/index.php?act=search&op=milk&page=16&b_id="+map.get("p_id")+"&a_id="+aids;
			
			// Only this call is guarded. After a connection failure, result stays empty and the
			// parse below throws, so the network message is overwritten by the generic one.
			result = HTTP.getString(HTTP_URL + url,map,"get");
			Log.i("url", HTTP_URL+"mobile/index.php?act=search&op=milk&page="+
			"&curpage="+map.get("curpage")+"&b_id="+map.get("p_id")+"&a_id="+aids);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "网络异常");
		}
		

		try {
			JSONObject jsonobj=new JSONObject(result);
			// optString yields "" when code is missing, so neither branch runs. A code other than
			// "200" or "0" leaves "result" unset.
			if (jsonobj.optString("code").toLowerCase().equals("200"))
			{
				resultmap.put("result", true);
				// hasmore is stored as text here, whereas GetHttpDatas stores a Boolean.
				resultmap.put("hasmore", jsonobj.getString("hasmore"));
				resultmap.put("datas", jsonobj.getJSONObject("datas"));
			}
			if (jsonobj.optString("code").toLowerCase().equals("0"))
			{
				resultmap.put("result", false);
				resultmap.put("error", jsonobj.getJSONObject("datas").getString("error"));
			}
		} catch (Exception e) {
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回异常");
		}
		return resultmap;		
	}
	/**
	 * Same handling as GetWaterFalldatas for the unfiltered milk search. It returns the reply's
	 * "datas" object or a fallback carrying result false and an error message.
	 */
	public static JSONObject GetMiketubeAidDatas(Map<String, String> map)
	{
		String result = "";
		JSONObject objdatas=null;
		try
		{
			result=HTTP.getString(HTTP_URL + "mobile/index.php?act=search&op=milk",map, "post");
			Loger.i(TAG, "首页瀑布流-服务器返回:"+result);
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{					
					objdatas=jsonobj.getJSONObject("datas");
				}
				else
				{
					objdatas=new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
				}		
				
			}
			catch(Exception e)
			{
				try {
					objdatas=new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		catch (HttpHostConnectException e) {
			e.printStackTrace();
			try {
				objdatas=new JSONObject("{\"result\":false,\"error\":\"网络异常\"}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return objdatas;
	}
	/**
	 * Diaper counterpart of GetMiketubeDatas. Its four required filter keys, cdid, sizeid, fhcid
	 * and lxid, are joined in that order, so "", "4", "" and "9" give a_id "4_9".
	 */
	public static HashMap<String, Object> GetDiapterDatas(Map<String, String> map)
	{
		HashMap<String, Object> resultmap=new HashMap<String, Object>();
		String result = "";
		StringBuffer buffer = new StringBuffer();
		String aids="";
		String cdid = map.get("cdid");
		String sizeid = map.get("sizeid");
		String fhcid = map.get("fhcid");
		String lxid=map.get("lxid");
		ArrayList<String> aidarray = new ArrayList<String>();
		if (!cdid.equals("")) {
			aidarray.add(cdid);
		}
		if (!sizeid.equals("")) {
			aidarray.add(sizeid);
		}
		if (!fhcid.equals("")) {
			aidarray.add(fhcid);
		}
		if (!lxid.equals("")) {
			aidarray.add(lxid);
		}
		if (aidarray.size() == 0) {
			aids="";
		}
		if (aidarray.size() == 1) {
			aids = aidarray.get(0);
		}
		if (aidarray.size()>1) {
				for (int i = 0; i <= aidarray.size()-1; i++) {
					if (i == (aidarray.size()-1)) {
						aids+=aidarray.get(i) ;
					}
					if (i != (aidarray.size()-1)) {
						aids+=aidarray.get(i) +"_";
					}
					
				}
			}	

		try {
			String url=""; 
			
			url="mobile/index.php?act=search&op=diapers&page=16&b_id="+map.get("p_id")+"&a_id="+aids;
			
			result = HTTP.getString(HTTP_URL + url,map,"get");
			Log.i("url", HTTP_URL+"mobile/index.php?act=search&op=milk&page="+
			"&curpage="+map.get("curpage")+"&b_id="+map.get("p_id")+"&a_id="+aids);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "网络异常");
		}
		

		try {
			JSONObject jsonobj=new JSONObject(result);
			if (jsonobj.optString("code").toLowerCase().equals("200"))
			{
				resultmap.put("result", true);
				resultmap.put("hasmore", jsonobj.getString("hasmore"));
				resultmap.put("datas", jsonobj.getJSONObject("datas"));
			}
			// The error text is read with getString, so a code "0" reply without one ends in the
			// catch with the generic message.
			if (jsonobj.optString("code").toLowerCase().equals("0"))
			{
				resultmap.put("result", false);
				resultmap.put("error", jsonobj.getJSONObject("datas").getString("error"));
				Log.i("mkresult", resultmap.toString());
			}
		} catch (Exception e) {
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回异常");
		}
		return resultmap;	
	}
	/**
	 * Diaper version of GetMiketubeAidDatas; it posts to the unfiltered diapers search and returns
	 * "datas" or a fallback object.
	 */
	public static JSONObject GetDiaperAidDatas(Map<String, String> map)
	{
		String result = "";
		JSONObject objdatas=null;
		try
		{
			result=HTTP.getString(HTTP_URL + "mobile/index.php?act=search&op=diapers",map, "post");
			Loger.i(TAG, "首页瀑布流-服务器返回:"+result);
			try
			{
				JSONObject jsonobj=new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{					
					objdatas=jsonobj.getJSONObject("datas");
				}
				else
				{
					objdatas=new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
				}		
				
			}
			catch(Exception e)
			{
				try {
					objdatas=new JSONObject("{\"result\":false,\"error\":\"服务器返回数据异常\"}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		catch (HttpHostConnectException e) {
			e.printStackTrace();
			try {
				objdatas=new JSONObject("{\"result\":false,\"error\":\"网络异常\"}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return objdatas;
	}
	/**
	 * Reads the identity card list with a GET request. Unlike the other maps, "result" holds the
	 * strings "true" or "false", and on success "datas" is the whole reply object, not only its
	 * datas part.
	 */
	public static HashMap<String, Object> GetCardId(Map<String, String> map) {
		String result = "";
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		try {
			result = HTTP.getString(HTTP_URL + "mobile/index.php?act=member_idcard&op=getList", map, "get");
			try {
				JSONObject jsonobj = new JSONObject(result);
				if (jsonobj.getString("code").toLowerCase().equals("200"))
				{
					resultmap.put("result", "true");
					resultmap.put("datas", jsonobj);
				}
				else
				{
					if (jsonobj.has("login")||jsonobj.has("need_login"))
					{
						resultmap.put("login", "0");
					}
					else
					{
						resultmap.put("login", "1");
					}
					resultmap.put("result", "false");
					// On a server-reported failure the error text is stored under "datas", not
					// "error"; only the catch paths use "error".
					resultmap.put("datas", jsonobj.getJSONObject("datas").getString("error"));
				}
			} catch (Exception e) {
				resultmap.put("result", "false");
				resultmap.put("login", "1");
				resultmap.put("error", "服务器返回异常");
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			resultmap.put("result", "false");
			resultmap.put("error", "服务器返回异常");
		}

		return resultmap;
	}
}
