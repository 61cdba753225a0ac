package com.quatevia.client.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quatevia.client.StubServer;
import com.quatevia.client.util.PackageUtil;

import org.robolectric.RuntimeEnvironment;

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
final class Flow {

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

	/**
	 * stubs/server.py on a free port, its log read here, with PackageUtil pointed at it: for the
	 * flows that need the SMS codes and passwords it prints, or that change the seeded account's
	 * password, which the shared server must keep.
	 */
	static final class OwnServer implements AutoCloseable {
		private final Process process;
		private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

		OwnServer() throws Exception {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port)).redirectErrorStream(true)
					.start();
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
			PackageUtil.BASE_URL = "http://127.0.0.1:" + port + "/edw-v3/UserServer";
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
