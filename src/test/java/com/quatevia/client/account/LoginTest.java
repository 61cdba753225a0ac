/*
 * Drives LoginActivity and MainFragmentActivity under Robolectric against the Python server in
 * stubs/server.py. The tests cover the login screen's field checks and controls, the round trip
 * from the Mine tab to login and back, and how the main screen reacts to a fresh login, a conflict
 * or an error message. Robolectric only records the activities the app starts, so each test takes
 * the next intent with Flow.next and hands it to a built activity or to newIntent itself. Login
 * state is read back from LoginProfile and messages from ShadowToast.
 */
package com.quatevia.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.db.DBAccesser;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logging in (LoginActivity) and the main screen's answers to 1001/1002/1023 (job 1 and 6). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Application app;

	@After
	public void tearDown() {
		// A login screen a test leaves open is never paused; StringResponse must not see it in front.
		LoginActivity.isForeground = false;
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void mineTabOpensLoginWhenLoggedOutAndTheLoginReturnsToIt() throws Exception {
		// A server of this test's own, shut down at the end.
		Flow.OwnServer server = new Flow.OwnServer();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, launcher)
				.setup();
		// setup points PackageUtil back at the saved environment, so this call must come after it
		// and before the tab switch sends anything.
		server.point();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Choosing tab 2 while logged out starts MainFragmentActivity again with toLogin instead
		// of showing the tab.
		Intent toLogin = Flow.next(MainFragmentActivity.class);
		assertTrue(toLogin.getBooleanExtra("toLogin", false));
		// Delivering that intent by hand is what makes the main screen open LoginActivity.
		main.newIntent(toLogin);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Flow.next(LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.user_phone)).setText(StubServer.PHONE);
		((EditText) login.findViewById(R.id.user_pwd)).setText(StubServer.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// A successful login returns to the main screen with launch_login_suc set.
		Intent back = Flow.next(MainFragmentActivity.class);
		assertTrue(back.getBooleanExtra("launch_login_suc", false));
		assertTrue(login.isFinishing());
		// The password is not stored: the token stands for it.
		assertEquals("", LoginProfile.getLoginInfo(app).getPassword());
		assertFalse(LoginProfile.getLoginInfo(app).getToken().isEmpty());

		main.newIntent(back);
		// Idling once lets the new intent's work start; the wait then lasts until the server's
		// user name reaches the Mine tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StubServer.idleUntil(() -> "测试用户"
				.equals(((TextView) main.get().findViewById(R.id.txt_user_name)).getText().toString())));
		// Closing also resets PackageUtil to environment 0 for the tests that follow.
		server.close();
	}

	@Test
	public void browsingWithoutLoginFromTheMineTabLandsOnHome() throws Exception {
		StubServer.ensureRunning();
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Two hops: first the toLogin restart of the main screen, then the login screen it opens.
		main.newIntent(Flow.next(MainFragmentActivity.class));
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				Flow.next(LoginActivity.class)).setup();
		// goto_stroll leaves without logging in; the main screen's answer to its intent puts the
		// user back on tab 0.
		login.get().findViewById(R.id.goto_stroll).performClick();
		// Pausing the login screen takes it out of the front before the main screen handles the
		// intent.
		login.pause().stop();
		main.newIntent(Flow.next(MainFragmentActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void loginChecksItsFieldsThenShowsTheServersRefusal() throws Exception {
		StubServer.ensureRunning();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.user_phone);
		EditText pwd = (EditText) login.findViewById(R.id.user_pwd);
		View button = login.findViewById(R.id.btn_login);
		// Checks run in order: empty phone, then empty password, then an invalid number.
		button.performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		phone.setText(StubServer.PHONE);
		button.performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of the eleven in PHONE.
		phone.setText("2380000000");
		pwd.setText(StubServer.PASSWORD);
		button.performClick();
		assertEquals("您输入的手机号无效!", ShadowToast.getTextOfLatestToast());

		// The server's 1002 reaches the screen itself while it is in front: no redirect to login.
		phone.setText(StubServer.PHONE);
		pwd.setText("wrong1");
		button.performClick();
		// The refusal arrives asynchronously, so the test waits for its toast.
		assertTrue(StubServer.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// A refused login stores no token.
		assertEquals("", LoginProfile.getLoginInfo(app).getToken());
	}

	@Test
	public void loginScreenControlsAndBrowsingWithoutLogin() throws Exception {
		// A stored phone without a token is enough to fill the phone field when the screen opens.
		LoginInfo last = new LoginInfo();
		last.setPhone(StubServer.PHONE);
		LoginProfile.setLoginInfo(app, last);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.user_phone);
		EditText pwd = (EditText) login.findViewById(R.id.user_pwd);
		assertEquals(StubServer.PHONE, phone.getText().toString());
		login.findViewById(R.id.user_phone_delete).performClick();
		assertEquals("", phone.getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.user_phone_delete).getVisibility());
		// Spaces typed into the phone field are dropped.
		phone.setText("138 0000 0000");
		assertEquals(StubServer.PHONE, phone.getText().toString());

		// The password starts readable; the eye hides it, then shows it again.
		pwd.setText("abc123");
		View eye = login.findViewById(R.id.img_show);
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		eye.performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		eye.performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.user_pwd_delete).performClick();
		assertEquals("", pwd.getText().toString());

		// The keyboard shrinks the window (adjustResize): the form moves up and the links row hides.
		View form = login.findViewById(R.id.lay_input);
		View links = login.findViewById(R.id.lay_find_pwd);
		ViewGroup.LayoutParams window = form.getLayoutParams();
		// A third of the measured height is small enough for the screen to treat the keyboard as
		// open.
		window.height = form.getHeight() / 3;
		form.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, links.getVisibility());
		assertEquals(-100, form.getPaddingTop());
		// Returning to full height brings back padding 0 and the links row.
		window.height = ViewGroup.LayoutParams.MATCH_PARENT;
		form.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, links.getVisibility());
		assertEquals(0, form.getPaddingTop());

		login.findViewById(R.id.goto_stroll).performClick();
		// Browsing still returns with launch_login_suc and finishes the screen, but stores no
		// token.
		assertTrue(Flow.next(MainFragmentActivity.class).getBooleanExtra("launch_login_suc", false));
		assertTrue(login.isFinishing());
		assertEquals("", LoginProfile.getLoginInfo(app).getToken());
	}

	@Test
	public void aLoginBackOnTheHomeTabSavesTheLocalUserRow() throws Exception {
		// Logs in through the app's request path, so a real token is stored before the main screen
		// starts.
		StubServer.login(app);
		Intent back = new Intent(app, MainFragmentActivity.class).putExtra("launch_login_suc", true);
		Robolectric.buildActivity(MainFragmentActivity.class, back).setup();
		// The main screen reached with launch_login_suc writes a user row for the phone, which the
		// test waits for in the database.
		assertTrue(StubServer.idleUntil(() -> DBAccesser.getInstance(app).getUserInfo(StubServer.PHONE) != null));
	}

	@Test
	public void mainScreenLogsOutOnConflictAndOpensLoginWithTheMessage() throws Exception {
		LoginInfo info = new LoginInfo();
		info.setPhone(StubServer.PHONE);
		info.setPassword(StubServer.PASSWORD);
		// Any non-empty token works here; the test only checks that the conflict clears it.
		info.setToken("token1");
		LoginProfile.setLoginInfo(app, info);
		Intent conflict = new Intent(app, MainFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("conflict", true).putExtra("launch_hide_loading", true);
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, conflict)
				.setup();
		// The conflict is handled during setup: the token is cleared, the message is shown and
		// login is opened.
		assertEquals("", LoginProfile.getLoginInfo(app).getToken());
		assertTrue(ShadowToast.showedToast("您的账号已在其他设备登录，请重新登录"));
		assertNotNull(Flow.next(LoginActivity.class));

		// An intent with toLogin and errorMsg makes the main screen show that message and open
		// login again.
		main.newIntent(new Intent(app, MainFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("toLogin", true).putExtra("errorMsg", app.getString(R.string.account_name_pwd_error))
				.putExtra("launch_hide_loading", true));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.account_name_pwd_error)));
		assertNotNull(Flow.next(LoginActivity.class));
	}
}
