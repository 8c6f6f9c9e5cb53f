/*
 * Holds the current user's UserInfo and the profile operations around it: building a per-session
 * storage key, asking the server for the user's roles, reading the auto-login preference and
 * announcing role changes. UserInfo is created lazily, and after clearUserInfo the next
 * getUserInfo returns a fresh empty record.
 */
package com.telralor.price.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.telralor.price.GlobalAttrStore;
import com.telralor.price.image2.ResultCallback;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.manager.ManagedComponent;
import com.telralor.price.net.HttpRequest;

import org.json.JSONObject;

public class ProfileManager  extends ManagedComponent
{
	// 用户数据变更的Action
	private final static String ACTION_USER_DATA_CHANGED = "UserDataChanged";
	// 未知角色
	public final static int ROLE_NONE = 0;
	// 买家角色
	public final static int ROLE_PERSONAL = 1;
	// 卖家角色
	public final static int ROLE_SELLER = 2;
	
	private UserInfo userInfo;
	
	/**
	 * When logged in, the key ends with the encrypted session ID. Otherwise the pattern itself,
	 * with %s unfilled, serves as a fixed key.
	 */
	String getPersonalInfoKey() {
		if (ServiceLocator.getLoginManager().isLoggedIn()) {
			return String.format("personal_Common_Info%s", getUserInfo().getEncodedSessionId());
		}
		else {
			return "personal_Common_Info%s";
		}
	}
	public void clearUserInfo() {
		this.userInfo = null;		
	}
	
	public UserInfo getUserInfo() {
		if(this.userInfo==null){
			this.userInfo = new UserInfo();
		}
		return this.userInfo;
	}	
	
	/**
	 * The inner callback always reports itself active, and the caller's callback is checked before
	 * each delivery. It gets the server error text, by default "未知错误!", on failure, or "" on
	 * success; the role data is not kept by this code.
	 */
	public void requestRoles(final ResultCallback callback) {
		String url = HttpRequest.SERVER_URL + "/player/gameroles/my_roles";
		HttpRequest request  = new HttpRequest(url, 1);
		request.setCallback(new HttpRequest.ApiCallback() {

			@Override
			public boolean isActive() {
				return true;
			}

			@Override
			public void onJsonResult(Object t, String strJsonHead, JSONObject jsonData, boolean isSuccess) {
				String error = HttpRequest.getErrorMessage(jsonData, strJsonHead, "未知错误!");
				
				if (!isSuccess) {
					if (callback.isActive()) callback.onResult(t, error, false);
				}
				else {
					if (callback.isActive()) callback.onResult(t, "", true);
				}
			}
		});
		request.send();
	}
	
	
	// prefs中存储的key
	private final static String PREFS_NAME = "Phone_Common_Info_Spf";
	String autoLoginKey = "auto_login";
	
	public ProfileManager(Context context) {
		super(context);
	}

	private boolean initialized = false;

	@Override
	public void initialize() {
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	// 刷新用户资料(角色信息)，完成后回调
	public void refresh(ResultCallback callback) {
		requestRoles(callback);
	}
	
	public boolean isAutoLogin() {
		// Returns true when the flag was never saved.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(autoLoginKey, true);
	}
	
	// 角色数据变更的通知(角色信息发生改变了)
	public static void notifyUserDataChanged(int role) {
		// The value is a new timestamp, so each call changes it; only ROLE_SELLER also resets the
		// SignInManager state.
		GlobalAttrStore.setValue(ACTION_USER_DATA_CHANGED, "" + System.currentTimeMillis());

		if (role == ROLE_PERSONAL || role == ROLE_SELLER) {
			// 角色变更了，清空签到信息
			if (role == ROLE_SELLER) {
				SignInManager.getInstance().resetSignState();
			}
		}
	}
	
	
}
