package com.quatevia.client.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.util.PackageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the account tests: the screens the app starts, and a stand-in server of a test's own. */
public final class Flow {

	private Flow() {
	}

	/** The next started activity of class cls (others started meanwhile are passed over), or null after 10 s. */
	static Intent next(Class<?> cls) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		StubServer.idleUntil(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Logs the seeded account in through the login screen, which is then left. */
	public static void logIn() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.user_phone)).setText(StubServer.PHONE);
		((EditText) login.get().findViewById(R.id.user_pwd)).setText(StubServer.PASSWORD);
		login.get().findViewById(R.id.btn_login).performClick();
		assertTrue(StubServer.idleUntil(() -> login.get().isFinishing()));
		login.pause().stop();
	}

	/**
	 * stubs/server.py on a free port, its log read here, with PackageUtil pointed at it. A test's
	 * own server keeps its login: on the shared one, any other run's login of the seeded account
	 * makes this one's token stale (1023). It also prints the SMS codes and new passwords.
	 */
	public static final class OwnServer implements AutoCloseable {
		private final Process process;
		private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		private final String url;

		public OwnServer() throws Exception {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port)).redirectErrorStream(true)
					.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(
						new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = in.readLine()) != null;) {
						log.add(line);
					}
				} catch (Exception e) {
					// the server has stopped
				}
			});
			reader.setDaemon(true);
			reader.start();
			find("stand-in server on (.*)");
			url = "http://127.0.0.1:" + port + "/edw-v3/";
			point();
		}

		/** Points the app at this server (again after the main screen's start has picked the saved environment). */
		void point() {
			PackageUtil.BASE_URL = url + "UserServer";
			PackageUtil.UPLOAD_IMAGE_URL = url + "FileUpload";
		}

		/** The first group of the first log line that regex finds, waiting up to 10 s. */
		String find(String regex) throws Exception {
			Pattern pattern = Pattern.compile(regex);
			final String[] value = new String[1];
			StubServer.idleUntil(() -> {
				synchronized (log) {
					for (String line : log) {
						Matcher m = pattern.matcher(line);
						if (m.find()) {
							value[0] = m.group(1);
							return true;
						}
					}
				}
				return false;
			});
			return value[0];
		}

		String smsCode(String phone) throws Exception {
			return find("\\[sms\\] to " + phone + ": verification code (\\d+)");
		}

		@Override
		public void close() {
			process.destroy();
			PackageUtil.updateEvn(0);
		}
	}
}
