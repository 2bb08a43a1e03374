/*
 * Checks ElipsLabel's font lookup, size rules and text measures using real font files. Fonts are
 * registered by family and style flags, with paths relative to the engine file system, and
 * applyStyles resolves them on the label. Widths are compared by measuring the same string with a
 * copy of the label's paint.
 */
package com.misatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class ElipsLabelTest extends ElipsTestCase {
	/**
	 * Font files copied from the host machine, which must have them installed for the test to run.
	 */
	private static final String FONTS = "/usr/share/fonts/truetype/dejavu/";

	/**
	 * Copies the label's paint so the label is left untouched, then measures with the given
	 * typeface for comparison.
	 */
	private static float widthIn(Typeface typeface, ElipsLabel label) {
		Paint paint = new Paint(label.getPaint());
		paint.setTypeface(typeface);
		return paint.measureText("Fish point");
	}

	@Test
	public void embeddedFontsFallBackByStyleAndSystemFontsServeTheRest() throws IOException {
		start();
		File fs = new File(ElipsPort.appDir, "elips_fs");
		fs.mkdirs();
		File bold = new File(fs, "SansBold.ttf");
		Files.copy(new File(FONTS + "DejaVuSans.ttf").toPath(), new File(fs, "Sans.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(FONTS + "DejaVuSans-Bold.ttf").toPath(), bold.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The path is relative to elips_fs under appDir; the two flags mark bold and italic.
		ElipsLabel.registerFont("Sans", null, "/Sans.ttf", false, false);
		ElipsLabel.registerFont("Sans", null, "/SansBold.ttf", true, false);
		// Registered but never copied, to show that a missing file falls back to a system font.
		ElipsLabel.registerFont("Gone", null, "/Gone.ttf", false, false);

		ElipsLabel label = new ElipsLabel(activity, true);
		label.setText("Fish point");
		label.setFontFamily("Sans");
		label.setBold(true);
		label.applyStyles();
		assertFalse(label.isSystemFont());
		float boldWidth = widthIn(Typeface.createFromFile(bold), label);
		assertEquals(boldWidth, label.getPaint().measureText("Fish point"), 0.01f);
		// Regular and bold widths differ, so the equality above proves the bold file was chosen.
		assertTrue(boldWidth != widthIn(Typeface.createFromFile(new File(fs, "Sans.ttf")), label));

		label.setItalic(true);
		label.applyStyles();
		assertFalse(label.isSystemFont());
		// With no bold-italic file registered, the Sans-bi key maps to the bold file, so italic is
		// dropped before falling back.
		assertEquals("/SansBold.ttf", ElipsLabel.fontMap.get("Sans-bi"));
		assertEquals(boldWidth, label.getPaint().measureText("Fish point"), 0.01f);

		label.setFontFamily("NoSuchFamily");
		label.applyStyles();
		assertTrue(label.isSystemFont());
		label.setFontFamily("Gone");
		label.applyStyles();
		// An unknown family and a registered family whose file is missing both end in a system
		// font.
		assertTrue(label.isSystemFont());
	}

	@Test
	public void sizeIsPixelsOrAutoAgainstTheDesiredWidth() {
		start();
		ElipsLabel label = new ElipsLabel(activity, true);
		label.setText("Fish point");
		label.setFontSize("24");
		label.applyStyles();
		assertEquals(24f, label.getTextSize(), 0f);

		label.setFontSize("20");
		label.applyStyles();
		int measured = label.getTextWidth();
		label.setDesiredWidth(measured / 2);
		label.setFontSize("auto");
		label.applyStyles();
		// auto scales the size by desired width over measured width: at size 20, with 300 measured
		// and 150 desired, the size becomes 10.
		assertEquals(20f * (measured / 2) / measured, label.getTextSize(), 0.01f);

		label.setFontSize("big");
		// A value that is neither a number nor auto is rejected, and the last size stays.
		assertFalse(label.applyFontSize());
		assertEquals(20f * (measured / 2) / measured, label.getTextSize(), 0.01f);

		ElipsLabel empty = new ElipsLabel(activity, true);
		float size = empty.getTextSize();
		empty.setFontSize("auto");
		empty.applyStyles();
		// With no text there is no width to scale by, so auto leaves the size unchanged.
		assertEquals(size, empty.getTextSize(), 0f);
	}

	@Test
	public void underlineAndTextMeasuresFollowTheLineMode() {
		start();
		ElipsLabel single = new ElipsLabel(activity, true);
		single.setText("Fish point");
		single.setUnderline(true);
		assertTrue(single.isUnderlined());
		// Underlining a single-line label wraps the whole text in one span.
		assertEquals(1, ((Spanned)single.getText()).getSpans(0, 10, UnderlineSpan.class).length);
		single.setUnderline(false);
		assertFalse(single.isUnderlined());
		assertTrue(single.getTextWidth() > 0);
		assertTrue(single.getTextHeight() > 0);

		ElipsLabel multi = new ElipsLabel(activity, false);
		multi.setText("Fish point spots near the river bank");
		multi.setUnderline(true);
		// A multi-line label ignores the underline request.
		assertFalse(multi.isUnderlined());
		multi.setDesiredWidth(2000);
		int oneLine = multi.getTextHeight();
		multi.setDesiredWidth(60);
		// A narrower desired width wraps the text onto more lines, so the height grows.
		assertTrue(multi.getTextHeight() > oneLine);
	}
}
