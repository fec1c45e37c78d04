/*
 * Stand-in for ShareSDK's PlatformDb: a platform's signed-in account. No platform can be reached
 * here, so no one is ever signed in and the values stay unset.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private String userName;
	private String userId;
	private String token;
	private String tokenSecret;
	private String userIcon;
	private String userGender;
	private long expiresTime;
	private long expiresIn;

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	/** Forgets the account. */
	void clear() {
		userName = userId = token = tokenSecret = userIcon = userGender = null;
		expiresTime = expiresIn = 0;
	}
}
