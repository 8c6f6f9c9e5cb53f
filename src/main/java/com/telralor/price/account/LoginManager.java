/*
 * Keeps the app's signed-in state. The last login is persisted in SharedPreferences as a
 * LoginCtrlInfo, recent accounts go to an ORMLite table through AsyncTasks, and login requests go
 * to the server through HttpRequest. A login moves the state to LOADING, then to LOGIN or LOGOUT
 * from the response. On success it stores the credentials, saves the account row and refreshes the
 * profile, and only then reports to the caller. Logout paths clear the stored info and re-arm the
 * device report. loginInfo is loaded in the constructor and is never null afterwards.
 */
package com.telralor.price.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.telralor.price.GameApp;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.CipherUtil;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.chongnengbase.ext_basic.NamePairsList;
import com.telralor.price.crypto.StringCrypto;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.image2.ResultCallback;
import com.telralor.price.manager.ManagedComponent;
import com.telralor.price.profile.ProfileManager;
import com.telralor.price.profile.SignInManager;
import com.telralor.price.profile.UserInfo;
import com.telralor.price.ui.NewLoginActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

// 登录相关
public class LoginManager extends ManagedComponent {
	public static final String PREFS_NAME = "login_ctrl_info";
	private static final String ACCOUNT_TABLE = "login_accountinfo";
	private static final String KEY_USER_HEADER = "item_user_header";
	private static final String KEY_ACCOUNT_ID = "item_account_id";
	private static final String KEY_PASSWORD = "item_password";
	private static final String KEY_PASSWORD_LENGTH = "item_password_length";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss zz";
	/**
	 * Always mirrors the preferences file, because every write goes through saveLoginInfo, which
	 * reloads it.
	 */
	private LoginCtrlInfo loginInfo = null;
	/**
	 * getPasswordLength looks this up by account id; an id with no entry counts as length 0.
	 */
	private HashMap<String, Integer> passwordLengths = null;
	/**
	 * Set once the device id has been sent, so later logins skip the request. reportDeviceInfo
	 * clears it again when called with a failed flag on logout.
	 */
	private boolean deviceInfoSent = false;
	/**
	 * Null until the first login starts. isReady counts only LOADING as busy, so it treats null as
	 * ready, while isLoggedIn reports false.
	 */
	private LoginState state;
	/**
	 * Stays null if the database could not be opened. Every task then hits an exception that it
	 * catches and prints, so loads return an empty list and saves report onFailed.
	 */
	Dao<AccountRecord, String> accountDao;

