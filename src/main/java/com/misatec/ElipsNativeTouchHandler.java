/*
 * Views routing touches through manageTouchEvent provide the user data, keep the last-out flag and
 * offer default handling through callSuperTouch.
 */
package com.misatec;

import android.view.MotionEvent;

/**
 * A view whose touches are routed through ElipsPort.manageTouchEvent.
 */
public interface ElipsNativeTouchHandler {
	public void registerTouchScreen(int userData);
	public boolean callSuperTouch(MotionEvent event);
	public int getTouchScreenUserData();
	public void setIsLastPositionOut(boolean val);
}
