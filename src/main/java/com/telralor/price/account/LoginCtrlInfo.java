/*
 * Mutable holder for the current or last login: auto-login flag, account id, password, token,
 * time, session id and signature. Each field starts as an empty string, zero or false rather than
 * null. The public string constants and PREFS_NAME are only declared here, and the class itself
 * never reads or writes any storage with them.
 */
package com.telralor.price.account;

public class LoginCtrlInfo {
	// 当前的，或者上次登录信息
    private static final String PREFS_NAME = "LoginCtrlInfo";
    public static final String LAST_LOGIN_ACCOUNT_ID = "last_login_accountid";
    public static final String LAST_LOGIN_PASSWORD = "last_login_password";
    public static final String LAST_LOGIN_NEW_PASSWORD = "last_login_new_password";
    public static final String LAST_LOGIN_TIME = "last_login_time";
    public static final String LAST_LOGIN_SESSION_ID = "last_login_sessionid";
    
    public static final String AUTO_LOGIN = "auto_login";
    
	private boolean autoLogin = false;
	
	/**
	 * Empty-string defaults let callers call equals on these values without a null check, until a
	 * setter stores null.
	 */
	private String accountId = "";
	
	private String password = "";
	
	private String token = "";
	
	private long time = 0;
    private String sessionId = "";
    private String signature = "";


	public boolean isAutoLogin() {
		return autoLogin;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public long getTime() {
		return time;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Unlike the other setters, this one has no matching getter in the class.
	 */
	public void setSignature(String s) {
		this.signature = s;
    	
    }
}
