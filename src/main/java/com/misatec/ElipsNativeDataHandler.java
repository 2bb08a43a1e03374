/*
 * Holds one int the engine ties to the view, read back on later calls.
 */
package com.misatec;

/**
 * A view that keeps the engine's data for it.
 */
public interface ElipsNativeDataHandler {
	public int getElipsNativeData();
	public void setElipsNativeData(int data);
}
