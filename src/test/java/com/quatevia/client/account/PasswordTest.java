/*
 * Covers the two password screens, each test against its own stub server. Recovery starts logged
 * out from the login screen and checks the local phone and code rules in order, then a wrong SMS
 * code and the sent one against the server. Changing starts logged in from settings and checks
 * both fields before the server checks the old password. After a change the stored password is
 * empty, yet requests with the stored login still succeed.
 */
package com.quatevia.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.FindPwdActivity;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.PersonCenterParser;
import com.quatevia.client.setting.ChangePwdActivity;
import com.quatevia.client.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Recovering the password (FindPwdActivity) and changing it (ChangePwdActivity) (job 3). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private Application app;
	private Flow.OwnServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new Flow.OwnServer();
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void recoveryChecksPhoneAndCodeThenTheServerSendsANewPassword() throws Exception {
		// Logged out: the last phone is kept, the password and token are gone, as findPassword sends them.
		LoginInfo last = new LoginInfo();
		last.setPhone(StubServer.PHONE);
		LoginProfile.setLoginInfo(app, last);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.btn_forget).performClick();
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, Flow.next(FindPwdActivity.class))
				.setup().get();
		// The login screen is paused and stopped, as it would be once the recovery screen covers
		// it.
		login.pause().stop();
		EditText phone = (EditText) find.findViewById(R.id.user_phone);
		EditText code = (EditText) find.findViewById(R.id.vcode);
		TextView getCode = (TextView) find.findViewById(R.id.txt_get_vcode);
		View submit = find.findViewById(R.id.btn_submit);
		submit.performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		// Eight digits: the invalid-phone toast appears without idling, so this check is local.
		phone.setText("13800000");
		getCode.performClick();
		assertEquals("您输入的手机号无效!", ShadowToast.getTextOfLatestToast());
		phone.setText(StubServer.PHONE);
		submit.performClick();
		assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());

		getCode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the code request is sent, the button shows a 60-second countdown.
		assertEquals("60s", getCode.getText().toString());
		String sent = server.smsCode(StubServer.PHONE);
		// Two digits fail the local code format check.
		code.setText("99");
		submit.performClick();
		assertEquals("您输入验证码无效!", ShadowToast.getTextOfLatestToast());
		// A six-digit code that differs from the sent one (654321 if the server sent 123456, else
		// 123456), so only the server can reject it.
		code.setText(sent.equals("123456") ? "654321" : "123456");
		submit.performClick();
		assertTrue(StubServer.idleUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));

		code.setText(sent);
		submit.performClick();
		// Success starts the login screen and finishes the recovery screen.
		assertNotNull(Flow.next(LoginActivity.class));
		assertTrue(find.isFinishing());
		// The pattern matches a text message to the phone carrying a new password.
		assertNotNull(server.find("\\[sms\\] to " + StubServer.PHONE + ": your new password is (\\w+)"));
	}

	@Test
	public void changeChecksBothPasswordsAndTheStoredPasswordFollowsTheNewOne() throws Exception {
		Flow.logIn();
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.lay_modify_pwd).performClick();
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, Flow.next(ChangePwdActivity.class))
				.setup().get();
		EditText oldPwd = (EditText) change.findViewById(R.id.old_pwd);
		EditText newPwd = (EditText) change.findViewById(R.id.new_pwd);
		View submit = change.findViewById(R.id.submit_new_pwd);
		// Checks run in order: old empty, new empty, old length 6 to 16, new letters and digits
		// only; each step below fixes just the field the previous toast named.
		submit.performClick();
		assertEquals("原始密码不能为空！", ShadowToast.getTextOfLatestToast());
		oldPwd.setText("abc");
		submit.performClick();
		assertEquals("新密码不能为空！", ShadowToast.getTextOfLatestToast());
		newPwd.setText("abc_1234");
		submit.performClick();
		// "abc" has 3 characters, so the old password's length rule fires first.
		assertEquals("原有密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
		// "abc124" has 6 characters and passes; "abc_1234" still fails on its underscore.
		oldPwd.setText("abc124");
		submit.performClick();
		assertEquals("新密码只能由字母和数字组成", ShadowToast.getTextOfLatestToast());
		newPwd.setText("abc1234");
		submit.performClick();
		// Both fields now pass locally, so the server is asked and rejects the wrong old password.
		assertTrue(StubServer.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));

		oldPwd.setText(StubServer.PASSWORD);
		submit.performClick();
		assertTrue(StubServer.idleUntil(() -> change.isFinishing()));
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("", LoginProfile.getLoginInfo(app).getPassword());
		// Requests made with the stored login still pass.
		assertEquals(1, StubServer.send(app, null, "centerIndex", true, new PersonCenterParser(app)).getResult());
	}
}
