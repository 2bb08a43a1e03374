/*
 * Drives ElipsBaseActivity through Robolectric lifecycle, key, menu and result events, and records
 * in ShadowElipsPort.calls which engine calls each step makes. Each test starts MainActivity on
 * cleared statics and clears the recorded calls after steps it does not examine. It then compares
 * exact call lists, so an extra or reordered engine call fails the test.
 */
package com.misatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

public class ElipsBaseActivityTest extends ElipsTestCase {
	/**
	 * Any bytes will do; the image tests only compare the copy with its source, byte for byte.
	 */
	private static final byte[] IMAGE = {1, 2, 3, 4};

	/**
	 * Reads the size the activity reports to the engine, after the status bar and full-screen
	 * rules are applied.
	 */
	private ElipsBaseActivity.Dimension size() {
		ElipsBaseActivity.Dimension dim = activity.new Dimension();
		activity.getSize(dim);
		return dim;
	}

	@Test
	public void keysReachTheEngineAndUnseenBackRepeatsAreSwallowed() {
		start();
		ShadowElipsPort.calls.clear();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(activity.dispatchKeyEvent(down));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		int unicode = down.getUnicodeChar();
		// Key code 29 is KEYCODE_A. Each call carries the action (0 for down, 1 for up), the key
		// code and the event's unicode character.
		assertEquals(Arrays.asList("dispatchKeyEvent 0 29 " + unicode, "dispatchKeyEvent 1 29 " + unicode), ShadowElipsPort.calls);

		ShadowElipsPort.calls.clear();
		// A repeated back-key down is consumed without reaching the engine.
		KeyEvent backRepeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), SystemClock.uptimeMillis(), 1);
		assertTrue(activity.dispatchKeyEvent(backRepeat));
		assertTrue(ShadowElipsPort.calls.isEmpty());
		// A menu-key down is left unhandled, so default handling runs.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void screenSizeLeavesOutTheStatusBarAndFollowsRotation() {
		start();
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// With statusbarHeight 38, a display 800 high is reported as 762; full screen reports the
		// whole display height again.
		ElipsPort.statusbarHeight = 38;
		assertEquals(height - 38, size().height);
		ElipsPort.isFullScreen = true;
		assertEquals(height, size().height);

		Bitmap shared = ElipsBitmapManager.getBitmap(true, 10, 10);
		ShadowElipsPort.calls.clear();
		// Turning to landscape must drop the shared bitmap, report the new, wider-than-tall size
		// exactly once, and make no other engine call.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertNotSame(shared, ElipsBitmapManager.getBitmap(true, 10, 10));
		ElipsBaseActivity.Dimension landscape = size();
		assertTrue(landscape.width > landscape.height);
		assertEquals(Arrays.asList("screenSizeChanged " + landscape.width + " " + landscape.height), ShadowElipsPort.calls);
	}

	@Test
	public void screenStackAddsEntersExitsAndRemovesTheScreen() {
		// Makes init choose screen-stack mode, so MainActivity builds a child layout and registers
		// itself at index 0.
		ShadowElipsPort.screenStack = true;
		start();
		ElipsBaseActivity.Dimension dim = size();
		String setSize = "screenStackSetSize 0 " + dim.width + " " + dim.height;
		// Startup order: init, the screen size, screen 0's stack size, two iterations, and then
		// add and enter for screen 0.
		assertEquals(Arrays.asList("init", "screenSizeChanged " + dim.width + " " + dim.height, setSize,
				"doIterationFunction", "doIterationFunction", "screenStackAdd 0", "screenStackEnterScreenView 0"),
				ShadowElipsPort.calls.subList(0, 7));

		ShadowElipsPort.calls.clear();
		// Pause exits the screen view and stop removes the screen from the engine's stack, in that
		// order.
		controller.pause().stop();
		assertEquals(Arrays.asList("screenStackExitScreenView 0", "screenStackRemove 0"), ShadowElipsPort.calls);

		// Drawing clears the dirty flag, so the check after restart proves the child is
		// invalidated when the screen returns.
		activity.child.draw(new Canvas(Bitmap.createBitmap(dim.width, dim.height, Bitmap.Config.ARGB_8888)));
		assertFalse(activity.child.isDirty());
		ShadowElipsPort.calls.clear();
		controller.restart().start().resume();
		// On restart, screen 0 is added again and resized before entering, with no second init and
		// no iterations.
		assertEquals(Arrays.asList("screenStackAdd 0", setSize, "screenStackEnterScreenView 0"), ShadowElipsPort.calls);
		assertTrue(activity.child.isDirty());
	}

	@Test
	public void optionsMenuShowsTheEngineItemsAndCallsTheChosenOne() throws IOException {
		ShadowElipsPort.screenStack = true;
		// In screen-stack mode the engine supplies the menu labels and icons; icons are file names
		// inside workingDir.
		ShadowElipsPort.menuLabels = new String[] {"Map", "Spots"};
		ShadowElipsPort.menuIcons = new String[] {"map.png", "spots.png"};
		start();
		new File(ElipsPort.workingDir).mkdirs();
		for(String icon : ShadowElipsPort.menuIcons) {
			// The icon files must exist in workingDir before the menu is built; at 8 by 8 pixels
			// the icon width can be checked.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(ElipsPort.workingDir + icon));
		}
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		assertEquals("Map", menu.getItem(0).getTitle());
		// An item's id is its array index, so Spots gets id 1. That id is passed on with screen
		// index 0 when the item is chosen.
		assertEquals(1, menu.getItem(1).getItemId());
		assertEquals("Spots", menu.getItem(1).getTitle());
		assertEquals(8, menu.getItem(1).getIcon().getIntrinsicWidth());
		ShadowElipsPort.calls.clear();
		assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
		assertEquals(Arrays.asList("screenStackCallMenuItem 0 1"), ShadowElipsPort.calls);
	}

	@Test
	public void lowMemoryReachesTheEngine() {
		start();
		ShadowElipsPort.calls.clear();
		activity.onLowMemory();
		assertEquals(Arrays.asList("memoryFull"), ShadowElipsPort.calls);
	}

	@Test
	public void videoViewerEndTellsTheEngine() {
		start();
		ShadowElipsPort.calls.clear();
		// The path need not exist; only the intent's data URI is checked.
		ElipsPort.getInstance().playVideo("/sdcard/catch.mp4");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(12, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/catch.mp4")), started.intent.getData());
		// Any result for request code 12 leads to playVideoEnded.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("playVideoEnded"), ShadowElipsPort.calls);
	}

	@Test
	public void imagesFromCameraOrPickerAreStored() throws IOException {
		start();
		File stored = new File(ElipsPort.appDir, "spot.jpg");
		ShadowElipsPort.calls.clear();
		// In the camera flow the temporary file is copied to the stored path and deleted, and done
		// is reported.
		ElipsPort.getInstance().storeImage(stored.getPath(), true);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(52, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File tmp = new File(Environment.getExternalStorageDirectory(), "elipstmp");
		assertEquals(Uri.fromFile(tmp), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		tmp.getParentFile().mkdirs();
		// Writes the file the camera app would have left behind.
		Files.write(tmp.toPath(), IMAGE);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertArrayEquals(IMAGE, Files.readAllBytes(stored.toPath()));
		assertFalse(tmp.exists());
		// A cancelled result, and an OK result once the temporary file is gone, both report
		// aborted.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("storeImageDoneCallback", "storeImageAbortedCallback", "storeImageAbortedCallback"), ShadowElipsPort.calls);

		stored.delete();
		ShadowElipsPort.calls.clear();
		ElipsPort.getInstance().storeImage(stored.getPath(), false);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(53, picker.requestCode);
		File picked = new File(ElipsPort.appDir, "picked.jpg");
		Files.write(picked.toPath(), IMAGE);
		// In the picker flow, the result's data URI names the picked file, and its bytes are
		// copied to the stored path.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertArrayEquals(IMAGE, Files.readAllBytes(stored.toPath()));
		// If the picked URI names a file that does not exist, aborted is reported instead of done.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(ElipsPort.appDir, "gone.jpg"))));
		assertEquals(Arrays.asList("storeImageDoneCallback", "storeImageAbortedCallback"), ShadowElipsPort.calls);
	}
}
