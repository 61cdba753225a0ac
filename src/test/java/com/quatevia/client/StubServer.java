package com.quatevia.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.LoginParser;
import com.quatevia.client.response.LoginResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers around the stand-in server (stubs/server.py): starts it on 127.0.0.1:80 unless
 * something listens there, lets the main looper run until a reply has arrived, logs in.
 */
public final class StubServer {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "abc123";
	private static Process process;

	private StubServer() {
	}

	public static synchronized void ensureRunning() throws Exception {
		PackageUtil.updateEvn(0);
		if (listening()) {
			return;
		}
		process = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "stub-server.log"))
				.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until done says so, or 10 s have passed; returns done's last answer. */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/** Sends one request the way the screens do and waits for the callback's reply (null if none came). */
	public static ResponseBase send(Context context, Map<String, String> params, String method, boolean needToken,
			com.quatevia.client.parser.ParserBase parser) throws Exception {
		final ResponseBase[] reply = new ResponseBase[1];
		RequestParamsUtils.setRequestParams(context, params, method, needToken, parser,
				(key, res) -> reply[0] = res, null);
		idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** Logs in through the app's request path and stores the login as LoginActivity does; returns the token. */
	public static String login(Context context, String phone, String password) throws Exception {
		ensureRunning();
		Map<String, String> map = new HashMap<String, String>();
		map.put("identify", phone + "_" + password);
		map.put("lng", "0");
		map.put("lat", "0");
		ResponseBase res = send(context, map, "login", false, new LoginParser(context));
		if (res == null || res.getResult() != 1) {
			return null;
		}
		LoginInfo info = new LoginInfo();
		info.setPhone(phone);
		info.setPassword(password);
		info.setToken(((LoginResponse) res).getToken());
		LoginProfile.setLoginInfo(context, info);
		return info.getToken();
	}

	public static String login(Context context) throws Exception {
		return login(context, PHONE, PASSWORD);
	}
}
