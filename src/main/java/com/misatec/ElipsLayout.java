/*
 * Absolute-position container that carries an ElipsDrawable as its background, along with
 * registered focus data and touch user data, and routes touches through
 * ElipsPort.manageTouchEvent. When a drawable is set, each size change resizes it; once the port
 * exists and the status-bar height is still -1, it also measures that height from the window's
 * visible frame, but only in the current main layout. A successful reading makes the owning
 * activity run updateScreenSize.
 */
package com.misatec;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public class ElipsLayout extends ElipsAbsoluteLayout implements ElipsFocusable, ElipsNativeDataHandler, ElipsNativeTouchHandler {
	public ElipsDrawable elipsDrawable;
	private int _elipsNativeData;
	private int focusData; 
	private boolean focusEventEnabled = true; 
	public int touchScreenUserData;
	private boolean isLastPositionOut = false;

    public ElipsLayout(Context context) {
        super(context);
    }

    public ElipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElipsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setElipsDrawable(ElipsDrawable elipsDrawable) {
        // The drawable is also the background, and onSizeChanged keeps it matched to the view's
        // size.
        this.elipsDrawable = elipsDrawable;
        this.setBackgroundDrawable(elipsDrawable);
    }

    private void computeStatusBarSize(){
    	if(ElipsPort.statusbarHeight == -1){
    		final ElipsBaseActivity baseActivity;

    		// Only the current activity's main layout in screen-stack mode, or
    		// ElipsPort.elipsSurfaceView otherwise, measures; other layouts return without
    		// touching the shared height.
    		if(ElipsScreenStackManager.isScreenStack){
    			if(ElipsScreenStackManager.currentActivity == null || this != ElipsScreenStackManager.currentActivity.mainLayout){
    				return;
    			}else{
    				baseActivity = ElipsScreenStackManager.currentActivity;
    			}
    		}else{
    			if(this != ElipsPort.elipsSurfaceView) return;
    			baseActivity = (ElipsBaseActivity)getContext();
    		}
			
    		//you have to get the size sometimes after, when the view is drawn
    		Window window = baseActivity.getWindow();
    		View decorView = window.getDecorView();
    		if (decorView != null) {
    			Rect rect = new Rect();
    			decorView.getWindowVisibleDisplayFrame(rect);

    			// A zero top means no reading yet and leaves -1 for a later size change; a
    			// non-zero value is stored, and the screen size is recomputed in a runnable posted
    			// to this view, after the current size change is handled.
    			int statusBarHeight = rect.top;
    			if (statusBarHeight != 0) {
    				ElipsPort.statusbarHeight = statusBarHeight;
    				this.post(new Runnable() {
    					@Override
    					public void run() {
    						baseActivity.updateScreenSize();	
    					}
    				});
    			}
    		}
    	}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	if(elipsDrawable != null) {
    		elipsDrawable.sizeChanged(w, h);
    		// Status-bar measurement waits until the port exists; without a drawable nothing is
    		// resized or measured.
    		if(ElipsPort.getInstance() != null) {
    			computeStatusBarSize();
    		}
    	} else {
    		System.out.println("onSizeChanged with NULL drawable " + this + " " + w + ", " + h);
    	}
    	super.onSizeChanged(w, h, oldw, oldh);
    }

    public void registerTouchScreen(int userData) {
        touchScreenUserData = userData;
    }

    public void handleFlexTouchScreenEvent(int event_type) {
    }

    public boolean callSuperTouch(MotionEvent event) {
    	return super.onTouchEvent(event);
    }

    public int getTouchScreenUserData() {
        return touchScreenUserData;
    }
    
    public void setIsLastPositionOut(boolean val) {
    	isLastPositionOut = val;
    }

    public boolean onTouchEvent(MotionEvent event) {
    	return ElipsPort.manageTouchEvent(event, this, false, isLastPositionOut);
    }
    
    public void registerFocus(int data) {
    	focusData = data;
    }
    
    public void enableFocusEvent(boolean enable) {
    	focusEventEnabled = enable;
    }
    
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) { 
    	// Focus reaches the port only on gain, while enabled, and after non-zero data has been
    	// registered.
    	if(gainFocus && focusEventEnabled && focusData != 0) ElipsPort.getInstance().handleFocus(focusData);
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
    
    public int getElipsNativeData() {
    	return _elipsNativeData;
    }
    
    public void setElipsNativeData(int data) {
    	_elipsNativeData = data;
    }
}
