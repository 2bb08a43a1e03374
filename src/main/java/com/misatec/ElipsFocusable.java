/*
 * registerFocus keeps the value later sent with a focus gain; enableFocusEvent switches that
 * forwarding.
 */
package com.misatec;

/**
 * A view whose focus gains are forwarded to the engine with the registered data.
 */
public interface ElipsFocusable {
	public void registerFocus(int data);
	public void enableFocusEvent(boolean enable);
}
