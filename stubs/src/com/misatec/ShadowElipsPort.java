/*
 * Records every native call in the shared static calls list, which reset() clears along with the
 * menu, row and screen-stack settings. init copies screenStack into ElipsScreenStackManager.
 * screenStackGetMenu publishes menuLabels and menuIcons through ElipsPort's static arrays.
 * drawWidget paints the whole width-by-height area in COLOR so tests can check pixels.
 */
package com.misatec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine, which can't be had here: each native call of ElipsPort is logged
 * in calls as its name and int arguments; init, the menu, the row properties and the drawing are
 * served from the public fields below.
 */
@Implements(ElipsPort.class)
public class ShadowElipsPort {
	public static final List<String> calls = new ArrayList<String>();
	public static boolean screenStack;
	public static String[] menuLabels;
	public static String[] menuIcons;
	public static ElipsListProperties rowProperties = new ElipsListProperties();
	public static final int COLOR = 0xFF2E7D32;

	static void log(String name, int... args) {
		StringBuilder line = new StringBuilder(name);
		for(int arg : args) line.append(' ').append(arg);
		calls.add(line.toString());
	}

	public static void reset() {
		calls.clear();
		screenStack = false;
		menuLabels = null;
		menuIcons = null;
		rowProperties = new ElipsListProperties();
	}

	@Implementation
	protected int init(String appDir) {
		log("init");
		ElipsScreenStackManager.isScreenStack = screenStack;
		return 1;
	}

	@Implementation
	protected void drawWidget(int flexWidget, Bitmap bitmap, int width, int height) {
		log("drawWidget", flexWidget, width, height);
		Paint paint = new Paint();
		paint.setColor(COLOR);
		new Canvas(bitmap).drawRect(0, 0, width, height, paint);
	}

	@Implementation
	protected void dispatchKeyEvent(int action, int keyCode, int unicode) {
		log("dispatchKeyEvent", action, keyCode, unicode);
	}

	@Implementation
	protected static void screenSizeChanged(int width, int height) {
		log("screenSizeChanged", width, height);
	}

	@Implementation
	protected void doIterationFunction() {
		log("doIterationFunction");
	}

	@Implementation
	protected void memoryFull() {
		log("memoryFull");
	}

	@Implementation
	protected void screenStackAdd(int index) {
		log("screenStackAdd", index);
	}

	@Implementation
	protected void screenStackRemove(int index) {
		log("screenStackRemove", index);
	}

	@Implementation
	protected void screenStackEnterScreenView(int index) {
		log("screenStackEnterScreenView", index);
	}

	@Implementation
	protected void screenStackExitScreenView(int index) {
		log("screenStackExitScreenView", index);
	}

	@Implementation
	protected void screenStackSetSize(int index, int width, int height) {
		log("screenStackSetSize", index, width, height);
	}

	@Implementation
	protected void screenStackGetMenu(int index) {
		log("screenStackGetMenu", index);
		ElipsPort.screenStackMenuLabelArray = menuLabels;
		ElipsPort.screenStackMenuIconArray = menuIcons;
	}

	@Implementation
	protected void screenStackCallMenuItem(int index, int itemId) {
		log("screenStackCallMenuItem", index, itemId);
	}

	@Implementation
	protected void playVideoEnded() {
		log("playVideoEnded");
	}

	@Implementation
	protected void storeImageDoneCallback() {
		log("storeImageDoneCallback");
	}

	@Implementation
	protected void storeImageAbortedCallback() {
		log("storeImageAbortedCallback");
	}

	@Implementation
	protected void handleFocus(int data) {
		log("handleFocus", data);
	}

	@Implementation
	protected void handleTouchScreenEvent(int userData, int action, int x, int y) {
		log("handleTouchScreenEvent", userData, action, x, y);
	}

	@Implementation
	protected void listGetProperties(int userData, int section, int row, ElipsListProperties properties) {
		log("listGetProperties", userData, section, row);
		properties.editingStyle = rowProperties.editingStyle;
		properties.editingAccessoryType = rowProperties.editingAccessoryType;
		properties.accessoryType = rowProperties.accessoryType;
		properties.canReorder = rowProperties.canReorder;
		properties.isEditable = rowProperties.isEditable;
		properties.shouldIndentWhileEditing = rowProperties.shouldIndentWhileEditing;
	}

	@Implementation
	protected void listItemInserted(int userData, int section, int row) {
		log("listItemInserted", userData, section, row);
	}

	@Implementation
	protected void listItemDeleted(int userData, int section, int row) {
		log("listItemDeleted", userData, section, row);
	}

	@Implementation
	protected void listAccessoryButtonTap(int userData, int section, int row) {
		log("listAccessoryButtonTap", userData, section, row);
	}

	@Implementation
	protected void listItemMoved(int userData, int fromSection, int fromRow, int toSection, int toRow) {
		log("listItemMoved", userData, fromSection, fromRow, toSection, toRow);
	}

	@Implementation
	protected void listSetItemSize(int userData, int viewData, int width, int height) {
		log("listSetItemSize", userData, viewData, width, height);
	}

	@Implementation
	protected void listItemSelected(int userData, int section, int row) {
		log("listItemSelected", userData, section, row);
	}
}
