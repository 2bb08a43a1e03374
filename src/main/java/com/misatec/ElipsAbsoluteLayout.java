/*
 * An AbsoluteLayout with the three standard view constructors, so it can be built in code or
 * inflated from XML with or without a default style.
 */
package com.misatec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * Places its children at the engine's absolute positions.
 */
public class ElipsAbsoluteLayout extends AbsoluteLayout {
	public ElipsAbsoluteLayout(Context context) {
		super(context);
	}

	public ElipsAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElipsAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