	public LoginManager(Context context) {
		super(context);
		try {
			accountDao = PriceDatabase.getInstance(this.context).getAccountRecordDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
		passwordLengths = new HashMap<>();
		// Passing null skips the write and just reads the stored login back, so loginInfo is
		// non-null before any getter runs.
		setLoginInfo(null);
		ProfileManager.notifyUserDataChanged(0);
	}

	public void setLoginInfo(LoginCtrlInfo info) {
		loginInfo = info;
		if (loginInfo != null) {
			saveLoginInfo(loginInfo);
		}
		// Reloading makes loginInfo hold exactly the persisted values, whether or not a new one
		// was given.
		loginInfo = loadLoginInfo();
	}

	/**
	 * Auto login is valid only when the profile manager is initialized, the saved flag is set, and
	 * at most 30 whole days have passed. Whole days come from integer division by 86,400,000 ms,
	 * so 30 days and 23 hours gives 30 and is still valid, while 31 days gives 31 and is not.
	 */
	public boolean isAutoLoginValid() {
		boolean bAutoLoginValid = false;
		if (ServiceLocator.getProfileManager().isInitialized()) {
			Long nCurTime = System.currentTimeMillis();
			Long nSavedTime = loginInfo.getTime();
			Long dayInterval = (nCurTime - nSavedTime) / (24 * 60 * 60 * 1000);
			if (dayInterval <= 30) {
				bAutoLoginValid = loginInfo.isAutoLogin();
			}
		}
		return bAutoLoginValid;
	}

	public String getAccountId() {
		return loginInfo.getAccountId();
	}

	public String getPassword() {
		return loginInfo.getPassword();
	}

	public String getSessionId() {
		return loginInfo.getSessionId();
	}

	/**
	 * Returns the same stored value as getPassword; a successful login writes it in encoded form.
	 */
	public String getSavedPassword() {
		return loginInfo.getPassword();
	}

	public int getPasswordLength(String accountId) {
		Integer nLength = passwordLengths.get(accountId);
		return nLength == null ? 0 : nLength;
	}

	public boolean isLoggedIn() {
		return (state == LoginState.LOGIN);
	}

	public LoginManager.LoginState getState() {
		return state;
	}

	// 获取最近登陆账号列表
	public void loadRecentAccounts(AccountCallbacks.AccountsLoadCallback callback) {
		// Results arrive on the main thread through callback.onLoaded. The load never calls
		// onFailed; on error it yields an empty list.
		new LoadAccountsTask().execute(callback);
	}

	// 保存登录账号
	public void saveAccount(final AccountRecord account, final AccountCallbacks.AccountsLoadCallback listener) {
		// Runs in the background. Callers in this class pass a null listener when they do not need
		// the result.
		new SaveAccountTask().start(account, listener);
	}

	// 删除登陆账户
	public void deleteAccount(final String accountId, final AccountCallbacks.AccountsLoadCallback listener) {
		new DeleteAccountTask().start(accountId, listener);
	}

	/**
	 * Each row becomes a map with the header, id and password keys; the nickname is not copied.
	 */
	private void addAccountToList(ArrayList<HashMap<String, Object>> data, AccountRecord record) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(KEY_USER_HEADER, record.getUserHeader());
		item.put(KEY_ACCOUNT_ID, record.getAccountId());
		item.put(KEY_PASSWORD, record.getPassword());
		data.add(item);
	}

	private class LoadAccountsTask extends AsyncTask<AccountCallbacks.AccountsLoadCallback, Void, ArrayList<HashMap<String, Object>>> {
		AccountCallbacks.AccountsLoadCallback callback = null;

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(AccountCallbacks.AccountsLoadCallback... params) {
			return runLoad(params);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> data) {
			onLoadDone(data);
		}

		protected ArrayList<HashMap<String, Object>> runLoad(AccountCallbacks.AccountsLoadCallback... params) {
			// Only the first callback passed to execute is used.
			callback = params[0];
			ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
			ArrayList<AccountRecord> accounts = new ArrayList<>();
			try {
				// Returns at most eight rows, newest timestamp first. The mapper reads only the
				// first three columns by position, so their order in this string must match it.
				String hql = "SELECT accountid, password, userheader, password_length FROM login_accountinfo ORDER BY timestamp DESC limit 8";
				RawRowMapper<AccountRecord> rowMapper = new RawRowMapper<AccountRecord>() {
					@Override
					public AccountRecord mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						AccountRecord record = new AccountRecord();
						record.setAccountId(resultColumns[0]);
						record.setPassword(resultColumns[1]);
						record.setUserHeader(resultColumns[2]);
						return record;
					}
				};

				// A query error is caught below and leaves the list with whatever rows were added
				// so far, possibly none.
				GenericRawResults<AccountRecord> rawResult = accountDao.queryRaw(hql, rowMapper);
				for (AccountRecord account : rawResult) {
					addAccountToList(itemList, account);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return itemList;
		}

		protected void onLoadDone(ArrayList<HashMap<String, Object>> result) {
			if (callback != null) {
				callback.onLoaded(result);
			}
		}
	}

	private class SaveAccountTask extends AsyncTask<Void, Void, Void> {
		AccountCallbacks.AccountsLoadCallback callback = null;
		AccountRecord account;
		boolean saved = false;

		@Override
		protected Void doInBackground(Void... params) {
			return runSave(params);
		}

		@Override
		protected void onPostExecute(Void data) {
			onSaveDone(data);
		}

		public void start(final AccountRecord account, final AccountCallbacks.AccountsLoadCallback listener) {
			this.account = account;
			this.callback = listener;
			this.execute();
		}

