/*
 * Handler that stores the given Context in a package-visible field and adds no message handling of
 * its own.
 */
package com.quatevia.client.view.banner;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
