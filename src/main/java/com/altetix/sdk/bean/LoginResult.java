/*
 * Plain holder with no logic: success is false and the other fields are null until set, and field
 * and accessor names keep snake_case such as user_name.
 */
package com.altetix.sdk.bean;

/**
 * Login outcome that the TV screens hand to the game's login callback.
 */
public class LoginResult {
	private boolean success;
	private String open_id;
	private String user_name;
	private String avatar_url;
	/**
	 * The example's login callback prints it next to success and user_name.
	 */
	private String token;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
