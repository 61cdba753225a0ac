/*
 * Walks the two-step registration screen, reached from the login screen's register button, against
 * a stub server made for each test. Step one checks the phone and the SMS code locally and shows
 * that a refused code request, for a phone already registered, frees the button at once. It then
 * runs the 60-second resend countdown and rejects a wrong code while staying on the first
 * fragment. Step two follows a correct code and checks password, nickname and agreement in that
 * order, toggles password masking and opens the agreement text. It then registers with an invite
 * code and lands logged in on the main screen.
 */
package com.quatevia.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.ClientProtocolActivity;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.RegisterActivity;
import com.quatevia.client.fragment.RegisterOneFragment;
import com.quatevia.client.fragment.RegisterTwoFragment;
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

import java.time.Duration;

/** Registering (RegisterActivity: phone and SMS code, then password, nickname and agreement) (job 2). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * A phone distinct from StubServer.PHONE, which the server reports as already registered.
	 */
	private static final String NEW_PHONE = "13912345678";
	private Application app;
	private Flow.OwnServer server;
	private RegisterActivity register;

	@Before
	public void openRegister() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new Flow.OwnServer();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.btn_register).performClick();
		// Built from the intent the register button started, then the login screen is paused and
		// stopped beneath it.
		register = Robolectric.buildActivity(RegisterActivity.class, Flow.next(RegisterActivity.class)).setup().get();
		login.pause().stop();
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void stepOneChecksPhoneAndCodeAndCountsTheSmsButtonDown() throws Exception {
		TextView getCode = (TextView) register.findViewById(R.id.btn_get_vcode);
		EditText phone = (EditText) register.findViewById(R.id.reg_phone_num);
		EditText code = (EditText) register.findViewById(R.id.reg_vcode);
		View next = register.findViewById(R.id.reg_submit);
		getCode.performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		// Seven digits, so the phone is rejected locally.
		phone.setText("1380000");
		getCode.performClick();
		assertEquals("您输入的手机号无效!", ShadowToast.getTextOfLatestToast());

		// A refused request frees the button at once.
		phone.setText(StubServer.PHONE);
		getCode.performClick();
		assertTrue(StubServer.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());

		phone.setText(NEW_PHONE);
		getCode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once a request is accepted the button is disabled and shows 60s.
		assertFalse(getCode.isEnabled());
		assertEquals("60s", getCode.getText().toString());
		String sent = server.smsCode(NEW_PHONE);
		// After 59 of the 60 seconds one is left; the last second restores the label and enables
		// the button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("1s", getCode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());

		next.performClick();
		assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
		// "12a" holds a letter, failing the local code format check.
		code.setText("12a");
		next.performClick();
		assertEquals("您输入验证码无效!", ShadowToast.getTextOfLatestToast());
		// Six digits that are sure to differ from the sent code, so only the server can reject
		// them.
		code.setText(sent.equals("123456") ? "654321" : "123456");
		next.performClick();
		assertTrue(StubServer.idleUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
		// A rejected code keeps step one in the register container.
		assertTrue(step() instanceof RegisterOneFragment);
	}

	@Test
	public void theSmsCodeLeadsToStepTwoWhichChecksItsFieldsThenRegistersAndLogsIn() throws Exception {
		((EditText) register.findViewById(R.id.reg_phone_num)).setText(NEW_PHONE);
		register.findViewById(R.id.btn_get_vcode).performClick();
		((EditText) register.findViewById(R.id.reg_vcode)).setText(server.smsCode(NEW_PHONE));
		register.findViewById(R.id.reg_submit).performClick();
		assertTrue(StubServer.idleUntil(() -> step() instanceof RegisterTwoFragment));

		EditText nickname = (EditText) register.findViewById(R.id.nickname);
		EditText pwd = (EditText) register.findViewById(R.id.reg_pwd);
		View submit = register.findViewById(R.id.reg_submit);
		submit.performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// Five characters pass the empty check, but once nickname and agreement are met they trip
		// the 6 to 16 length rule.
		pwd.setText("abc12");
		submit.performClick();
		assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
		nickname.setText("新用户");
		submit.performClick();
		assertEquals("需要您同意《服务协议》才能继续!", ShadowToast.getTextOfLatestToast());
		// Ticking the agreement box lets the length and character rules be reached.
		register.findViewById(R.id.img_checkbox).performClick();
		submit.performClick();
		assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
		pwd.setText("abc_123");
		submit.performClick();
		assertEquals("密码只能由字母和数字组成", ShadowToast.getTextOfLatestToast());
		// The password starts unmasked, and the show toggle switches it to a password
		// transformation.
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		register.findViewById(R.id.img_show).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

		register.findViewById(R.id.lay_protocol).performClick();
		ClientProtocolActivity agreement = Robolectric
				.buildActivity(ClientProtocolActivity.class, Flow.next(ClientProtocolActivity.class)).setup().get();
		TextView text = (TextView) agreement.findViewById(R.id.txt_show_protocol);
		// The agreement text is waited for, not read at once.
		assertTrue(StubServer.idleUntil(() -> text.getText().toString().contains("用户服务协议")));

		// Seven letters and digits pass both rules.
		pwd.setText("abc1234");
		((EditText) register.findViewById(R.id.invite_code)).setText("QV1380");
		submit.performClick();
		Intent main = Flow.next(MainFragmentActivity.class);
		// The main screen is started with launch_login_suc set, and the stored login holds the new
		// phone, an empty password and a token.
		assertTrue(main.getBooleanExtra("launch_login_suc", false));
		assertTrue(register.isFinishing());
		LoginInfo login = LoginProfile.getLoginInfo(app);
		assertEquals(NEW_PHONE, login.getPhone());
		assertEquals("", login.getPassword());
		assertFalse(login.getToken().isEmpty());
	}

	/**
	 * Returns whichever fragment now fills the register container, telling step one from step two.
	 */
	private Object step() {
		return register.getSupportFragmentManager().findFragmentById(R.id.layout_register);
	}
}
