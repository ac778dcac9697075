/*
 * Holds shared string constants: the key names under which user login details, a base URL and baby
 * profile values are stored, and the default values paired with some of those keys.
 */
package com.vellavan.babygo.Manages;

public class DefaultValues {


	// 微信
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	
	private static String deviceAddress;
	
	// 配置文件中的key
	public static final String HTTP_URL = "BAOBEIGOU_URL";
	/**
	 * Each DEFAULT_ constant below pairs with one of these keys. BABYNAME, BABYAGE and BABYSEX
	 * have no default.
	 */
	public static final String USERNAME = "username";
	public static final String USERPWD = "userpwd";
	public static final String USERKEY = "userkey";
	public static final String BABYID = "babyid";
	public static final String BABYNAME = "babyname";
	public static final String BABYIMAGE = "babyimage";
	public static final String BABYAGE = "babyage";
	public static final String BABYSEX = "babysex";


	// 配置文件中默认的value
	public static final String DEFAULT_BAOBEIGOU_URLL = "";
	public static final String DEFAULT_USERNAME = "";
	public static final String DEFAULT_USERPWD = "";
	public static final String DEFAULT_USERKEY = "";
	public static final String DEFAULT_BABYID = "";
	public static final String DEFAULT_BABYIMAGE = "";
	
	
}
