/*
 * A plain ListView; its rows and section headers come from an ElipsListAdapter set on it.
 */
package com.misatec;

import android.content.Context;
import android.widget.ListView;

/**
 * List view of the engine, fed by an ElipsListAdapter.
 */
public class ElipsList extends ListView {
	public ElipsList(Context context) {
		super(context);
	}
}
