/*
 * Stand-in for ShareSDK's PlatformDb: a platform's signed-in account, set by Platform.authorize()
 * (a token valid for 30 days) and cleared by removeAccount().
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

	void signIn(String userId, String userName, String token, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.token = token;
		this.tokenSecret = "";
		this.userIcon = userIcon;
		this.userGender = "";
		// A fixed 2,592,000 seconds (30 × 24 × 3600, 30 days) in this stub, whereas ShareSDK takes
		// the expiry that the platform returns with the token; expiresTime, set next, is in
		// milliseconds.
		this.expiresIn = 30L * 24 * 3600;
		this.expiresTime = System.currentTimeMillis() + expiresIn * 1000;
	}

	/** Forgets the account. */
	void clear() {
		userName = userId = token = tokenSecret = userIcon = userGender = null;
		expiresTime = expiresIn = 0;
	}
}
