/*
 * Robolectric tests that send requests through RequestParamsUtils to the StubServer, each from a
 * bare resumed Activity. They check that a login gives a token, and that later requests identify
 * the user by phone and token. They also check that error codes 1002 and 1023 skip the screen's
 * callback and start MainFragmentActivity with toLogin or conflict set. Finally, with no network
 * the callback gets code -10001 before the call returns. Tests that expect a screen change poll
 * the main looper through StubServer.idleUntil until the bare Activity has started something.
 */
package com.quatevia.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.LoginParser;
import com.quatevia.client.parser.PersonCenterParser;
import com.quatevia.client.response.ResponseBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The request path as the screens use it: RequestParamsUtils → Volley → the stand-in server →
 * StringResponse → the parser → the screen's callback, or MainFragmentActivity for 1001/1002/1023.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
	private Application app;
	/** The screens send with their activity as the context. */
	private Activity screen;

	/** The callback a screen would get; null until the reply has been handed on. */
	private static class Reply implements ResCallbackListener {
		/**
		 * Set by the request path only when the reply reaches the screen; it stays null on the
		 * 1002 and 1023 paths.
		 */
		ResponseBase response;

		@Override
		public void onResCallback(String key, ResponseBase res) {
			response = res;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Called before every test so that each one can assume the server is up.
		StubServer.ensureRunning();
		app = RuntimeEnvironment.getApplication();
		// A created and resumed plain Activity, whose shadow records any activity that the request
		// path starts from it.
		screen = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void loginGivesATokenForTheSeededAccount() throws Exception {
		// StubServer.login stores the new login in LoginProfile; the later send and the
		// stale-token test both depend on that stored login.
		String token = StubServer.login(app);
		assertNotNull(token);
		assertFalse(token.isEmpty());
		// The stored login now passes the server's check for a method that needs it.
		ResponseBase center = StubServer.send(app, null, "centerIndex", true, new PersonCenterParser(app));
		assertEquals(1, center.getResult());
		// It goes as the phone and the token: no password travels with the requests.
		RequestParamsUtils.setRequestParams(screen, null, "centerIndex", true, new PersonCenterParser(app), new Reply(), null);
		// mRequestQueue is a private static field, so it is read by reflection and get(null) is
		// passed no instance.
		Field field = RequestManager.class.getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		final JSONObject[] sent = new JSONObject[1];
		((RequestQueue) field.get(null)).cancelAll(request -> {
			try {
				// The body is URL-encoded with the JSON after a prefix, so it is decoded and then
				// cut at the first '{'.
				String body = URLDecoder.decode(new String(request.getBody(), "UTF-8"), "UTF-8");
				sent[0] = new JSONObject(body.substring(body.indexOf('{')));
			} catch (Exception e) {
				// A body that cannot be decoded or parsed fails the test here instead of being
				// skipped.
				throw new AssertionError(e);
			}
			return false;
		});
		assertEquals(StubServer.PHONE, sent[0].getString("identify"));
		assertEquals(token, sent[0].getString("token"));
	}

	@Test
	public void wrongPasswordTakesThe1002PathToLogin() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// The StubServer is expected to answer this identify value with code 1002.
		map.put("identify", "13800000000_wrong1");
		// Not sent from the login screen (another test class may have left one resumed).
		LoginActivity.isForeground = false;
		Reply reply = new Reply();
		RequestParamsUtils.setRequestParams(screen, map, "login", false, new LoginParser(app), reply, null);
		Intent next = waitForStartedActivity();
		// On 1002 the screen's callback is never called, and the reply goes to
		// MainFragmentActivity instead.
		assertNull(reply.response);
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("toLogin", false));
		assertNotNull(next.getStringExtra("errorMsg"));
	}

	@Test
	public void tokenMadeStaleByASecondLoginTakesThe1023Path() throws Exception {
		// The second login makes the first token stale on the server. Putting the first LoginInfo
		// back then makes centerIndex go out with that stale token, which is answered with 1023.
		assertNotNull(StubServer.login(app));
		LoginInfo first = LoginProfile.getLoginInfo(app);
		assertNotNull(StubServer.login(app));
		LoginProfile.setLoginInfo(app, first);

		Reply reply = new Reply();
		RequestParamsUtils.setRequestParams(screen, null, "centerIndex", true, new PersonCenterParser(app), reply, null);
		Intent next = waitForStartedActivity();
		assertNull(reply.response);
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("conflict", false));
	}

	@Test
	public void noNetworkAnswersMinus10001AtOnce() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, RequestParamsUtils answers without building a request.
		shadowOf(cm).setActiveNetworkInfo(null);
		Reply reply = new Reply();
		// The reply is already set when this call returns, so no idling is needed; result 0 with
		// code -10001 marks the missing network.
		RequestParamsUtils.setRequestParams(app, null, "index", false, new LoginParser(app), reply, null);
		assertEquals(0, reply.response.getResult());
		assertEquals(-10001, reply.response.getCode());
	}

	private Intent waitForStartedActivity() throws Exception {
		// peek only checks for a started activity without taking it; the get below then takes it
		// from the shadow's list.
		StubServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}
}
