/*
 * Checks ElipsListAdapter against list data from ShadowElipsListAdapter. showList builds section A
 * with rows a0 and a1 and section B with b0 to b2, sets user data 7, and lays the list out 320 by
 * 400 on the engine surface. Positions then run: header A 0, a0 1, a1 2, header B 3, b0 4, b1 5,
 * b2 6. The tests map positions to index paths, watch which native row calls are made, and drive
 * the editing buttons and taps by touch.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ElipsListTest extends ElipsTestCase {
	private ElipsList list;
	private ElipsListAdapter adapter;

	private void showList() {
		start();
		ShadowElipsListAdapter.hasSection = true;
		ShadowElipsListAdapter.titles = new String[] {"A", "B"};
		ShadowElipsListAdapter.rows = new String[][] {{"a0", "a1"}, {"b0", "b1", "b2"}};
		ShadowElipsListAdapter.heights = new int[][] {{40, 40}, {40, 50, 40}};
		list = new ElipsList(activity);
		adapter = new ElipsListAdapter();
		adapter.setSectionBackgroundColor(0x336699);
		adapter.setSectionTextColor(0xFFFFFF);
		adapter.setSectionGravity(Gravity.CENTER);
		adapter.setUserData(7);
		list.setAdapter(adapter);
		ElipsPort.elipsSurfaceView.addView(list, new AbsoluteLayout.LayoutParams(320, 400, 0, 0));
		// Runs the queued layout, so the rows exist before a test reads them.
		idle();
	}

	private ElipsListItemLayout row(int position) {
		return (ElipsListItemLayout)list.getChildAt(position);
	}

	private static String text(ElipsListItemLayout row) {
		// Child 1 of a row holds its text view.
		return ((TextView)row.getChildAt(1)).getText().toString();
	}

	private static List<String> calls(String name) {
		List<String> named = new ArrayList<String>();
		for(String call : ShadowElipsPort.calls) {
			// The space after the name keeps one call name from matching another that merely
			// begins with it.
			if(call.startsWith(name + " ")) named.add(call);
		}
		return named;
	}

	@Test
	public void sectionsHeadersAndIndexPaths() {
		showList();
		// Two headers and five rows make 7 positions.
		assertEquals(7, list.getCount());
		TextView header = (TextView)list.getChildAt(3);
		assertEquals("B", header.getText().toString());
		// Colors are given without alpha and shown fully opaque: 0x336699 becomes 0xFF336699.
		assertEquals(0xFF336699, ((ColorDrawable)header.getBackground()).getColor());
		assertEquals(0xFFFFFFFF, header.getCurrentTextColor());
		assertEquals(Gravity.CENTER, header.getGravity());
		// Headers are not enabled, so they cannot be selected.
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		assertEquals("b1", text(row(5)));
		// Row heights come from the engine data: b1 is 50, and every other row is 40.
		assertEquals(50, row(5).getHeight());

		ElipsListAdapter.IndexPath path = adapter.new IndexPath();
		assertTrue(adapter.positionToIndexPath(3, path));
		assertTrue(path.isSectionHeader);
		assertEquals(1, path.section);
		// A header maps to its section with row -1; position 7 lies past the end, and the mapping
		// fails.
		assertEquals(-1, path.row);
		assertTrue(adapter.positionToIndexPath(6, path));
		assertEquals(2, path.row);
		assertFalse(adapter.positionToIndexPath(7, path));
		// The reverse mapping: section 1, row 0 is position 4, just after header B.
		assertEquals(4, adapter.getPositionForIndexPath(1, 0));

		ElipsListAdapter.IndexPath next = adapter.new IndexPath();
		path.section = 0;
		path.row = 1;
		assertTrue(adapter.getNextIndexPath(path, next));
		// After the last row of section 0 comes section 1, row 0, skipping the header.
		assertEquals(Arrays.asList(1, 0), Arrays.asList(next.section, next.row));
		path.section = 1;
		path.row = 0;
		assertTrue(adapter.getPreviousIndexPath(path, next));
		assertEquals(Arrays.asList(0, 2), Arrays.asList(next.section, next.row));
		path.row = 2;
		assertFalse(adapter.getNextIndexPath(path, next));
		// getYForIndexPath leaves out the dividers above the row: it is b2's top minus six divider
		// heights.
		assertEquals(row(6).getTop() - list.getDividerHeight() * 6, adapter.getYForIndexPath(list, 1, 2));

		// -1 selects the default header background, white.
		adapter.setSectionBackgroundColor(-1);
		adapter.notifyDataSetChanged();
		idle();
		assertEquals(Color.WHITE, ((ColorDrawable)list.getChildAt(0).getBackground()).getColor());

		ShadowElipsListAdapter.hasSection = false;
		assertTrue(adapter.setUserData(7));
		adapter.notifyDataSetChanged();
		idle();
		assertEquals(5, list.getCount());
		// Without sections the five rows run straight on, so position 2 is b0.
		assertEquals("b0", text(row(2)));

		ShadowElipsListAdapter.dataType = 1;
		ShadowElipsListAdapter.rows = new String[][] {{}};
		assertTrue(adapter.setUserData(7));
		// The first data is an empty section, and rows that arrive later are picked up when the
		// adapter is set again.
		list.setAdapter(adapter);
		ShadowElipsListAdapter.rows = new String[][] {{"c0", "c1"}};
		ShadowElipsListAdapter.heights = new int[][] {{40, 40}};
		assertTrue(adapter.setUserData(7));
		list.setAdapter(adapter);
		idle();
		assertEquals("c1", text(row(1)));
	}

	@Test
	public void rowViewsAreMadeUpdatedAndReleasedThroughTheEngine() {
		showList();
		// The engine makes each row view once, in section and row order, tagged with user data 7.
		assertEquals(Arrays.asList("nativeGetView 7 0 0", "nativeGetView 7 0 1", "nativeGetView 7 1 0", "nativeGetView 7 1 1",
				"nativeGetView 7 1 2"), calls("nativeGetView"));

		ShadowElipsPort.calls.clear();
		ShadowElipsListAdapter.rows[0][0] = "a0 changed";
		int view = row(1).userData;
		// A data change updates the existing row views through the engine instead of making new
		// ones.
		adapter.notifyDataSetChanged();
		idle();
		assertTrue(calls("nativeUpdateView").contains("nativeUpdateView 7 0 0 " + view));
		assertEquals("a0 changed", text(row(1)));
		assertTrue(calls("nativeGetView").isEmpty());

		ElipsListItemLayout replaced = row(2);
		int released = replaced.userData;
		adapter.getView(2, null, list);
		adapter.getView(2, null, list);
		// Asking twice for position 2 without a view to reuse releases the old engine view only
		// once, and clears its user data.
		assertEquals(1, Collections.frequency(ShadowElipsPort.calls, "nativeReleaseView 7 " + released));
		assertEquals(0, replaced.userData);

		// With isListItemForSize set, the adapter builds a measuring view without asking the
		// engine, sized from the row height: 50 for b1.
		ElipsPort.isListItemForSize = true;
		ShadowElipsPort.calls.clear();
		View sized = adapter.getView(5, null, list);
		assertEquals(50, sized.getLayoutParams().height);
		assertTrue(calls("nativeGetView").isEmpty());
	}

	@Test
	public void editingIconsShrinkTheContentAndTheirTapsReachTheEngine() {
		showList();
		ShadowElipsPort.rowProperties.editingStyle = 2;
		ShadowElipsPort.rowProperties.accessoryType = 1;
		ShadowElipsPort.rowProperties.editingAccessoryType = 1;
		ShadowElipsPort.rowProperties.isEditable = 1;
		ShadowElipsPort.rowProperties.canReorder = 1;
		// Every row gets the properties set above; mode 1 is the editing mode.
		adapter.setMode(1);
		adapter.notifyDataSetChanged();
		idle();
		ElipsListItemLayout b1 = row(5);
		assertEquals(View.VISIBLE, b1.editingStyleButton.getVisibility());
		assertEquals(View.VISIBLE, b1.accessoryTypeButton.getVisibility());
		assertEquals(View.VISIBLE, b1.reorderLinear.getVisibility());
		// With the editing, accessory and reorder controls shown, the 320-wide list leaves 240 for
		// the row content, against 288 with only the accessory button; the engine is told the new
		// size.
		assertTrue(ShadowElipsPort.calls.contains("listSetItemSize 7 " + b1.userData + " 240 50"));
		ShadowElipsPort.rowProperties.isEditable = 0;
		adapter.notifyDataSetChanged();
		idle();
		// A row that is not editable hides its reorder controls.
		assertEquals(View.GONE, row(5).reorderLinear.getVisibility());
		ShadowElipsPort.rowProperties.isEditable = 1;

		ShadowElipsPort.calls.clear();
		// With editingStyle 2 a tap reports a delete, and with 1 an insert, both for section 1,
		// row 1.
		touch(b1.editingStyleButton, 2, 2, MotionEvent.ACTION_UP);
		ShadowElipsPort.rowProperties.editingStyle = 1;
		touch(b1.editingStyleButton, 2, 2, MotionEvent.ACTION_UP);
		touch(b1.accessoryTypeButton, 2, 2, MotionEvent.ACTION_UP);
		// Moving b0 up lands it after a1, and moving a1 down lands it as b0; b2 cannot move down,
		// so that tap sends nothing.
		touch(row(4).reorderUpButton, 2, 2, MotionEvent.ACTION_UP);
		touch(row(2).reorderDownButton, 2, 2, MotionEvent.ACTION_UP);
		touch(row(6).reorderDownButton, 2, 2, MotionEvent.ACTION_UP);
		List<String> engine = new ArrayList<String>(ShadowElipsPort.calls);
		// Property lookups made while the taps are handled are not part of the check.
		engine.removeAll(Collections.singleton("listGetProperties 7 1 1"));
		assertEquals(Arrays.asList("listItemDeleted 7 1 1", "listItemInserted 7 1 1", "listAccessoryButtonTap 7 1 1",
				"listItemMoved 7 1 0 0 2", "listItemMoved 7 0 1 1 0"), engine);

		// Leaving editing hides the editing and reorder controls but keeps the accessory button.
		adapter.setMode(0);
		adapter.notifyDataSetChanged();
		idle();
		assertEquals(View.GONE, row(5).editingStyleButton.getVisibility());
		assertEquals(View.VISIBLE, row(5).accessoryTypeButton.getVisibility());
		assertEquals(View.GONE, row(5).reorderLinear.getVisibility());
		assertTrue(ShadowElipsPort.calls.contains("listSetItemSize 7 " + row(5).userData + " 288 50"));
	}

	@Test
	public void tapOnARowSelectsItAndTellsTheEngine() {
		showList();
		ShadowElipsPort.calls.clear();
		// Tapping the text of b2 selects position 6 and reports section 1, row 2 exactly once.
		touch(row(6).getChildAt(1), 2, 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		idle();
		assertEquals(6, list.getSelectedItemPosition());
		assertEquals(Arrays.asList("listItemSelected 7 1 2"), calls("listItemSelected"));
	}
}
