package com.taobao.tae.sdk.model;

/** 替身：代替淘宝 TAE SDK 的登录会话 */
public class Session {
	private final String userId;
	private final User user = new User();

	public Session(String userId, String nick) {
		this.userId = userId;
		user.nick = nick;
	}

	public String getUserId() {
		return userId;
	}

	public User getUser() {
		return user;
	}
}
