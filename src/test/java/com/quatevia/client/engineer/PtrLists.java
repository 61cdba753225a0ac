package com.quatevia.client.engineer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

/** The rows of a pull-to-refresh list and the pull-up gesture that asks for its next page. */
final class PtrLists {
	private PtrLists() {
	}

	/** The adapter set on the list (under its header views), null before any. */
	static BaseAdapter rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter == null ? null : (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	static void scrollToLastRow(PullToRefreshListView list) {
		ListView listView = list.getRefreshableView();
		listView.setSelection(listView.getHeaderViewsCount() + rows(list).getCount() - 1);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls to the last row, then a finger drags up past the footer and lets go. */
	static void pullUp(PullToRefreshListView list) {
		scrollToLastRow(list);
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f, step = list.getHeight() * 0.08f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
	}
}
