/*
 * Checks startup end to end against ShadowElipsPort. The content view must become the engine
 * surface, with the root widget's drawable as its background. init must come before the first size
 * report, and drawing must put the engine's color on screen through the shared bitmap.
 */
package com.fishpointlite.FishPointLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.misatec.ElipsBitmapManager;
import com.misatec.ElipsLayout;
import com.misatec.ElipsPort;
import com.misatec.ElipsTestCase;
import com.misatec.ShadowElipsPort;

import java.util.Arrays;

import org.junit.Test;

public class MainActivityTest extends ElipsTestCase {
	@Test
	public void startShowsTheEngineRootWidget() {
		start();
		ElipsLayout main = (ElipsLayout)activity.findViewById(R.id.elipsContentView);
		assertSame(main, ElipsPort.elipsSurfaceView);
		assertSame(main.elipsDrawable, main.getBackground());
		// The root widget is the value init returned, 1 in these tests.
		assertEquals(1, main.elipsDrawable.flexWidget);
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		// Only the first two recorded calls are compared, so later lifecycle calls do not affect
		// this check.
		assertEquals(Arrays.asList("init", "screenSizeChanged " + display.widthPixels + " " + display.heightPixels),
				ShadowElipsPort.calls.subList(0, 2));

		Bitmap screen = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
		main.draw(new Canvas(screen));
		// The centre pixel proves that the painted bitmap reached the canvas, and the shared
		// bitmap still holds the painted color afterwards.
		assertEquals(ShadowElipsPort.COLOR, screen.getPixel(main.getWidth() / 2, main.getHeight() / 2));
		assertEquals(ShadowElipsPort.COLOR, ElipsBitmapManager.getBitmap(true, 1, 1).getPixel(0, 0));
		System.out.println(ShadowElipsPort.calls);
	}
}