		protected Void runSave(Void... params) {
			try {
				// createOrUpdate keys on the account id, so saving an id that is already present
				// replaces that row instead of adding a duplicate.
				if (accountDao.isTableExists()) {
					accountDao.createOrUpdate(account);
				} else {
					accountDao.create(account);
				}
				// Set only when the write did not throw; onSaveDone uses it to choose between
				// onLoaded and onFailed.
				saved = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				accountDao.countOf();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onSaveDone(Void data) {
			if (callback != null) {
				if (saved) {
					// Success is reported with an empty list, not the refreshed accounts. A caller
					// must call loadRecentAccounts again to see the new row.
					callback.onLoaded(new ArrayList<HashMap<String, Object>>());
				} else {
					callback.onFailed();
				}
			}
		}
	}

	private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
		String accountId = "";
		AccountCallbacks.AccountsLoadCallback callback = null;
		int resultCode;

		@Override
		protected Void doInBackground(Void... params) {
			return runDelete(params);
		}

		@Override
		protected void onPostExecute(Void data) {
			onDeleteDone(data);
		}

		public void start(String accountId, final AccountCallbacks.AccountsLoadCallback listener) {
			this.accountId = accountId;
			this.callback = listener;
			this.execute();
		}

		protected Void runDelete(Void... params) {
			try {
				// An exception here is only printed.
				accountDao.deleteById(accountId);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		protected void onDeleteDone(Void data) {
			if (callback != null) {
				// Completion is signalled through onStart, whether or not the delete succeeded.
				callback.onStart();
			}
		}
	}

	private class LoginTask {
		String userId = "";
		String userPassword = "";
		int loginResult = 0;
		String phoneUnused = "";
		boolean isVcode;
		String lastPassword = "";
		AccountCallbacks.LoginResultCallback loginCallback = null;

		public void execute(boolean isVcode, String userId, String userPassword, AccountCallbacks.LoginResultCallback loginCallback) {
			this.isVcode = isVcode;
			this.userId = userId;
			this.userPassword = userPassword;
			this.lastPassword = userPassword;
			this.loginCallback = loginCallback;
			// Set before the request, so isReady returns false until the response moves the state
			// to LOGIN or LOGOUT.
			state = LoginState.LOADING;

			String strLoginURL = HttpRequest.serverUrl + "/user/login";
			NamePairsList listParams = new NamePairsList();
			// 是不是验证码登录方式
			if (isVcode == false) {
				strLoginURL = HttpRequest.serverUrl + "/user/login";
				listParams.add("password", userPassword);
			} else {
				strLoginURL = HttpRequest.serverUrl + "/user/vcode_login";
				listParams.add("vcode", userPassword);
				listParams.add("userid", userId);
			}

			// accid is the digest of the user id and is sent in both modes.
			listParams.add("accid", CipherUtil.digest(userId));
			listParams.add("os", "2");
			listParams.add("app_id", "com.telralor.price");
			listParams.add("device_id", GameApp.pushToken);

			HttpRequest conn = new HttpRequest(strLoginURL, 0);
			conn.request(listParams, new HttpRequest.ApiCallback() {
				@Override
				public void onResponse(Object tag, String reqUrl, JSONObject result, boolean success) {
					String strMsg = HttpRequest.getErrorMessage(result, reqUrl, "未知错误!");
					// On failure the stored login is left untouched. Only the state falls back to
					// LOGOUT, and the server message or the default text goes to the caller.
					if (success == false) {
						state = LoginState.LOGOUT;

						notifyResult(false, strMsg);
					} else {
						UserInfo userInfo = ServiceLocator.getProfileManager().getUserInfo();
						applyUserInfo(result, userInfo);

						userInfo.token = JsonUtils.getString(result, "password");
						// saveUserAccount below reads the session id and phone back as the account
						// id and the password to encode, so these two setters decide what lands in
						// the recent-account table.
						userInfo.setSessionId(userId);
						userInfo.setPhone(userPassword);
						userInfo.setToken(userInfo.token);

						LoginCtrlInfo info = new LoginCtrlInfo();
						info.setAutoLogin(true);
						info.setAccountId(userId);
						info.setPassword(StringCrypto.wrapAndEncode(userPassword));
						// The current time stored here is where isAutoLoginValid measures its
						// 30-day window from.
						info.setTime(System.currentTimeMillis());
						info.setSessionId(userInfo.getDisplayName());
						info.setToken(userInfo.token);
						saveLoginInfo(info);

						saveUserAccount(userInfo);
						state = LoginState.LOGIN;
						// The caller hears of the login only when this refresh answers, and it is
						// reported as a success whatever the refresh result.
						ServiceLocator.getProfileManager().refresh(new ResultCallback() {
							@Override
							public boolean isActive() {
								return true;
							}

							@Override
							public void onResult(Object tag, String reqUrl, boolean success) {
								notifyResult(true, "");
							}
						});

						// Sends the push token at most once until the next logout.
						reportDeviceInfo(userInfo.accountId, true);
					}
				}

				@Override
				public boolean isActive() {
					return true;
				}
			});
		}

		private void notifyResult(boolean success, String errorStr) {
			// Profile listeners are notified on success and failure alike.
			ProfileManager.notifyUserDataChanged(1);
			if (loginCallback != null) {
				if (success) {
					loginCallback.onLoginResult(true, ServiceLocator.getProfileManager().getUserInfo(), null);
				} else {
					loginCallback.onLoginResult(false, null, errorStr);
				}
			}
		}
	}

	//登录
	public void login(final boolean isVcode, final String userId, final String userPassword, final AccountCallbacks.LoginResultCallback loginCallback) {
		new LoginTask().execute(isVcode, userId, userPassword, loginCallback);
	}

	public void loginAccount(final boolean isVcode, final String userId, final String userPassword, final AccountCallbacks.LoginResultCallback loginCallback) {
		login(isVcode, userId, userPassword, loginCallback);
	}

	public boolean isReady() {
		return state != LoginState.LOADING;
	}

	// 有保存的登录(自动登录有效)但本进程尚未登录
	public boolean needsAccountRefresh() {
		return !isLoggedIn() && isAutoLoginValid();
	}

	// 用上次登录保存的令牌重新登录
	public void refreshAccount(final AccountCallbacks.LoginResultCallback loginCallback) {
		// Logs in again with the token saved by the last successful login, not with the password.
		loginWithNewPassword(loginCallback);
	}

	public void logout() {
		clearLoginState();
	}

	public void updatePassword(String accountId, String password) {
		// accountId arrives as a digest, since RegisterManager passes the digested phone, so it is
		// compared with the digest of the stored id. For any other account nothing changes.
		if (accountId.equals(CipherUtil.digest(loginInfo.getAccountId()))) {
			saveAccountLogin(loginInfo.getAccountId(), password);
		}
	}

	/**
	 * Replays the last login with the password as stored in preferences.
	 */
	public void loginWithPassword(final AccountCallbacks.LoginResultCallback loginCallback) {
		new LoginTask().execute(false, loginInfo.getAccountId(),
				loginInfo.getPassword(), loginCallback);
	}

	public void loginWithNewPassword(final AccountCallbacks.LoginResultCallback loginCallback) {
		new LoginTask().execute(false, loginInfo.getAccountId(),
				loginInfo.getToken(), loginCallback);
	}

	/**
	 * Whatever the server answers, the logout is followed by a fresh password login with the
	 * stored account. The callback receives that login's result.
	 */
	public void logoutRemote(final AccountCallbacks.LoginResultCallback loginCallback) {
		String strLoginURL = HttpRequest.serverUrl + "/mall/index.php/user/logout";
		NamePairsList listParams = new NamePairsList();
		// An empty push token is not sent.
		if (GameApp.pushToken.length() > 0) {
			listParams.add("device_id", GameApp.pushToken);
		}

		HttpRequest conn = new HttpRequest(strLoginURL, 1);
		conn.request(listParams, new ResultCallback() {
			@Override
			public boolean isActive() {
				return true;
			}

			@Override
			public void onResult(Object tag, String result, boolean success) {
				new LoginTask().execute(false, loginInfo.getAccountId(), loginInfo.getPassword(), loginCallback);
			}
		});
	}

	/**
	 * The local login is cleared only after the server responds, whether or not the request
	 * succeeded. The callback then receives the LogoutTask result code.
	 */
	public void logoutAndRefresh(final AccountCallbacks.IntCallback callback) {
		String strLoginURL = HttpRequest.serverUrl + "/user/logout";
		HttpRequest conn = new HttpRequest(strLoginURL, 1);
		if (GameApp.pushToken.length() > 0) {
			conn.addParam("device_id", GameApp.pushToken);
		}

		conn.execute(new HttpRequest.ApiCallback() {

			@Override
			public void onResponse(Object tag, String reqUrl, JSONObject result, boolean success) {
				new LogoutTask().start(loginInfo.getAccountId(), callback);
			}

			@Override
			public boolean isActive() {
				return true;
			}
		});
	}

	// 上报设备ID
	private void reportDeviceInfo(String userId, final boolean bLoginSuccess) {
		// A logged-out call only re-arms the flag, so the next successful login sends the token
		// again.
		if (bLoginSuccess == false) {
			deviceInfoSent = false;
			return;
		}

		// Skipped when the token was already sent or there is none; the request result is ignored.
		if (deviceInfoSent || GameApp.pushToken.length() <= 0) {
			return;
		}
		deviceInfoSent = true;

		String strLoginURL = HttpRequest.serverUrl + "/user/update_user_device_info";
		HttpRequest conn = new HttpRequest(strLoginURL, 1);
		conn.addParam("device_id", GameApp.pushToken);
		conn.execute((ResultCallback) null);
	}

	// 保存用户登录信息(账号及密码)
	private void saveLoginInfo(LoginCtrlInfo info) {
		// Overwrites all six keys in one synchronous commit, then reloads so loginInfo matches
		// what was written.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("auto_login", info.isAutoLogin());
		editor.putString("last_login_accountid", info.getAccountId());
		editor.putString("last_login_password", info.getPassword());
		editor.putLong("last_login_time", info.getTime());
		editor.putString("last_login_sessionid", info.getSessionId());
		editor.putString("last_login_new_password", info.getToken());
		editor.commit();

		loginInfo = loadLoginInfo();
	}

	/**
	 * Missing keys fall back to defaults: auto login off, empty strings and time 0.
	 */
	private LoginCtrlInfo loadLoginInfo() {
		LoginCtrlInfo info = new LoginCtrlInfo();

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		info.setAutoLogin(settings.getBoolean("auto_login", false));
		info.setAccountId(settings.getString("last_login_accountid", ""));
		info.setPassword(settings.getString("last_login_password", ""));
		info.setTime(settings.getLong("last_login_time", 0));
		info.setSessionId(settings.getString("last_login_sessionid", ""));
		info.setToken(settings.getString("last_login_new_password", ""));

		return info;
	}

	// 记录登录历史
	public void saveAccountLogin(final String accountId, final String password) {
		// Starts from the stored info so that only the password changes.
		LoginCtrlInfo info = loadLoginInfo();
		info.setPassword(password);
		saveLoginInfo(info);

		// 保存最新登录账号列表
		deleteAccount(accountId, null);

		// AsyncTask.execute runs tasks one at a time in submission order, so the delete above
		// finishes before this row is saved.
		AccountRecord account = new AccountRecord();
		account.setAccountId(accountId);
		account.setPassword(password);
		account.setUserHeader(null);
		account.setNickname(null);
		saveAccount(account, null);
	}

	// 登录控制信息失效
	private void clearLogin(final boolean bShowToast) {
		LoginCtrlInfo info = new LoginCtrlInfo();

		info.setAutoLogin(false);
		info.setAccountId("");
		info.setPassword("");
		info.setTime(0);
		info.setSessionId("");
		saveLoginInfo(info);

		state = LoginState.LOGOUT;
		if (bShowToast) {
			ToastUtil.show(getContext(), "登录信息失效，请重新登录",
					("登录信息失效，请重新登录").length());
			Intent intent = new Intent(getContext(), NewLoginActivity.class);
			// NEW_TASK is needed because the context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Copies server fields into the shared UserInfo under the key-to-field mapping written here.
	 * If an exception occurs partway, the earlier fields stay set and the rest keep their old
	 * values; the same object is returned.
	 */
	private UserInfo applyUserInfo(JSONObject jsonRes, UserInfo userInfo) {
		try {
			userInfo.shopName = JsonUtils.getString(jsonRes, "userid");
			userInfo.displayName = JsonUtils.getString(jsonRes, "sessionid");
			userInfo.accountId = JsonUtils.getString(jsonRes, "uuid");
			userInfo.shopId = JsonUtils.getString(jsonRes, "user_tips");
			userInfo.loginName = JsonUtils.getString(jsonRes, "tg_uuid");
			userInfo.sellerName = JsonUtils.getString(jsonRes, "tg_id");
			// is_wangba_tuiguang 为 1 时记为 2，否则为 0
			userInfo.userType = JsonUtils.getInt(jsonRes, "is_wangba_tuiguang") == 1 ? 2 : 0;
			userInfo.nickname = JsonUtils.getString(jsonRes, "nick_name");
			userInfo.alias = JsonUtils.getString(jsonRes, "webname");
			userInfo.email = JsonUtils.getString(jsonRes, "real_name");
			userInfo.sellerUuid = JsonUtils.getString(jsonRes, "sms_phone");
			userInfo.uuid = JsonUtils.getString(jsonRes, "head_url");

			// 签到状态
			SignInManager.getInstance().resetSignState();
			boolean bSigned = JsonUtils.optInt(jsonRes, "today_sign", 0) == 1;
			SignInManager.getInstance().setSignedToday(bSigned);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}

	/**
	 * Public counterpart of clearLogin without the toast. It also notifies profile listeners and
	 * re-arms the device report.
	 */
	public void clearLoginState() {
		LoginCtrlInfo info = new LoginCtrlInfo();

		info.setAutoLogin(false);
		info.setAccountId("");
		info.setPassword("");
		info.setTime(0);
		info.setSessionId("");
		saveLoginInfo(info);

		state = LoginState.LOGOUT;

		ProfileManager.notifyUserDataChanged(2);
		reportDeviceInfo("", false);
	}

	/**
	 * The account id and the encoded password come from the session id and phone fields set during
	 * login.
	 */
	public void saveUserAccount(UserInfo userInfo) {
		AccountRecord record = new AccountRecord();
		record.setAccountId(userInfo.getSessionId());
		record.setPassword(StringCrypto.wrapAndEncode(userInfo.getPhone()));
		saveAccount(record, null);
	}

	// 检测账户状态
	public void autoLogin() {
		// Only re-sends the device info when this process is already logged in; it does not start
		// a login.
		if (getState() == LoginManager.LoginState.LOGIN) {
			UserInfo userInfo = ServiceLocator.getProfileManager().getUserInfo();
			reportDeviceInfo(userInfo.getSessionId(), true);
		}
	}

	public enum LoginState {
		UNKNOWN,
		LOADING,
		LOGIN,
		LOGOUT
	}

	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		String accountId = "";
		int resultCode = 0;
		AccountCallbacks.IntCallback callback = null;

		@Override
		protected Void doInBackground(Void... params) {
			return runLogout(params);
		}

		@Override
		protected void onPostExecute(Void data) {
			onLogoutDone(data);
		}

		public void start(String accountId, final AccountCallbacks.IntCallback callback) {
			this.accountId = accountId;
			this.callback = callback;
			this.execute();
		}

		protected Void runLogout(Void... voids) {
			// resultCode starts at 0 and nothing in this task changes it, so the login is always
			// cleared here, on the background thread, and 0 is reported.
			if (resultCode == 0) {
				clearLogin(false);
			}
			return null;
		}

		protected void onLogoutDone(Void result) {
			// Runs on the main thread after the clear, then reports the code and re-arms the
			// device report.
			ProfileManager.notifyUserDataChanged(2);
			if (callback != null) {
				callback.onResult(resultCode);
			}
			reportDeviceInfo("", false);
		}
	}
}
