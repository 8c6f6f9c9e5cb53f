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
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;

import com.telralor.price.Backend;
import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.profile.UserInfo;
import com.telralor.price.ui.NewLoginFragment;
import com.telralor.price.ui.minefragment.PersonerInfoFragment;
import com.telralor.price.ui.minefragment.SetPersonerInfoFragment;
import com.telralor.price.ui.minefragment.UserInfoFragment;
import com.telralor.price.ui.snapshot.PictureSelectFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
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
		Activity a = open(PersonerInfoFragment.class, new Intent());
		a.findViewById(R.id.ll_personal_info).performClick();
		assertEquals(NewLoginFragment.class.getName(), fragmentOf(next()));
		Backend.login("13900000071");
		a.findViewById(R.id.ll_personal_info).performClick();
		assertEquals(SetPersonerInfoFragment.class.getName(), fragmentOf(next()));
	}

	@Test
	public void settingsShowAccountClearCacheAndLogOut() throws Exception {
		Backend.login("13900000072");
		String sid = ServiceLocator.getDataModule().getSessionId();
		Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk").toPath(), new byte[2048]);
		Activity a = open(SetPersonerInfoFragment.class, new Intent());
		assertEquals(Formatter.formatFileSize(a, 2048), text(a, R.id.tv_cacheSize));
		assertEquals("13900000072", text(a, R.id.tv_name));
		assertEquals(server.store.user("13900000072").nick, text(a, R.id.tv_nickName));
		assertTrue(text(a, R.id.tv_version).startsWith("当前版本 v" + GameApp.getVersionName(a)));

		a.findViewById(R.id.ll_clear_cache).performClick();
		assertEquals(0, a.getCacheDir().list().length);
		assertEquals("(0KB)", text(a, R.id.tv_cacheSize));

		a.findViewById(R.id.tv_quitLogin).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_ok).performClick();
		Backend.waitFor(() -> !ServiceLocator.getDataModule().isLoggedIn());
		assertNull(server.store.session(sid));
		assertTrue(a.isFinishing());
	}

	@Test
	public void editProfileSavesNicknameAndUploadsPickedAvatar() throws Exception {
		Backend.login("13900000073");
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), new byte[]{1, 2, 3});
		Activity a = open(UserInfoFragment.class, new Intent());
		a.findViewById(R.id.ll_selectHeadPic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PictureSelectFragment.class.getName(), fragmentOf(pick.intent));
		FragmentActivity picker = Robolectric.buildActivity(CommonFragmentActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) picker.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(pic.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("SelectPicKey"));
		shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		((EditText) a.findViewById(R.id.et_nickName)).setText("集邮新人");
		a.findViewById(R.id.tv_saveInfo).performClick();
		UserInfo info = ServiceLocator.getFeatureModule().getUserInfo();
		Backend.waitFor(() -> !info.getUuid().isEmpty() && server.store.user("13900000073").nick.equals("集邮新人"));
		assertEquals(server.store.user("13900000073").head, info.getUuid());
		assertEquals("集邮新人", info.nickname);
	}
}
