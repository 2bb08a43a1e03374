/*
 * Bridges Android lifecycle, key, menu, configuration and activity-result callbacks to the
 * ElipsPort singleton. In screen-stack mode, onResume adds this screen's index to the port's
 * screen stack and onStop removes it again while the child layout is still attached here, keeping
 * the stack in step with what is on screen. getSize supplies the usable display area, minus a
 * cached status-bar height, to onResume and updateScreenSize. On orientation changes the shared
 * bitmaps in ElipsBitmapManager are dropped before sizes are recomputed. Image results are copied
 * to the port's storeImagePath through copyInputStream and reported as done or aborted.
 */
package com.misatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fishpointlite.FishPointLite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ElipsBaseActivity extends Activity {
	protected ElipsLayout mainLayout;
	protected ElipsLayout child;
	/**
	 * Screen-stack slot this activity passes to every screenStack call on ElipsPort.
	 */
	public int index;
	private boolean isBackPressed = false;
	/**
	 * Never set to true inside this class; onResume treats a true value as the first display after
	 * creation and clears it.
	 */
	public boolean isJustCreated = false;
	/**
	 * While true at resume, the screen is neither added nor entered in the stack; onResume always
	 * resets it to false.
	 */
	protected boolean childWasAlreadyParented = false;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A back press counts only when its initial down event (repeat count 0) was seen here;
	    // auto-repeats with no such down are consumed and not forwarded to the port.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Track the initial down event with a flag
	        if (event.getRepeatCount() == 0) {
	            isBackPressed = true;
	        } else if (!isBackPressed) {
	            return true;
	        }
	    	
	    }
        // Other keys and tracked back presses go to the port as action, key code and Unicode char;
        // returning false for MENU lets the system still open the options menu.
        if(ElipsPort.getInstance() != null) ElipsPort.getInstance().dispatchKeyEvent(event.getAction(), keyCode, event.getUnicodeChar());
		return keyCode != KeyEvent.KEYCODE_MENU;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release ends the back-press tracking.
		isBackPressed = false;
        if(ElipsPort.getInstance() != null) ElipsPort.getInstance().dispatchKeyEvent(event.getAction(), keyCode, event.getUnicodeChar());
    	return keyCode != KeyEvent.KEYCODE_MENU;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if(ElipsScreenStackManager.isScreenStack){
			// First resume after creation: the screen joins the stack only if a child exists and
			// childWasAlreadyParented is not set.
			if(isJustCreated){
				//this is a new screen
				ElipsScreenStackManager.currentActivity = this;
				if(child != null && !childWasAlreadyParented) ElipsPort.getInstance().screenStackAdd(index);
				isJustCreated = false;
			}else{
				//This screen is comming from background or from another screen, never from creation
				ElipsScreenStackManager.currentActivity = this;
				
				if(child != null){
					// Returning from background, the display size may have changed, so the
					// drawable is resized and the whole area from 0,0 to width,height is redrawn
					// after re-adding the screen.
					Dimension dim = new Dimension();
					getSize(dim);
					child.elipsDrawable.width = dim.width;
					child.elipsDrawable.height = dim.height;
					//The child js widget was added to activity and him didn't exit stack. Comming from background.
					ElipsPort.getInstance().screenStackAdd(index);
					ElipsPort.getInstance().screenStackSetSize(index, dim.width, dim.height);
					ElipsPort.getInstance().widgetNeedDisplay(child, child.elipsDrawable.flexWidget, 0, 0, dim.width, dim.height);
				}
			}
			// Entering the screen view happens for both new and returning screens, skipped only
			// when childWasAlreadyParented is set.
			if(!childWasAlreadyParented) ElipsPort.getInstance().screenStackEnterScreenView(index);
		}
		childWasAlreadyParented = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(ElipsScreenStackManager.isScreenStack){
			//If this activity has child(js thread) added to its content view it went to background and not to another Activity
			final ElipsLayout layout = findViewById(R.id.elipsContentView);
			// The screen leaves the stack only when the child is still inside this activity's
			// content view, mirroring the re-add in onResume's returning branch.
			if(child != null && child.getParent() == layout){
				//The child js widget was added to activity and him doesn't exit stack. Removing.
				ElipsPort.getInstance().screenStackExitScreenView(index);
				ElipsPort.getInstance().screenStackRemove(index);
			}
		}
	}
	
	public void updateScreenSize() {
		Dimension dim = new Dimension();
		getSize(dim);
		// The port learns the new size in all modes; the per-screen size update runs only in
		// screen-stack mode with at least one activity listed.
		ElipsPort.screenSizeChanged(dim.width, dim.height);
		//This stuff is only usefull in screen stack mode
		if(ElipsScreenStackManager.isScreenStack && !ElipsScreenStackManager.activityList.isEmpty()){
			ElipsPort.getInstance().screenStackSetSize(index, dim.width, dim.height);
			ElipsPort.getInstance().doIterationFunction();
			ElipsPort.getInstance().doIterationFunction();
		}
	}

	@Override
	public void onLowMemory() {
		if (ElipsPort.getInstance() != null) ElipsPort.getInstance().memoryFull();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 12 only signals that video playback ended; 52 and 53 copy an image to
		// storeImagePath and report done or aborted; any other code is ignored.
		switch(requestCode) { 
			case 12:
				ElipsPort.getInstance().playVideoEnded();
				break;
			case 52:
				if(resultCode == Activity.RESULT_OK) {
					// The captured image is read from a fixed temp file on external storage,
					// copied to storeImagePath, then deleted. A failed copy reports aborted.
					File tmpFile = new File(Environment.getExternalStorageDirectory(), "elipstmp");
					boolean stored = false;
					try {
						InputStream tmpStream = new FileInputStream(tmpFile);
						OutputStream outputStream = new FileOutputStream(ElipsPort.getInstance().storeImagePath);
						copyInputStream(tmpStream, outputStream);
						stored = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The temp file is deleted whether or not the copy succeeded.
					tmpFile.delete();
					if (stored)
						ElipsPort.getInstance().storeImageDoneCallback();
					else
						ElipsPort.getInstance().storeImageAbortedCallback();
				} else {
					ElipsPort.getInstance().storeImageAbortedCallback();
				}
				break;
			case 53:
				if(resultCode == Activity.RESULT_OK) {
					// A picked image arrives as a content URI in the result intent. A failed copy
					// reports aborted.
					Uri imageUri = data.getData();
					boolean stored = false;
					try {
						InputStream tmpStream = this.getContentResolver().openInputStream(imageUri);
						OutputStream outputStream = new FileOutputStream(ElipsPort.getInstance().storeImagePath);
						copyInputStream(tmpStream, outputStream);
						stored = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (stored)
						ElipsPort.getInstance().storeImageDoneCallback();
					else
						ElipsPort.getInstance().storeImageAbortedCallback();
				} else {
					ElipsPort.getInstance().storeImageAbortedCallback();
				}
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    if (ElipsPort.getInstance() != null 
	    		&& (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
	    		|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)){
	        // Cached bitmaps keep the size they were created with, so they are released here and
	        // recreated at the new dimensions by the next getBitmap call.
	        ElipsBitmapManager.clear();
	        updateScreenSize();
	    }
	    super.onConfigurationChanged(newConfig);
	}
	
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res;
		if(ElipsScreenStackManager.isScreenStack){
			// Cleared first so that labels from an earlier menu are not reused if
			// screenStackGetMenu leaves them unset.
			ElipsPort.screenStackMenuLabelArray = null;
			ElipsPort.screenStackMenuIconArray = null;
			ElipsPort.getInstance().screenStackGetMenu(index);
			
			if(ElipsPort.screenStackMenuLabelArray != null) {
				for(int i = 0; i < ElipsPort.screenStackMenuLabelArray.length; i++) {
					// Icons are read at the same index as labels, and the item id is that array
					// index, which onOptionsItemSelected hands back to the port.
					String iconPath = ElipsPort.workingDir + ElipsPort.screenStackMenuIconArray[i];
					MenuItem tmpItem = menu.add(Menu.NONE, i, Menu.NONE, ElipsPort.screenStackMenuLabelArray[i]);
					tmpItem.setIcon(new BitmapDrawable(iconPath));
				}
			}
			res = true;
		}else{
			res = super.onCreateOptionsMenu(menu);
		}
		return res; 
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids are the indexes assigned in onCreateOptionsMenu; the selection is always
		// reported as consumed.
		ElipsPort.getInstance().screenStackCallMenuItem(index, item.getItemId());
		return true;
	}
	
	/**
	 * Closes both streams, also when the copy fails.
	 */
	protected final void copyInputStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, then flushes before the streams are
		// closed.
		byte[] buffer = new byte[1024];
		int len;

		try {
			while((len = in.read(buffer)) != -1){
				out.write(buffer, 0, len);
			}

			out.flush();
		} finally {
			in.close();
			out.close();
		}
    }
	
	public class Dimension{
		public int height;
		public int width;
	}
	
	public void getSize(Dimension dim){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		// Measured only while unknown: the visible frame's top is stored only when non-zero, so a
		// reading taken before the view is drawn leaves -1 and a later call retries.
		if(ElipsPort.statusbarHeight == -1){
			Window window = getWindow();
			View decorView = window.getDecorView();
			if (decorView != null) {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
		
				int statusBarHeight = rect.top;
				if (statusBarHeight != 0) {
					ElipsPort.statusbarHeight = statusBarHeight;
				}
			}
		}
		// Example: a 480x800 display with a 38 px status bar yields 480x762, unless
		// ElipsPort.isFullScreen is set.
		if(!ElipsPort.isFullScreen && ElipsPort.statusbarHeight != -1) height-= ElipsPort.statusbarHeight;
		dim.width = width;
		dim.height = height;
	}
}
