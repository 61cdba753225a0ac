/*
 * Exercises the settings screen, built after logging in against a stub server made for each test,
 * and the screens and dialogs it opens. The tests follow the version check through to the
 * installer intent, measure and clear the cache, send feedback, open the about screen, log out,
 * and switch the server environment. Dialog contents are read from the latest dialog, and
 * dialogView returns null until one exists, so waits can poll it.
 */
package com.quatevia.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.service.UpdateApkService;
import com.quatevia.client.setting.AboutActivity;
import com.quatevia.client.setting.FeedbackActivity;
import com.quatevia.client.setting.SelectEnvActivity;
import com.quatevia.client.setting.SettingActivity;
import com.quatevia.client.util.FileUtil;
import com.quatevia.client.util.PackageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

/** The settings screen (SettingActivity) and the screens it opens (job 5). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private Application app;
	private Flow.OwnServer server;
	private SettingActivity settings;

	@Before
	public void openSettings() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new Flow.OwnServer();
		Flow.logIn();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void newVersionIsOfferedAndTheServiceDownloadsItForTheInstaller() throws Exception {
		// The settings row shows the version with a V prefix, while the upgrade dialog's
		// current-version text has none.
		assertEquals("当前版本：V1.0", text(settings.findViewById(R.id.txt_version)));
		settings.findViewById(R.id.lay_check_version).performClick();
		// The wait ends once a dialog with an upgrade button is up.
		assertTrue(StubServer.idleUntil(() -> dialogView(R.id.btn_upgrade) != null));
		assertTrue(text(dialogView(R.id.new_version)).startsWith("最新版本："));
		assertEquals("当前版本：1.0", text(dialogView(R.id.current_version)));
		dialogView(R.id.btn_upgrade).performClick();

		// The upgrade button starts UpdateApkService rather than an activity.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), download.getComponent().getClassName());
		// The IntentService's work, run here instead of on its worker thread.
		UpdateApkService service = Robolectric.buildService(UpdateApkService.class, download).create().get();
		// onHandleIntent is not public, so it is reached by reflection and runs on the test
		// thread.
		Method work = UpdateApkService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		work.setAccessible(true);
		work.invoke(service, download);
		// After the download the service starts a view intent for an APK file, and that file must
		// not be empty.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);
	}

	@Test
	public void cacheSizeIsShownAndClearingEmptiesIt() throws Exception {
		// A file of 5 × 1024 × 1024 / 2 = 2,621,440 bytes (2.5 MiB) goes into the small-picture
		// directory, and a fresh settings screen is built afterwards so the size is measured with
		// it present.
		File cached = new File(FileUtil.getSmallpicDir(app), "big.jpg");
		try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
			file.setLength(5L * 1024 * 1024 / 2);
		}
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) settings.findViewById(R.id.txt_cache_size);
		// 2.5 MiB shows as 2M, so the displayed size drops the fraction.
		assertTrue(StubServer.idleUntil(() -> "2M".equals(text(size))));
		settings.findViewById(R.id.lay_clear).performClick();
		dialogView(R.id.clear_ok).performClick();
		assertTrue(StubServer.idleUntil(() -> "清除缓存成功！".equals(ShadowToast.getTextOfLatestToast())));
		// After clearing, the size label is empty and the file is gone.
		assertEquals("", text(size));
		assertFalse(cached.exists());
	}

	@Test
	public void feedbackIsSentAndAboutShowsTheVersion() throws Exception {
		settings.findViewById(R.id.lay_feedback).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, Flow.next(FeedbackActivity.class))
				.setup().get();
		feedback.findViewById(R.id.btn_post_suggestion).performClick();
		// An empty suggestion is refused locally, without idling.
		assertEquals("意见不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edt_suggestion)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.btn_post_suggestion).performClick();
		assertTrue(StubServer.idleUntil(() -> feedback.isFinishing()));
		assertEquals("意见反馈成功！", ShadowToast.getTextOfLatestToast());
		// The pattern matches a feedback record with the logged-in phone and the exact text sent.
		assertNotNull(server.find("\\[feedback\\] " + StubServer.PHONE + ": (希望增加夜间模式)"));

		settings.findViewById(R.id.lay_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Flow.next(AboutActivity.class)).setup().get();
		assertEquals("当前版本：V1.0", text(about.findViewById(R.id.about_version)));
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToTheMainScreen() throws Exception {
		settings.findViewById(R.id.lay_logout).performClick();
		dialogView(R.id.quit_ok).performClick();
		Intent main = Flow.next(MainFragmentActivity.class);
		assertTrue(main.getBooleanExtra("main", false));
		// Logout returns to the main screen with the main extra and CLEAR_TOP; token and password
		// are emptied while the phone is kept.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("", LoginProfile.getLoginInfo(app).getToken());
		assertEquals("", LoginProfile.getLoginInfo(app).getPassword());
		assertEquals(StubServer.PHONE, LoginProfile.getLoginInfo(app).getPhone());
	}

	@Test
	public void environmentListSwitchesTheServerAndLogsOut() throws Exception {
		settings.findViewById(R.id.lay_environment).performClick();
		SelectEnvActivity select = Robolectric.buildActivity(SelectEnvActivity.class, Flow.next(SelectEnvActivity.class))
				.setup().get();
		ListView list = (ListView) select.findViewById(R.id.env_listview);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("正式环境", text(list.getChildAt(0).findViewById(R.id.env_name)));
		// Choosing row 1 and confirming sets PackageUtil's static ENV and BASE_URL, then returns
		// to the main screen logged out.
		list.performItemClick(list.getChildAt(1), 1, 1);
		select.findViewById(R.id.btn_right).performClick();
		assertEquals(1, PackageUtil.ENV);
		assertEquals("http://test.example/edw-v3/UserServer", PackageUtil.BASE_URL);
		assertTrue(Flow.next(MainFragmentActivity.class).getBooleanExtra("main", false));
		assertEquals("", LoginProfile.getLoginInfo(app).getToken());
	}

	private static View dialogView(int id) {
		// Null when no dialog has been shown yet.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : dialog.findViewById(id);
	}

	/**
	 * Casts to TextView, so only text views may be passed.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
