/*
 * Holds static state shared by the activities and ElipsPort: the mode flag, the screen in front,
 * and the list whose indexes go with every screenStack call.
 */
package com.misatec;

import java.util.ArrayList;
import java.util.List;

/**
 * In screen-stack mode, chosen by the engine at start, each screen is an ElipsBaseActivity known
 * by its index in activityList.
 */
public class ElipsScreenStackManager {
	public static boolean isScreenStack = false;
	public static ElipsBaseActivity currentActivity;
	public static List<ElipsBaseActivity> activityList = new ArrayList<ElipsBaseActivity>();
}
