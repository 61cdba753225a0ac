/*
 * Drives the main screen's personal-centre tab under Robolectric, with a stub server made for each
 * test and closed afterwards. Setup logs in, launches MainFragmentActivity as the launcher would,
 * switches to tab index 2 and waits until the nickname and the certification state are both
 * filled, so every test starts from a loaded tab. The tests check the header values and that each
 * entry row starts its own screen. They follow a head image from the picker screen back to the
 * main screen and its upload, and check the tab-bar mark that a push message raises.
 */
package com.quatevia.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.CompanyCertificationActivity;
import com.quatevia.client.activity.ExpendHistoryActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.activity.PersonalMsgActivity;
import com.quatevia.client.activity.ShareActivity;
import com.quatevia.client.activity.VoucherActivity;
import com.quatevia.client.db.DBAccesser;
import com.quatevia.client.local.UserInfo;
import com.quatevia.client.setting.SettingActivity;
import com.quatevia.client.setting.SettingHeadPicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The mine tab (MineFragment): the personal centre, the local user row, the head image and the entries (job 4). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	private Application app;
	private MainFragmentActivity main;
	/**
	 * One server per test, made in setup and closed in stopServer; point is called on it only once
	 * the main screen exists.
	 */
	private Flow.OwnServer server;

	@Before
	public void openMineTab() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new Flow.OwnServer();
		// Logging in before the activity is built means the tab loads with a stored login.
		Flow.logIn();
		main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		server.point();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The name may first come from the local row; the state is set only by the server's reply.
		assertTrue(StubServer.idleUntil(() -> "测试用户".equals(text(R.id.txt_user_name))
				&& !text(R.id.text_state).isEmpty()));
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void centreFillsTheTabAndTheLocalRowAndEachEntryOpensItsScreen() throws Exception {
		assertEquals("个人中心", text(R.id.txt_title));
		assertTrue(text(R.id.transaction_num).startsWith("成交数  "));
		assertTrue(text(R.id.voucher_money).startsWith("¥"));
		assertTrue(Arrays.asList("未认证", "审核中", "已认证", "未通过").contains(text(R.id.text_state)));
		// The nickname is also written to the local user row for the stub's phone, not only shown.
		UserInfo row = DBAccesser.getInstance(app).getUserInfo(StubServer.PHONE);
		assertEquals("测试用户", row.getNickname());

		// Each pair is an entry row's view id and the screen its click must start; the share row
		// stays last because the check after the loop reads the extras of the final intent.
		Object[][] entries = { { R.id.layout_order, MineOrderActivity.class },
				{ R.id.layout_msg, PersonalMsgActivity.class }, { R.id.layout_expend, ExpendHistoryActivity.class },
				{ R.id.layout_voucher, VoucherActivity.class }, { R.id.layout_setting, SettingActivity.class },
				{ R.id.layout_certification, CompanyCertificationActivity.class },
				{ R.id.layout_share, ShareActivity.class } };
		Intent opened = null;
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			opened = Flow.next((Class<?>) entry[1]);
			// A missing intent fails with the class's simple name as the message.
			assertNotNull(((Class<?>) entry[1]).getSimpleName(), opened);
		}
		assertTrue(opened.getStringExtra("openShareUrl").contains("/edw-v3/web/invite-"));
	}

	@Test
	public void headImageIsPickedUploadedAndKept() throws Exception {
		main.findViewById(R.id.user_head_pic).performClick();
		Intent pick = Flow.next(SettingHeadPicActivity.class);
		SettingHeadPicActivity picker = Robolectric.buildActivity(SettingHeadPicActivity.class, pick).setup().get();
		picker.findViewById(R.id.btn_select_pic).performClick();
		// The select button starts the gallery for a result, and that request is captured here
		// rather than run.
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery answers with a uri of its own, which its provider resolves to the picture's file.
		File photo = new File(app.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[2048]);
		}
		Uri uri = Uri.parse("content://gallery.example/images/7");
		// A one-row cursor with the DATA column is registered for the exact gallery uri, so a
		// query for that uri answers with the file's path.
		RoboCursor media = new RoboCursor();
		media.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		media.setResults(new Object[][] { { photo.getPath() } });
		shadowOf(main.getContentResolver()).setCursor(uri, media);
		// Answering the gallery request with RESULT_OK and the uri makes the picker finish and set
		// its own result.
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(picker.isFinishing());

		// The picker's result intent is handed to the main screen as the answer to the pick
		// request it started, which leads to the upload; the success toast marks it done.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(StubServer.idleUntil(() -> "修改个人头像成功！".equals(ShadowToast.getTextOfLatestToast())));
		// The stored head image becomes the uploaded file's URL under the upload path.
		String url = DBAccesser.getInstance(app).getUserInfo(StubServer.PHONE).getHeadImage();
		assertTrue(url, url.contains("/edw-v3/upload/"));
	}

	@Test
	public void aPushOffTheMineTabMarksTheTabBarUntilTheTabOpens() throws Exception {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The mark is the new-message image inside the indicator of the tab tagged "我的".
		View mark = shadowOf(shadowOf(tabs).getSpecByTag("我的")).getIndicatorAsView()
				.findViewById(R.id.img_new_chat_msg);
		// Another tab is shown first, since the mark is expected only while the mine tab is not
		// open.
		tabs.setCurrentTab(0);
		// isForeground is a static field, so it is set here instead of relying on whatever an
		// earlier test left in it.
		MineOrderActivity.isForeground = false;
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "bidding")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderId\":\"2405010001\"}"));
		// Idling the main looper delivers the broadcast before the mark is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mark.getVisibility());
		tabs.setCurrentTab(2);
		assertEquals(View.GONE, mark.getVisibility());
	}

	/**
	 * Reads a main-screen view's text by id; a view that is not a TextView fails the cast.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
