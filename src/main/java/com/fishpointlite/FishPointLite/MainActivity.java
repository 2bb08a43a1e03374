/*
 * Starts the native engine and puts its root widget on screen. onCreate inflates the main layout
 * and has ElipsPort start the engine. It then attaches the root widget in one of two ways: to a
 * new child layout registered in the screen stack, or straight onto the main layout. Last, it
 * publishes the main layout as the engine surface and reports the screen size.
 */
package com.fishpointlite.FishPointLite;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.misatec.ElipsBaseActivity;
import com.misatec.ElipsDrawable;
import com.misatec.ElipsLayout;
import com.misatec.ElipsPort;
import com.misatec.ElipsScreenStackManager;

/**
 * The start: opens the main layout and starts the engine on it.
 */
public class MainActivity extends ElipsBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mainLayout = findViewById(R.id.elipsContentView);
		ElipsPort port = new ElipsPort(this);
		// The engine picks screen-stack mode during init, so the branch below must come after this
		// call.
		int rootWidget = port.init(ElipsPort.appDir);
		if(ElipsScreenStackManager.isScreenStack) {
			child = new ElipsLayout(this);
			child.setElipsDrawable(new ElipsDrawable(rootWidget));
			mainLayout.addView(child, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
			// The index is taken before the add, so it is this screen's position in activityList;
			// the first screen gets 0, which the tests see as screenStackAdd 0.
			index = ElipsScreenStackManager.activityList.size();
			ElipsScreenStackManager.activityList.add(this);
			isJustCreated = true;
		} else {
			mainLayout.setElipsDrawable(new ElipsDrawable(rootWidget));
		}
		ElipsPort.elipsSurfaceView = mainLayout;
		updateScreenSize();
	}
}
