/*
 * Opens the full-screen picture browser the way the app does, with a URL list and a starting
 * index. It checks the 1-based position label, a two-finger pinch that raises the image matrix's X
 * scale, and a single tap that closes the screen after a delay. An empty list must close the
 * screen at once with a message. Touch input is built by hand with MotionEvent.obtain and sent
 * straight to the image view.
 */
package com.quatevia.client.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.FullscreenImageActivity;
import com.quatevia.client.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Pictures full screen, started through IntentUtil.gotoImageBrowserActivity with the stand-in's images. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

	@Test
	public void picturesPageShowTheirPositionZoomAndATapCloses() throws Exception {
		// The image requests need StubServer running; the test waits below for a drawable to
		// arrive.
		StubServer.ensureRunning();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String img = "http://prod.example/edw-v3/img/";
		// Starting index 1 of three URLs, so the second picture shows first.
		IntentUtil.gotoImageBrowserActivity(host, 1, new ArrayList<String>(Arrays.asList(img + "p1-400x300.png",
				img + "p2-400x300.png", img + "p3-300x400.png")));
		FullscreenImageActivity browser = Robolectric
				.buildActivity(FullscreenImageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ViewPager pager = browser.findViewById(R.id.pager);
		TextView position = browser.findViewById(R.id.show_position);
		assertEquals(1, pager.getCurrentItem());
		// The label is the 1-based position over the count: index 1 of 3 reads "2/3".
		assertEquals("2/3", position.getText().toString());
		// The page change updates the label straight away, with no idle needed.
		pager.setCurrentItem(2);
		assertEquals("3/3", position.getText().toString());

		// The pager also keeps neighbouring pages as children, so the visible one is found by
		// position.
		ImageView image = shownImage(pager);
		assertTrue(StubServer.idleUntil(() -> image.getDrawable() != null));
		float before = scale(image);
		pinchOut(image);
		assertTrue(scale(image) > before);

		// The close is posted with a delay: the screen stays open until the main looper has run
		// 400 ms of time.
		tap(image);
		assertFalse(browser.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void anEmptyListClosesWithItsMessage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoImageBrowserActivity(host, 0, new ArrayList<String>());
		FullscreenImageActivity browser = Robolectric
				.buildActivity(FullscreenImageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// Nothing loads, so the screen finishes during setup and no server is needed.
		assertTrue(browser.isFinishing());
		assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
	}

	/** The picture of the page the pager shows (the one at its scroll position). */
	private static ImageView shownImage(ViewPager pager) {
		// Gives the pager time to lay out and scroll to the new item before child positions are
		// compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// With no page margin, the visible page's left edge equals the pager's scrollX; item 2
			// in a pager of width w starts at 2w.
			if (page.getLeft() == pager.getScrollX()) {
				return page.findViewById(R.id.item_big_image);
			}
		}
		// Returns null when no child lines up, and the caller's getDrawable then throws.
		return null;
	}

	private static float scale(ImageView image) {
		// A 3×3 matrix gives nine values; MSCALE_X picks the horizontal scale factor.
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static void pinchOut(ImageView image) {
		float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The second finger needs its own pointer id; the first keeps the default 0.
		ids[1].id = 1;
		image.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 1, ids, cx, cy, 10));
		// The pointer index (1) is shifted into the action's index bits, so this reads as the
		// second finger going down.
		image.dispatchTouchEvent(event(t, t + 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, cx, cy, 10));
		for (int i = 1; i <= 10; i++) {
			// The spread grows from 20 to 110 px on each side, so the gap between fingers widens
			// from 40 to 220 px: a pinch out.
			image.dispatchTouchEvent(event(t, t + 5 + i * 10, MotionEvent.ACTION_MOVE, 2, ids, cx, cy, 10 + i * 10));
		}
		// The second finger lifts first, then the last one, as a real gesture would.
		image.dispatchTouchEvent(event(t, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, cx, cy, 110));
		image.dispatchTouchEvent(event(t, t + 130, MotionEvent.ACTION_UP, 1, ids, cx, cy, 110));
	}

	/** count fingers, the first spread-px left of the centre and the second as far right. */
	private static MotionEvent event(long down, long time, int action, int count, MotionEvent.PointerProperties[] ids, float cx,
			float cy, float spread) {
		// Both coordinate slots are always filled; obtain reads only the first count of them.
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = cx - spread;
		at[0].y = cy;
		at[1].x = cx + spread;
		at[1].y = cy;
		// The remaining arguments are meta state 0, button state 0, x and y precision 1, and
		// device id, edge flags, source and flags all 0.
		return MotionEvent.obtain(down, time, action, count, ids, at, 0, 0, 1, 1,
				0, 0, 0, 0);
	}

	private static void tap(ImageView image) {
		long t = SystemClock.uptimeMillis();
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		// Down and up at the same spot 50 ms apart: a tap, not a drag.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
