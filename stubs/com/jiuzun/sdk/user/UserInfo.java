// Stand-in for the sign-in and billing SDK, which cannot be had here: the signed-in account that Gson sends to the page.
package com.jiuzun.sdk.user;

public class UserInfo {
	public final String uid;
	public final String userName;
	public final String token;

	public UserInfo(String uid, String userName, String token) {
		this.uid = uid;
		this.userName = userName;
		this.token = token;
	}
}
