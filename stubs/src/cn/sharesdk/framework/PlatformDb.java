package cn.sharesdk.framework;

import java.util.HashMap;

/** 替身：代替 ShareSDK 的 PlatformDb，存放登录后的账号资料 */
public class PlatformDb {
	private final HashMap<String, String> data = new HashMap<String, String>();

	void login(String userId, String userName) {
		data.put("userID", userId);
		data.put("nickname", userName);
		data.put("icon", "");
		// unionid 同 userId
		data.put("unionid", userId);
	}

	public String get(String key) {
		return data.get(key);
	}

	public String getUserId() {
		return data.get("userID");
	}

	public String getUserName() {
		return data.get("nickname");
	}

	public String getUserIcon() {
		return data.get("icon");
	}

	public void removeAccount() {
		data.clear();
	}
}
