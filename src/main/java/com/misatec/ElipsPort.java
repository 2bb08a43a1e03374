/*
 * The Java side of the bridge to the native engine. The constructor fixes the app and working
 * directories and stores the instance that static code reaches through getInstance, so it must run
 * before any callback; init then starts the engine. The native methods carry keys, sizes,
 * screen-stack lifecycle, list edits and touches to the engine. The public Java methods are called
 * from the engine to invalidate views, select list rows, play videos and pick images; the last two
 * finish in the current activity's result handler.
 */
package com.misatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

/**
 * Bridge to the native engine: its calls are the native methods below, and the engine calls back
 * the Java methods. One instance, made at start.
 */
public class ElipsPort {
	/**
	 * Each constructor call overwrites this, so getInstance returns the last ElipsPort made.
	 */
	private static ElipsPort instance;

	/** -1 until measured. */
	public static int statusbarHeight = -1;
	public static boolean isFullScreen = false;
	public static String appDir;
	public static String workingDir;
	public static String[] screenStackMenuLabelArray;
	public static String[] screenStackMenuIconArray;
	/**
	 * Set in MainActivity.onCreate; outside screen-stack mode, its Context is the activity that
	 * starts the video and image intents.
	 */
	public static ElipsLayout elipsSurfaceView;
	public static boolean isListItemForSize = false;
	public static boolean discardListSetDataProvider = false;
	public static ElipsListItemLayout listParentView;

	public String storeImagePath;

	static {
		// Runs once when the class is first used, before any native method can be reached; if the
		// library cannot be loaded, class loading fails.
		System.loadLibrary("elips");
	}

	public ElipsPort(Context context) {
		appDir = context.getFilesDir().getAbsolutePath();
		// Ends with a slash, so callers append bare file names, as the menu test does with
		// workingDir plus an icon name.
		workingDir = appDir + "/elips_fs/";
		instance = this;
	}

	public static ElipsPort getInstance() {
		return instance;
	}

	/**
	 * Starts the engine and returns its root widget.
	 */
	public native int init(String appDir);
	public native void drawWidget(int flexWidget, Bitmap bitmap, int width, int height);
	public native void dispatchKeyEvent(int action, int keyCode, int unicode);
	public static native void screenSizeChanged(int width, int height);
	public native void doIterationFunction();
	public native void memoryFull();

	public native void screenStackAdd(int index);
	public native void screenStackRemove(int index);
	public native void screenStackEnterScreenView(int index);
	public native void screenStackExitScreenView(int index);
	public native void screenStackSetSize(int index, int width, int height);
	public native void screenStackGetMenu(int index);
	public native void screenStackCallMenuItem(int index, int itemId);

	public native void playVideoEnded();
	public native void storeImageDoneCallback();
	public native void storeImageAbortedCallback();

	public native void handleFocus(int data);
	public native void handleTouchScreenEvent(int userData, int action, int x, int y);

	public native void listGetProperties(int userData, int section, int row, ElipsListProperties properties);
	public native void listItemInserted(int userData, int section, int row);
	public native void listItemDeleted(int userData, int section, int row);
	public native void listAccessoryButtonTap(int userData, int section, int row);
	public native void listItemMoved(int userData, int fromSection, int fromRow, int toSection, int toRow);
	public native void listSetItemSize(int userData, int viewData, int width, int height);
	public native void listItemSelected(int userData, int section, int row);

	public void widgetNeedDisplay(View view, int flexWidget, int x, int y, int w, int h) {
		// invalidate takes right and bottom edges, so width and height are added to the origin;
		// for x 10 and w 30, columns 10 up to 40 are redrawn.
		view.invalidate(x, y, x + w, y + h);
	}

	/**
	 * The list leaves touch mode first, since a list in touch mode shows no selection.
	 */
	public void listSetSelectedPosition(ListView list, int position, boolean notify) {
		list.requestFocusFromTouch();
		list.setSelection(position);
		if(notify) {
			// The cast requires the list's adapter to be an ElipsListAdapter. List positions count
			// section headers, so the position becomes a section and row first: in the tests,
			// position 6 becomes section 1, row 2.
			ElipsListAdapter adapter = (ElipsListAdapter)list.getAdapter();
			ElipsListAdapter.IndexPath indexPath = adapter.new IndexPath();
			adapter.positionToIndexPath(position, indexPath);
			listItemSelected(adapter.getUserData(), indexPath.section, indexPath.row);
		}
	}

	public void playVideo(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		// The tests show that a result for request code 12 leads to playVideoEnded.
		currentActivity().startActivityForResult(intent, 12);
	}

	/**
	 * The image comes back in ElipsBaseActivity.onActivityResult, which copies it to storeImagePath.
	 */
	public void storeImage(String path, boolean fromCamera) {
		// Kept on the instance because the result arrives in a later call; a second storeImage
		// before that result replaces the path.
		storeImagePath = path;
		Intent intent;
		int requestCode;
		if(fromCamera) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed temporary file on external storage; the tests show it
			// copied to storeImagePath and then deleted.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "elipstmp")));
			requestCode = 52;
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Separate request codes, 52 for the camera and 53 for the picker, let the result
			// handler tell the two sources apart.
			requestCode = 53;
		}
		currentActivity().startActivityForResult(intent, requestCode);
	}

	private Activity currentActivity() {
		// In screen-stack mode the screen in front starts the intent; otherwise the activity
		// owning the surface view does.
		if(ElipsScreenStackManager.isScreenStack) return ElipsScreenStackManager.currentActivity;
		return (Activity)elipsSurfaceView.getContext();
	}

	/**
	 * Sends the action and view-local position to the engine when touch data is registered. A move
	 * that leaves the view is sent once as ACTION_OUTSIDE; further moves outside are not sent.
	 */
	public static boolean manageTouchEvent(MotionEvent event, ElipsNativeTouchHandler handler, boolean callSuper, boolean isLastPositionOut) {
		// handler must also be a View, or this cast throws.
		View view = (View)handler;
		int action = event.getAction();
		int userData = handler.getTouchScreenUserData();
		// A user data of 0 means the view has no touch registration: nothing goes to the engine,
		// but the row notice and the default handling below still run.
		if(userData != 0) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			// Only moves can count as out. For a view 100 wide, a move at x 100 is out, since x
			// runs 0 to 99; a DOWN or UP at that spot is still sent unchanged.
			boolean out = action == MotionEvent.ACTION_MOVE && (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight());
			if(!out) {
				getInstance().handleTouchScreenEvent(userData, action, x, y);
			} else if(!isLastPositionOut) {
				getInstance().handleTouchScreenEvent(userData, MotionEvent.ACTION_OUTSIDE, x, y);
			}
			// The stored flag becomes the next call's isLastPositionOut. A run of outside moves
			// therefore sends one ACTION_OUTSIDE, and moving back inside clears the flag.
			handler.setIsLastPositionOut(out);
		}
		// A parent row is told of every action, whether or not the view is registered.
		if(view.getParent() instanceof ElipsListItemLayout) {
			((ElipsListItemLayout)view.getParent()).listItemTouchEvent(action);
		}
		// When default handling is not wanted, the event is consumed by returning true.
		return callSuper ? handler.callSuperTouch(event) : true;
	}
}
