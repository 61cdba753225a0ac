/*
 * Checks the app's cold start under Robolectric. The launcher activity is MainFragmentActivity,
 * and its setup starts LoadingActivity as a splash. The splash finishes between 2.4 s and 2.6 s of
 * looper time. The main screen then offers its three tabs, with the first selected and its title
 * bar shown.
 */
package com.quatevia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.quatevia.client.activity.LoadingActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheSplashThenTheThreeTabs() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity in the manifest that answers MAIN/LAUNCHER for this package.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(MainFragmentActivity.class.getName(), launcher);

		// Not the first run: the home tab's guide overlay (started after the splash) stays away.
		SpUtils.setisFirstLeadPageOne(RuntimeEnvironment.getApplication(), "lead_page_one", false);
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
		// The main activity starts the splash during its own setup, so the splash is the next
		// started activity the shadow recorded.
		Intent splashIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), splashIntent.getComponent().getClassName());

		// Robolectric only records started activities, so the splash must be built from that
		// intent by hand.
		Activity splash = Robolectric.buildActivity(LoadingActivity.class, splashIntent).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.layout_head).getVisibility());
		// These two idles bracket the splash timer: it is still open at 2400 ms and finishing by
		// 2600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps the tabs itself (its TabWidget stays empty).
		for (String tab : new String[] { "首页", "达人cool", "我的" }) {
			assertNotNull(shadowOf(tabs).getSpecByTag(tab));
		}
		// With no login and the guide flag off, the home tab stays selected.
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_title).getVisibility());
	}
}
