/*
 * Exercises the account flows against StubServer: code login on the login screen, the code
 * countdown, logout, an unreachable server, register and password changes, daily sign-in, the
 * saved account row, and logout with refresh. setUp gives each test fresh server state through
 * Backend.start, and each asynchronous step is awaited with Backend.waitFor. Managers come from
 * ServiceLocator. Callback results are caught in one-element arrays or in Result, so lambdas can
 * write them.
 */
package com.telralor.price.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.Backend;
import com.telralor.price.GlobalAttrStore;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.crypto.StringCrypto;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.profile.ProfileManager;
import com.telralor.price.profile.SignInManager;
import com.telralor.price.ui.MainActivity;
import com.telralor.price.ui.NewLoginFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Tests read issued codes and user state from this server's store.
	 */
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@Test
	public void codeLoginOnLoginScreen() {
		// Hosts NewLoginFragment in CommonFragmentActivity by class name, the way the app opens
		// it.
		Activity a = Robolectric.buildActivity(CommonFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
				.putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, NewLoginFragment.class.getName())).setup().get();
		TextView getCode = a.findViewById(R.id.tv_gainVerificationCode);
		EditText phone = a.findViewById(R.id.et_veriPhoneNum), code = a.findViewById(R.id.et_verificationCode);
		// With the phone field still empty, the click only shows a toast. The toast is checked at
		// once, without waiting.
		getCode.performClick();
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		phone.setText("13700000001");
		getCode.performClick();
		// Waits for both the sent toast and the countdown label. 60 or 59 is accepted because a
		// second may already have passed when the check runs.
		Backend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()) && getCode.getText().toString().matches("(60|59)秒后重新获取"));
		assertFalse(getCode.isEnabled());
		a.findViewById(R.id.btn_login).performClick();
		// An empty code is refused before any request, as the immediate toast check shows.
		assertEquals("用户名或验证码不能为空", ShadowToast.getTextOfLatestToast());
		code.setText("000000");
		a.findViewById(R.id.btn_login).performClick();
		// 000000 is not the issued code, so the server's refusal comes back as a toast.
		Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The code actually issued to this phone, read from the server store.
		code.setText(server.store.lastCode("13700000001"));
		a.findViewById(R.id.btn_login).performClick();
		Intent[] main = {null};
		// The assignment inside the lambda keeps the started intent once one appears.
		Backend.waitFor(() -> (main[0] = shadowOf(a.getApplication()).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertTrue(ServiceLocator.getLoginManager().isLoggedIn());
	}

	@Test
	public void codeCountdownEndsWithGetCodeLabel() {
		GlobalAttrStore.saveValue("RegisterVCode_Time", "1"); // the login screen was left with 1 s to go
		Activity a = Robolectric.buildActivity(CommonFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class)
				.putExtra(CommonFragmentActivity.EXTRA_FRAGMENT_KEY, NewLoginFragment.class.getName())).setup().get();
		TextView getCode = a.findViewById(R.id.tv_gainVerificationCode);
		// Polls until the countdown has run out and re-enabled the button.
		Backend.waitFor(getCode::isEnabled);
		assertEquals("获取验证码", getCode.getText().toString());
	}

	@Test
	public void logoutStopsSendingSession() {
		Backend.login("13700000002");
		ServiceLocator.getLoginManager().logout();
		assertFalse(ServiceLocator.getLoginManager().isLoggedIn());
		String[] msg = {null}; // the server still holds the session: a refusal shows it is no longer sent
		// A direct request to a login-only endpoint, made after logout.
		new HttpRequest(HttpRequest.SERVER_URL + "/user/get_user_sign_info", 1).execute(new HttpRequest.ApiCallback() {
			public void onResult(Object t, String text, JSONObject json, boolean ok) { msg[0] = HttpRequest.getErrorMessage(json, text, ""); }
		});
		Backend.waitFor(() -> msg[0] != null);
		assertEquals("请先登录", msg[0]);
	}

	@Test
	public void unreachableServerFailsLoginWithDefaultMessage() {
		// Port 1 on loopback, where nothing listens, so every request fails to connect.
		HttpRequest.setServerUrl("http://127.0.0.1:1");
		String[] reason = {null};
		try {
			ServiceLocator.getLoginManager().login(true, "13700000006", "123456", (ok, info, r) -> reason[0] = r);
			Backend.waitFor(() -> reason[0] != null);
		} finally {
			// Restored in finally, so HttpRequest points back at StubServer even if the wait
			// fails.
			Backend.start();
		}
		// With no reply at all, the login reports this default reason and stays logged out.
		assertEquals("未知错误!", reason[0]);
		assertFalse(ServiceLocator.getLoginManager().isLoggedIn());
	}

	/**
	 * Records the ok of whichever RegisterManager callback fires. null means no answer yet.
	 */
	static class Result implements RegisterManager.RegisterCallback {
		Boolean ok;

		public void onSendVcodeResult(boolean ok, String msg) { this.ok = ok; }
		public void onRegisterResult(boolean ok, String msg) { this.ok = ok; }
		public void onSetPasswordResult(boolean ok, String msg) { this.ok = ok; }
		public void onModifyResult(boolean ok, String msg) { this.ok = ok; }
	}

	/**
	 * Runs one RegisterManager call with a fresh Result and waits until some callback sets ok.
	 */
	static boolean call(java.util.function.Consumer<Result> action) {
		Result r = new Result();
		action.accept(r);
		Backend.waitFor(() -> r.ok != null);
		return r.ok;
	}

	/**
	 * Password login, chosen by the false flag, returning the callback's success value.
	 */
	static boolean login(String phone, String password) {
		Boolean[] ok = {null};
		ServiceLocator.getLoginManager().login(false, phone, password, (s, info, reason) -> ok[0] = s);
		Backend.waitFor(() -> ok[0] != null);
		return ok[0];
	}

	@Test
	public void registerFindAndModifyPassword() {
		RegisterManager rm = ServiceLocator.getRegisterManager();
		RegisterManager.RegisterInfo info = new RegisterManager.RegisterInfo();
		info.phone = "13700000003";
		// Each step must succeed before the next one reads a new code from the store.
		assertTrue(call(r -> rm.sendRegisterVcode(info.phone, r)));
		info.vcode = server.store.lastCode(info.phone);
		info.newPassword = "pw1";
		assertTrue(call(r -> rm.register(info, r)));
		// Registration leaves exactly one coupon on the register manager.
		assertEquals(1, rm.getCoupons().size());
		assertTrue(login(info.phone, "pw1"));
		assertEquals(StringCrypto.wrapAndEncode("pw1"), RuntimeEnvironment.getApplication() // hashed as a password change keeps it
				.getSharedPreferences(LoginManager.PREFS_NAME, 0).getString("last_login_password", ""));
		assertTrue(call(r -> rm.sendFindVcode(info.phone, r)));
		info.vcode = server.store.lastCode(info.phone);
		info.newPassword = "pw2";
		// findPassword sets pw2 with the fresh find code. The next call changes pw2 to pw3.
		assertTrue(call(r -> rm.findPassword(info, r)));
		info.oldPassword = "pw2";
		info.newPassword = "pw3";
		assertTrue(call(r -> rm.modifyPassword(info, r)));
		// The replaced password is refused and the current one accepted.
		assertFalse(login(info.phone, "pw2"));
		assertTrue(login(info.phone, "pw3"));
	}

	@Test
	public void dailySignInCountsDays() {
		Backend.login("13700000004");
		// Adds yesterday to the user's sign days on the server, so signing in today makes a run of
		// two.
		server.store.user("13700000004").state("sign").getAsJsonArray("days").add(LocalDate.now().minusDays(1).toString());
		SignInManager s = SignInManager.getInstance();
		Boolean[] res = {null};
		SignInManager.SignCallback cb = new SignInManager.SignCallback() {
			public boolean isActive() { return true; }
			public void onSignResult(boolean ok) { res[0] = ok; }
			public void onSignInfoResult(boolean ok) { res[0] = ok; }
		};
		s.requestSign(cb);
		Backend.waitFor(() -> res[0] != null);
		assertTrue(res[0] && s.isSignedToday());
		assertEquals(2, s.getPersistDays());
		res[0] = null;
		s.requestSign(cb);
		Backend.waitFor(() -> res[0] != null);
		// A second sign-in on the same day reports failure.
		assertFalse(res[0]);
		res[0] = null;
		// The info request also reports today as signed.
		s.requestSignInfo(cb);
		Backend.waitFor(() -> res[0] != null);
		assertTrue(res[0] && s.isSignedToday());
	}

	@Test
	public void loginSavesAccountRow() throws Exception {
		Backend.login("13700000005");
		// Reads the app's ORMLite account table directly.
		com.j256.ormlite.dao.Dao<AccountRecord, String> dao = PriceDatabase.getInstance(RuntimeEnvironment.getApplication()).getAccountRecordDao();
		// The row is written asynchronously after login, so the test polls for it.
		Backend.waitFor(() -> {
			try {
				return dao.idExists("13700000005");
			} catch (java.sql.SQLException e) {
				throw new RuntimeException(e);
			}
		});
		// After a code login, the stored password is the encoded code.
		assertEquals(StringCrypto.wrapAndEncode(server.store.lastCode("13700000005")), dao.queryForId("13700000005").getPassword());
		LoginManager dm = ServiceLocator.getLoginManager();
		// For this code-login account the length is 0.
		assertEquals(0, dm.getPasswordLength("13700000005"));
		ArrayList<Object> got = new ArrayList<>();
		AccountCallbacks.AccountsLoadCallback cb = new AccountCallbacks.AccountsLoadCallback() {
			public void onStart() {}
			public void onLoaded(ArrayList<HashMap<String, Object>> accounts) { got.add(accounts); }
			public void onFailed() { got.add("failed"); }
		};
		AccountRecord other = new AccountRecord();
		other.setAccountId("13700000009");
		// Saving another record must answer through onLoaded, not onFailed.
		dm.saveAccount(other, cb);
		Backend.waitFor(() -> got.size() == 1);
		assertNotEquals("failed", got.get(0));
	}

	@Test
	public void logoutAndRefreshEndsTheSessionOnce() throws Exception {
		Backend.login("13700000007");
		ServiceLocator.getProfileManager().clearUserInfo();
		// getPersonalInfoKey is private, so it is reached through reflection after clearUserInfo.
		java.lang.reflect.Method key = ProfileManager.class.getDeclaredMethod("getPersonalInfoKey");
		key.setAccessible(true);
		assertTrue(((String) key.invoke(ServiceLocator.getProfileManager())).startsWith("personal_Common_Info"));
		int[] results = {0};
		ServiceLocator.getLoginManager().logoutAndRefresh(code -> results[0]++);
		Backend.waitFor(() -> results[0] > 0);
		// Waits a further 300 ms and drains the looper, so a second callback would be counted
		// before the check for exactly one.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, results[0]);
		assertFalse(ServiceLocator.getLoginManager().isLoggedIn());
	}
}
