/*
 * Editable text field that reports focus gains to ElipsPort with its registered data and routes
 * every touch through ElipsPort.manageTouchEvent, passing true as the third argument where labels
 * and layouts pass false. callSuperTouch exposes the stock EditText touch handling that
 * onTouchEvent overrides.
 */
package com.misatec;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.EditText;

public class ElipsEditText extends EditText implements ElipsFocusable, ElipsNativeDataHandler, ElipsNativeTouchHandler {
	private int _elipsNativeData;
	private int focusData;
	private boolean focusEventEnabled = true;
	public int touchScreenUserData;
	private boolean isLastPositionOut = false;
	
	public ElipsEditText(Context context) {
		super(context);
	}
	
	@Override
	public void registerFocus(int data) {
		focusData = data;
	}
	
	@Override
	public void enableFocusEvent(boolean enable) {
		focusEventEnabled = enable;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Focus is reported only on gain, while enabled, and once non-zero data is registered; the
		// default focus handling still runs afterwards.
		if(gainFocus && focusEventEnabled && focusData != 0) ElipsPort.getInstance().handleFocus(focusData);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public int getElipsNativeData() {
		return _elipsNativeData;
	}

	@Override
	public void setElipsNativeData(int data) {
		_elipsNativeData = data;
	}

	@Override
	public void registerTouchScreen(int userData) {
			touchScreenUserData = userData;	
	}

	@Override
	public boolean callSuperTouch(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public int getTouchScreenUserData() {
		return touchScreenUserData;
	}

	@Override
	public void setIsLastPositionOut(boolean val) {
		isLastPositionOut = val;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return ElipsPort.manageTouchEvent(event, this, true, isLastPositionOut);
	}
}
