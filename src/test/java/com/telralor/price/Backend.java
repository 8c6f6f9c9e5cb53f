/*
 * Keeps one StubServer for the whole JVM and points HttpRequest at it before each use. login
 * chains three steps: the register manager's code send, the server store's last code, and the
 * login manager's code login. waitFor is the shared way tests let main-looper callbacks run until
 * a condition holds.
 */
package com.telralor.price;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telralor.price.account.AccountCallbacks;
import com.telralor.price.account.RegisterManager;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.net.HttpRequest;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/** Test support: the backend stand-in on a free loopback port, with the app pointed at it. */
public class Backend {
	private static StubServer server;
	/**
	 * The application seen at the last start. A different one means a new test began, which
	 * triggers a reset.
	 */
	private static Object app;

	/** The stand-in, with fresh state for each test (a test runs on a new application). */
	public static synchronized StubServer start() {
		// Port 0 lets StubServer take a free port, read back later through url().
		if (server == null) server = StubServer.start(0);
		else if (app != RuntimeEnvironment.getApplication()) server.reset();
		app = RuntimeEnvironment.getApplication();
		// Set on every call, since a test may have pointed HttpRequest elsewhere, as the
		// unreachable-server test does.
		HttpRequest.setServerUrl(server.url());
		return server;
	}

	/** Idles the main looper until cond holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs only tasks already posted. The 10 ms sleep between rounds lets background
			// threads post their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			// Checked after the condition, so a condition that turns true in the last round still
			// passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs phone in through LoginManager's code login (send code, read it from the Store, vcode login). */
	public static void login(String phone) {
		start();
		final boolean[] sent = {false};
		// This call only serves to get a code issued for the phone, so only the send callback does
		// anything.
		ServiceLocator.getRegisterManager().sendModifyVcode(phone, new RegisterManager.RegisterCallback() {
			public void onSendVcodeResult(boolean ok, String msg) { sent[0] = true; }
			public void onRegisterResult(boolean ok, String msg) {}
			public void onSetPasswordResult(boolean ok, String msg) {}
			public void onModifyResult(boolean ok, String msg) {}
		});
		waitFor(() -> sent[0]);
		// The code is read straight from the server's store. The login callback is ignored, and
		// isLoggedIn is polled instead.
		ServiceLocator.getLoginManager().login(true, phone, server.store.lastCode(phone),
				(AccountCallbacks.LoginResultCallback) (ok, info, reason) -> {});
		waitFor(() -> ServiceLocator.getLoginManager().isLoggedIn());
	}
}
