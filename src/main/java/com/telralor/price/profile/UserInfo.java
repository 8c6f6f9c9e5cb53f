/*
 * A plain holder for the logged-in user's identity, contact and shop fields. Most strings start
 * empty, while shopName, shopId, shopAvatar and token start null.
 */
package com.telralor.price.profile;

import com.telralor.price.chongnengbase.CipherUtil;

public class UserInfo {
	public String sessionId = "";
	public String accountId = "";
	// 登陆名
	public String loginName = "";
	// 商户店铺名
	public String sellerName = "";
	// 显示的名字
	public String displayName = "";
	// 手机号
	public String phone = "";    
	public String shopName;    
	public String shopId;
	// 昵称
    public String nickname = "";
    // 别名
    public String alias = "";
    // 商户还是客户
    public int userType = TYPE_NONE;
    // 用户头像
    public String shopAvatar;
    // 邮箱
    public String email = "";
    public String token;

	public String sellerUuid = "";
	public String uuid = "";
	public String getSessionId() {		
		return sessionId;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	// 经过加密的sessionId
	public String getEncodedSessionId() {		
		// Passes the session ID through CipherUtil.encrypt; ProfileManager puts the result into
		// its storage key.
		return CipherUtil.encrypt(sessionId);
	}
	public String getSellerUuid(){
		return sellerUuid;
	}
	
	public String getToken() {
		return token;
	}

	public String getAccountId() {
		return this.accountId;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}

	public String getPhone() {
		return this.phone;
	}

    public String getNickname() {
		// A non-empty alias takes precedence over nickname; alias must not be null.
		return alias.isEmpty() ? nickname : alias;
	}
	
	public void setSessionId(String value) {
		sessionId = value;
	}
	
	public void setPhone(String value) {
		phone = value;
	}

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Values for userType; they use the same numbers (0, 1, 2) as ProfileManager's ROLE_NONE,
     * ROLE_PERSONAL and ROLE_SELLER.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_PERSONAL = 1;
    public final static int TYPE_SELLER = 2;

    public final static String KEY_ACCID = "accid";
    public final static String KEY_SID = "sid";
    public final static String KEY_UUID = "uuid";
    public final static String KEY_SELLER_UUID = "seller_uuid";
}
