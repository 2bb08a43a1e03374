/*
 * Serves list sections, titles, rows and heights from static arrays that tests fill in. It hands
 * out row labels under increasing ids, and reset() clears everything between tests.
 */
package com.misatec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native engine's list data: sections, rows, heights and row views come from the
 * public fields below; each call is also logged in ShadowElipsPort.calls.
 */
@Implements(ElipsListAdapter.class)
public class ShadowElipsListAdapter extends ShadowBaseAdapter {
	public static int dataType;
	public static boolean hasSection;
	public static String[] titles;
	public static String[][] rows;
	public static int[][] heights;

	private static final Map<Integer, ElipsLabel> views = new HashMap<Integer, ElipsLabel>();
	private static int lastView;

	@RealObject
	private ElipsListAdapter adapter;

	public static void reset() {
		dataType = 0;
		hasSection = false;
		titles = null;
		rows = null;
		heights = null;
		views.clear();
		lastView = 0;
	}

	@Implementation
	protected int nativeGetDataType(int userData) {
		ShadowElipsPort.log("nativeGetDataType", userData);
		return dataType;
	}

	@Implementation
	protected int nativeGetNumberOfSections(int userData) {
		ShadowElipsPort.log("nativeGetNumberOfSections", userData);
		return rows.length;
	}

	@Implementation
	protected void nativeGetNumberOfRows(int userData, int sectionNumber, int[] rowCounts) {
		ShadowElipsPort.log("nativeGetNumberOfRows", userData, sectionNumber);
		for(int i = 0; i < sectionNumber; i++) rowCounts[i] = rows[i].length;
	}

	@Implementation
	protected int nativeHasSection(int userData) {
		ShadowElipsPort.log("nativeHasSection", userData);
		return hasSection ? 1 : 0;
	}

	@Implementation
	protected String nativeTitleForSection(int userData, int sectionIndex) {
		ShadowElipsPort.log("nativeTitleForSection", userData, sectionIndex);
		return titles[sectionIndex];
	}

	@Implementation
	protected int nativeGetView(int userData, int section, int row) {
		ShadowElipsPort.log("nativeGetView", userData, section, row);
		ElipsLabel label = new ElipsLabel(ElipsPort.listParentView.getContext(), true);
		label.setText(rows[section][row]);
		ElipsPort.listParentView.addView(label);
		adapter.notifyListItemAdded(ElipsPort.listParentView);
		views.put(++lastView, label);
		return lastView;
	}

	@Implementation
	protected int nativeUpdateView(int userData, int section, int row, int viewData) {
		ShadowElipsPort.log("nativeUpdateView", userData, section, row, viewData);
		views.get(viewData).setText(rows[section][row]);
		return viewData;
	}

	@Implementation
	protected int nativeGetRowHeight(int userData, int section, int row) {
		ShadowElipsPort.log("nativeGetRowHeight", userData, section, row);
		return heights[section][row];
	}

	@Implementation
	protected void nativeReleaseView(int wData, int aViewData) {
		ShadowElipsPort.log("nativeReleaseView", wData, aViewData);
		views.remove(aViewData);
	}
}
