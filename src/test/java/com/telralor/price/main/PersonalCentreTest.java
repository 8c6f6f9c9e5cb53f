/*
 * Tests of the personal centre: the profile row and order badges, the settings page with cache
 * clearing and logout, and the profile editor with avatar upload. Each test opens its fragment in
 * CommonFragmentActivity through MainScreenTest.open and logs in through Backend when it needs a
 * session. What the screens show is compared with the StubServer store started in setUp. The
 * avatar test runs the picture picker in its own activity and passes the picker's result back to
 * the editor by hand, since Robolectric does not deliver activity results between the activities
 * it builds.
 */
package com.telralor.price.main;

import static com.telralor.price.main.HomeTabTest.fragmentOf;
import static com.telralor.price.main.HomeTabTest.text;
import static com.telralor.price.main.MainScreenTest.next;
import static com.telralor.price.main.MainScreenTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;

import com.telralor.price.Backend;
import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.profile.UserInfo;
import com.telralor.price.ui.coininfo.CoinPrefs;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.minefragment.PersonerInfoFragment;
import com.telralor.price.ui.minefragment.SetPersonerInfoFragment;
import com.telralor.price.ui.minefragment.UserInfoFragment;
import com.telralor.price.ui.shopping.MyOrderCentreFragment;
import com.telralor.price.ui.snapshot.PictureSelectFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@Test
	public void personalRowOpensLoginWhenLoggedOutAndSettingsWhenLoggedIn() {
		// The same screen is clicked before and after login, so the row must check the login state
		// on every click rather than once when it is built.
		Activity a = open(PersonerInfoFragment.class, new Intent());
		a.findViewById(R.id.ll_personal_info).performClick();
		assertEquals(NewLoginFragment.class.getName(), fragmentOf(next()));
		Backend.login("13900000071");
		a.findViewById(R.id.ll_personal_info).performClick();
		assertEquals(SetPersonerInfoFragment.class.getName(), fragmentOf(next()));
	}

	@Test
	public void orderBadgesOpenOrderCentreOnTheirTab() {
		Activity a = open(PersonerInfoFragment.class, new Intent());
		// badges and tabTitles pair by index: each badge must open the order centre with its own
		// tab selected.
		int[] badges = {R.id.view_wait_pay_order, R.id.view_wait_deliver_order, R.id.view_wait_receive_order,
				R.id.view_wait_evaluate_order, R.id.view_refund_order};
		String[] tabTitles = {"待付款", "待发货", "待收货", "待评价", "退单"};
		for (int i = 0; i < badges.length; i++) {
			a.findViewById(badges[i]).performClick();
			Intent intent = next();
			assertEquals(CommonFragmentActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(MyOrderCentreFragment.class.getName(), fragmentOf(intent));
			TabLayout tabs = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get().findViewById(R.id.tabLayouts);
			assertEquals(tabTitles[i], tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
		}
	}

	@Test
	public void settingsShowAccountClearCacheAndLogOut() throws Exception {
		Backend.login("13900000072");
		// The session id is kept so that the store can be checked for it after logout.
		String sid = ServiceLocator.getLoginManager().getSessionId();
		// A single 2048-byte file is placed in the cache dir, and the expected size text is built
		// with Formatter from that same byte count so that it matches the formatting the screen
		// uses.
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk").toPath(), new byte[2048]);
		Activity a = open(SetPersonerInfoFragment.class, new Intent());
		assertEquals(Formatter.formatFileSize(a, 2048), text(a, R.id.tv_cacheSize));
		assertEquals("13900000072", text(a, R.id.tv_name));
		assertEquals(server.store.user("13900000072").nick, text(a, R.id.tv_nickName));
		assertTrue(text(a, R.id.tv_version).startsWith("当前版本 v" + GameApp.getVersionName(a)));

		a.findViewById(R.id.ll_clear_cache).performClick();
		// Clearing must delete every entry in the cache dir.
		assertEquals(0, a.getCacheDir().list().length);
		assertEquals("(0KB)", text(a, R.id.tv_cacheSize));

		// Both coin settings are set before logout so that the assertions below can tell which one
		// logout clears.
		CoinPrefs.saveChooseGroup("2");
		CoinPrefs.saveCoinType("美元");
		a.findViewById(R.id.tv_quitLogin).performClick();
		// The logout confirmation is a popup window, so its confirm button is reached through the
		// shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_ok).performClick();
		Backend.waitFor(() -> !ServiceLocator.getLoginManager().isLoggedIn());
		assertNull(server.store.session(sid));
		assertTrue(a.isFinishing());
		assertEquals("", CoinPrefs.getChooseGroup()); // logout forgets the group choice, not the other coin settings
		assertEquals("美元", CoinPrefs.getCoinType());
	}

	@Test
	public void editProfileSavesNicknameAndUploadsPickedAvatar() throws Exception {
		Backend.login("13900000073");
		// The only picture placed in public Pictures, so the picker should list exactly one item.
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
		pic.getParentFile().mkdirs();
		byte[] picture = {1, 2, 3};
		Files.write(pic.toPath(), picture);
		Activity a = open(UserInfoFragment.class, new Intent());
		a.findViewById(R.id.ll_selectHeadPic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PictureSelectFragment.class.getName(), fragmentOf(pick.intent));
		FragmentActivity picker = Robolectric.buildActivity(CommonFragmentActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) picker.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		assertEquals(1, grid.getAdapter().getCount());
		// The item click is given a null view; only position 0 matters to the picker.
		grid.performItemClick(null, 0, 0);
		assertEquals(pic.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("SelectPicKey"));
		// The picker's result code and data are passed to the editor as onActivityResult would
		// pass them.
		shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		UserInfo info = ServiceLocator.getProfileManager().getUserInfo();
		String nick = info.nickname;
		((EditText) a.findViewById(R.id.et_nickName)).setText("  ");
		a.findViewById(R.id.tv_saveInfo).performClick();
		Backend.waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		long settle = System.currentTimeMillis() + 500;
		Backend.waitFor(() -> System.currentTimeMillis() > settle); // time for a stray upload to land
		assertEquals(nick, info.nickname);
		assertEquals("", info.getUuid());
		assertEquals(nick, server.store.user("13900000073").nick);
		assertEquals("", server.store.user("13900000073").head);
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.et_nickName)).setText("集邮新人");
		a.findViewById(R.id.tv_saveInfo).performClick();
		// A valid nickname saves both values: the uploaded avatar's uuid becomes the server head,
		// and the nickname is stored.
		Backend.waitFor(() -> !info.getUuid().isEmpty() && server.store.user("13900000073").nick.equals("集邮新人"));
		assertEquals(server.store.user("13900000073").head, info.getUuid());
		// The uuid is a URL, and reading it must return the same three bytes written to the
		// picture.
		try (InputStream in = new URL(info.getUuid()).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
		// Opening settings again must show the new nickname.
		assertEquals("集邮新人", text(open(SetPersonerInfoFragment.class, new Intent()), R.id.tv_nickName));
	}
}
