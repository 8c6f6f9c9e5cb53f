/*
 * Sends registration, password reset, password change and verification-code requests to the server
 * and turns each response into one call on a RegisterCallback. Every request carries an action
 * code, which buildCallback captures and dispatchResult uses to route the response to a handler
 * for that action. The last server error message is kept in a shared field that is cleared before
 * each request and filled when a response arrives; handlers fall back to fixed text when it is
 * empty. A successful password change updates the stored login through LoginManager.
 */
package com.telralor.price.account;

import android.content.Context;

import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.CipherUtil;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ext_basic.NamePairsList;
import com.telralor.price.crypto.StringCrypto;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.manager.ManagedComponent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager extends ManagedComponent {
	private final int ACTION_REGISTER = 1;
	private final int ACTION_FIND_PASSWORD = 2;
	private final int ACTION_MODIFY_PASSWORD = 3;
	private final int ACTION_SEND_VCODE = 4;
	/**
	 * Shared across requests. Each response overwrites it, so with two requests in flight a
	 * handler reads the most recent message.
	 */
	private String errorMessage = "";

	/**
	 * Created on the first coupon and appended to by every later successful registration; null
	 * until then.
	 */
	ArrayList<Coupon> coupons = null;

	private HttpRequest.ApiCallback buildCallback(final int action, final String accountId,
												  final RegisterInfo info, final RegisterCallback callback) {

		return new HttpRequest.ApiCallback() {
			@Override
			public void onResponse(Object tag, String reqUrl, JSONObject resultJson, boolean success) {
				// Stored before dispatch so the handler can read it.
				errorMessage = HttpRequest.getErrorMessage(resultJson, reqUrl, "未知错误");
				dispatchResult(callback, action, accountId, info, resultJson, success);
			}

			@Override
			public boolean isActive() {
				return true;
			}
		};
	}

	public RegisterManager(Context context) {
		super(context);
	}

	// 注册操作
	public void register(final RegisterInfo nfo, final RegisterCallback callback) {
		requestAction(nfo, ACTION_REGISTER, callback);
	}

	// 忘记密码
	public void findPassword(final RegisterInfo nfo, final RegisterCallback callback) {
		requestAction(nfo, ACTION_FIND_PASSWORD, callback);
	}

	// 修改密码
	public void modifyPassword(final RegisterInfo nfo, final RegisterCallback callback) {
		requestAction(nfo, ACTION_MODIFY_PASSWORD, callback);
	}

	public void requestAction(final RegisterInfo nfo, final int action, final RegisterCallback callback) {
		String strLoginURL = "";
		int nMethod = 0;
		// Register and find-password use method 0. Any other action, including modify, uses method
		// 1 and the modify endpoint.
		if (action == ACTION_REGISTER) {
			strLoginURL = HttpRequest.serverUrl + "/user/regist";
		} else if (action == ACTION_FIND_PASSWORD) {
			strLoginURL = HttpRequest.serverUrl + "/user/find_login_password";
		} else {
			nMethod = 1;
			strLoginURL = HttpRequest.serverUrl + "/user/modify_login_password";
		}

		// accid is the digest of the phone. The modify handler later passes it to
		// LoginManager.updatePassword as the account id.
		String accid = CipherUtil.digest(nfo.phone);
		String newPassword = StringCrypto.wrapAndEncode(nfo.newPassword);
		NamePairsList listParams = new NamePairsList();
		listParams.add("userid", nfo.phone);
		listParams.add("accid", accid);
		listParams.add("phone", nfo.phone);
		listParams.add("tg_id", nfo.tgId);
		// Register and find send the code and the new password; modify sends the new and old
		// passwords, both encoded.
		if (action != ACTION_MODIFY_PASSWORD) {
			listParams.add("vcode", nfo.vcode);
			listParams.add("password", newPassword);
		} else {
			listParams.add("new_password", newPassword);
			listParams.add("old_password", StringCrypto.wrapAndEncode(nfo.oldPassword));
		}

		HttpRequest.ApiCallback httpCallback = buildCallback(action, accid, nfo, callback);
		this.errorMessage = "";
		HttpRequest conn = new HttpRequest(strLoginURL, nMethod);
		conn.request(listParams, httpCallback);
	}

	public void sendRegisterVcode(String userId, final RegisterCallback callback) {
		// The type strings 1, 2 and 3 select the purpose of the code: register, find and modify.
		sendVcode(userId, "1", callback);
	}
	public void sendFindVcode(String userId, final RegisterCallback callback) {
		sendVcode(userId, "2", callback);
	}
	public void sendModifyVcode(String userId, final RegisterCallback callback) {
		sendVcode(userId, "3", callback);
	}

	private void sendVcode(String userId, String type, final RegisterCallback callback) {
		String strLoginURL = HttpRequest.serverUrl + "/user/send_vcode";
		NamePairsList listParams = new NamePairsList();
		listParams.add("phone", userId);
		listParams.add("type", type);

		// The sign is the digest of the phone, then the type, then a fixed suffix. For phone
		// 13800000000 and type 1, the digest input begins 138000000001.
		String sign = String.format("%s%sYOUR_SIGN_SALT", userId, type);
		listParams.add("sign", CipherUtil.digest(sign));

		// The vcode handler uses neither an account id nor a RegisterInfo, so the raw phone and
		// null are passed.
		HttpRequest.ApiCallback httpCallback = buildCallback(ACTION_SEND_VCODE, userId, null, callback);
		this.errorMessage = "";
		HttpRequest conn = new HttpRequest(strLoginURL, 0);
		conn.request(listParams, httpCallback);
	}

	protected void dispatchResult(RegisterCallback callback, int action, String accountId,
								  RegisterInfo info, JSONObject resultJson, boolean success) {
		// An unknown action produces no callback at all.
		if (action == ACTION_REGISTER) {
			handleRegisterResult(callback, success, resultJson);
		} else if (action == ACTION_FIND_PASSWORD) {
			handleFindResult(callback, success, resultJson);
		} else if (action == ACTION_MODIFY_PASSWORD) {
			handleModifyResult(callback, accountId, info, success, resultJson);
		} else if (action == ACTION_SEND_VCODE) {
			handleVcodeResult(callback, success, resultJson);
		}
	}

	public ArrayList<Coupon> getCoupons() {
		return this.coupons;
	}

	private void handleRegisterResult(RegisterCallback callback, boolean success, JSONObject resultJson) {
		if (success) {
			try {
				// A missing coupon key throws a JSONException. It is caught, so registration still
				// reports success with no coupons added.
				JSONArray couponArray = (JSONArray)resultJson.get("coupon");
				if (couponArray != null && couponArray.length() > 0) {
					for (int i = 0; i < couponArray.length(); ++i) {
						JSONObject couponJsonObject = couponArray.getJSONObject(i);
						if (this.coupons == null) {
							this.coupons = new ArrayList<Coupon>();
						}
						Coupon coupon = new Coupon();
						coupon.type = JsonUtils.getInt(couponJsonObject, "type");
						coupon.title = JsonUtils.getString(couponJsonObject, "title");
						coupon.useCondition = JsonUtils.getString(couponJsonObject, "use_condition");

						this.coupons.add(coupon);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			callback.onRegisterResult(true, "注册成功");
		} else {
			String codeMsg = this.errorMessage;
			// Falls back to the fixed failure text when the server gave no message.
			callback.onRegisterResult(false, codeMsg.length() == 0 ? "注册失败" : codeMsg);
		}
	}

	private void handleModifyResult(RegisterCallback callback, String accountId, RegisterInfo info,
									boolean success, JSONObject resultJson) {
		if (success) {
			// The new password is stored encoded. LoginManager applies it only when the digested
			// phone matches the stored account.
			ServiceLocator.getLoginManager().updatePassword(accountId, StringCrypto.wrapAndEncode(info.newPassword));

			callback.onModifyResult(true, "修改成功");
		} else {
			String codeMsg = this.errorMessage;
			callback.onModifyResult(false, codeMsg.length() == 0 ? "修改失败" : codeMsg);
		}
	}

	private void handleFindResult(RegisterCallback callback, boolean success, JSONObject resultJson) {
		if (success) {
			callback.onSetPasswordResult(true, "设置成功");
		} else {
			String codeMsg = this.errorMessage;
			callback.onSetPasswordResult(false, codeMsg.length() == 0 ? "设置失败" : codeMsg);
		}
	}

	private void handleVcodeResult(RegisterCallback callback, boolean success, JSONObject resultJson) {
		if (success) {
			callback.onSendVcodeResult(true, "");
		} else {
			String codeMsg = this.errorMessage;
			callback.onSendVcodeResult(false, codeMsg.length() == 0 ? "获取验证码失败" : codeMsg);
		}
	}

	static public class Coupon {
		public int type;
		public String title;
		public String useCondition;
	}

	static public class RegisterInfo {
		/**
		 * All fields start empty, never null, so requestAction can send any of them when they are
		 * left unset.
		 */
		public RegisterInfo() {
			phone = "";
			oldPassword = "";
			newPassword = "";
			vcode = "";
			tgId = "";
		}

		public String phone;
		public String oldPassword;
		public String newPassword;
		public String vcode;
		public String tgId;
	}

	public interface RegisterCallback {
		public void onSendVcodeResult(boolean success, String errorMessage);
		public void onRegisterResult(boolean success, String errorMessage);
		public void onSetPasswordResult(boolean success, String errorMessage);
		public void onModifyResult(boolean success, String errorMessage);
	}
}
