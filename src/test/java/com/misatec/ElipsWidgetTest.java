/*
 * Checks that Elips widgets pass focus, touch and drawing on to the engine by reading the text log
 * that the ElipsPort shadow keeps in ShadowElipsPort.calls. Each test calls start(), adds views to
 * ElipsPort.elipsSurfaceView, and clears the log once setup is done, so that only the calls caused
 * by the actions under test are compared with the expected list.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Arrays;

import org.junit.Test;

public class ElipsWidgetTest extends ElipsTestCase {
	/**
	 * Places the view at the surface's origin with the given size, then calls idle() before
	 * returning the same view, so a new view can be made and added in one expression.
	 */
	private static <T extends View> T add(T view, int width, int height) {
		ElipsPort.elipsSurfaceView.addView(view, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		idle();
		return view;
	}

	@Test
	public void focusGainsReachTheEngineWhenRegisteredAndEnabled() {
		start();
		ElipsEditText edit = add(new ElipsEditText(activity), 100, 40);
		ElipsLayout layout = add(new ElipsLayout(activity), 100, 40);
		ElipsLayout unregistered = add(new ElipsLayout(activity), 100, 40);
		layout.setFocusableInTouchMode(true);
		unregistered.setFocusableInTouchMode(true);
		edit.registerFocus(5);
		layout.registerFocus(6);
		// Registering and adding may log calls of their own, so the log is emptied here.
		ShadowElipsPort.calls.clear();
		edit.requestFocus();
		layout.requestFocus();
		// The unregistered layout takes focus but must log nothing, and the edit's second focus
		// gain after enableFocusEvent(false) must log nothing too, which leaves only ids 5 and 6.
		unregistered.requestFocus();
		edit.enableFocusEvent(false);
		edit.requestFocus();
		assertEquals(Arrays.asList("handleFocus 5", "handleFocus 6"), ShadowElipsPort.calls);
	}

	@Test
	public void touchesReachTheEngineAndLeavingIsSentOnce() {
		start();
		ElipsLayout layout = add(new ElipsLayout(activity), 100, 100);
		ElipsLayout unregistered = add(new ElipsLayout(activity), 100, 100);
		ElipsEditText edit = add(new ElipsEditText(activity), 100, 40);
		layout.registerTouchScreen(9);
		edit.registerTouchScreen(3);
		ShadowElipsPort.calls.clear();
		touch(layout, 10, 10, MotionEvent.ACTION_DOWN);
		touch(layout, 20, 30, MotionEvent.ACTION_MOVE);
		// x 150 is past the layout's 100-pixel width, so this move is expected as action 4 rather
		// than 2 (MOVE); the move at x 160, still outside, must not be logged again, while the UP
		// there is still sent as 1.
		touch(layout, 150, 30, MotionEvent.ACTION_MOVE);
		touch(layout, 160, 30, MotionEvent.ACTION_MOVE);
		touch(layout, 160, 30, MotionEvent.ACTION_UP);
		// Touches on the unregistered layout must add nothing to the log.
		touch(unregistered, 10, 10, MotionEvent.ACTION_DOWN);
		touch(unregistered, 10, 10, MotionEvent.ACTION_UP);
		assertEquals(Arrays.asList("handleTouchScreenEvent 9 0 10 10", "handleTouchScreenEvent 9 2 20 30",
				"handleTouchScreenEvent 9 4 150 30", "handleTouchScreenEvent 9 1 160 30"), ShadowElipsPort.calls);

		touch(edit, 10, 10, MotionEvent.ACTION_DOWN);
		touch(edit, 10, 10, MotionEvent.ACTION_UP);
		assertTrue(edit.isFocused());
		// Entries 0 to 3 are the layout's and the edit's DOWN is entry 4, so its UP is checked at
		// index 5.
		assertEquals("handleTouchScreenEvent 3 1 10 10", ShadowElipsPort.calls.get(5));
	}

	@Test
	public void layoutDrawableFollowsTheLayoutSize() {
		start();
		ElipsLayout layout = new ElipsLayout(activity);
		layout.setElipsDrawable(new ElipsDrawable(4));
		add(layout, 100, 60);
		// Resizing after the layout was added must carry the new 50x40 over to its drawable.
		layout.setLayoutParams(new AbsoluteLayout.LayoutParams(50, 40, 0, 0));
		idle();
		assertEquals(50, layout.elipsDrawable.width);
		assertEquals(40, layout.elipsDrawable.height);
		ShadowElipsPort.calls.clear();
		Bitmap shown = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(shown));
		assertEquals(Arrays.asList("drawWidget 4 50 40"), ShadowElipsPort.calls);
		// The drawWidget shadow fills the bitmap with COLOR, so the bottom-right pixel (49, 39)
		// shows that the widget's output covered the whole canvas.
		assertEquals(ShadowElipsPort.COLOR, shown.getPixel(49, 39));
	}
}
