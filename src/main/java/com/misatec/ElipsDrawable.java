/*
 * Renders one engine widget as a view background. sizeChanged must run before draw, since width
 * and height start at 0. draw fetches the shared bitmap, has the engine paint flexWidget into it,
 * and copies it to the canvas origin.
 */
package com.misatec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Background of an ElipsLayout: the engine paints its widget into the shared 32-bit bitmap, which
 * is then drawn onto the canvas.
 */
public class ElipsDrawable extends Drawable {
	public int flexWidget;
	public int width;
	public int height;

	public ElipsDrawable(int flexWidget) {
		this.flexWidget = flexWidget;
	}

	public void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = ElipsBitmapManager.getBitmap(true, width, height);
		ElipsPort.getInstance().drawWidget(flexWidget, bitmap, width, height);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Alpha and color filters are ignored, so the drawable always reports itself opaque.
		return PixelFormat.OPAQUE;
	}
}
