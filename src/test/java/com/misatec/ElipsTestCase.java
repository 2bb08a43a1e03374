/*
 * Base for the Robolectric tests. Before each test it resets ShadowElipsPort,
 * ShadowElipsListAdapter and every static the app keeps, since statics outlive a test and would
 * carry modes, sizes and the shared bitmap into the next one. start runs MainActivity through the
 * full create-to-resume lifecycle, touch sends events at one point, and idle runs pending
 * main-looper work such as layout.
 */
package com.misatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fishpointlite.FishPointLite.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Clears what the runtime and the engine stand-in keep in statics, and starts MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ElipsTestCase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void clearStatics() {
		ShadowElipsPort.reset();
		ShadowElipsListAdapter.reset();
		ElipsPort.statusbarHeight = -1;
		ElipsPort.isFullScreen = false;
		ElipsPort.isListItemForSize = false;
		ElipsScreenStackManager.isScreenStack = false;
		ElipsScreenStackManager.activityList.clear();
		ElipsScreenStackManager.currentActivity = null;
		ElipsBitmapManager.clear();
	}

	protected void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	protected static void touch(View view, float x, float y, int... actions) {
		for(int action : actions) {
			long now = SystemClock.uptimeMillis();
			// Each action becomes its own event at the same point, so DOWN followed by UP makes a
			// tap.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
