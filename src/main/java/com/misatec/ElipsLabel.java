/*
 * Text label whose font family, style and size are recorded through dirty flags and applied
 * together by applyStyles. applyFont first looks up a registered font file in the static fontMap,
 * keyed by family plus a style suffix, falling back to other styles of that family and finally to
 * a system typeface. applyFontSize sets a numeric pixel size or, for "auto", scales the current
 * size so the measured text fits the desired width. Text measurements are cached, with -1 meaning
 * stale, and resetTextSize invalidates them whenever font or size changes.
 */
package com.misatec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ElipsLabel extends TextView implements ElipsNativeDataHandler, ElipsNativeTouchHandler {

	/**
	 * Maps a family or font name plus style suffix to a font path that applyEmbedFont resolves
	 * under the app's elips_fs directory.
	 */
	protected static Map<String, String> fontMap = new HashMap<String, String>();
	protected static Map<String, String> fontMapByName = new HashMap<String, String>();
	
	private static final Canvas sTextResizeCanvas = new Canvas();

	
	private float mSpacingMult = 1.0f;
	private float mSpacingAdd = 0.0f;

	protected int _elipsNativeData;
	protected String _fontFamily = "";
	protected String _fontSize = "";
	protected boolean _bold;
	protected boolean _italic;
	protected boolean _isFontDirty;
	protected boolean _isFontSizeDirty;

	protected boolean _systemFont;
	protected boolean _isSingleLine;
	protected UnderlineSpan underliner;

	public int touchScreenUserData;

	private boolean isLastPositionOut = false;

	/**
	 * -1 marks a cached measurement as stale; getTextWidth and getTextHeight measure again on
	 * demand.
	 */
	protected int _textWidth = -1;
	protected int _textHeight = -1;
	/**
	 * 0 means no desired width yet; the first non-empty measurement fills it with text width plus
	 * horizontal padding.
	 */
	protected int _desiredWidth = 0;
	
	protected boolean _embeddedFontIsDegraded = false;

	public ElipsLabel(Context context, boolean isSingleLine) {
		super(context);
		// The fields start empty, so family and size differ here and are marked dirty; the first
		// applyStyles call applies them.
		setFontFamily("default");
		setFontSize("10");
		setBold(false);
		setItalic(false);
		setSystemFont(true);

		_isSingleLine = isSingleLine;
		if (isSingleLine) {
			setSingleLine();
		}
	}

	public static void registerFont(String familyName, String fontName, String
			fontFilePath, boolean isBold, boolean isItalic) {
		System.out.println("Registering font: " + familyName + " ; " + fontName + " ; "
					+ fontFilePath + " ; " + isBold + ":" + isItalic);

		String suffix = getFontSuffix(isBold, isItalic);

		// Both the family name and the font name get an entry, so either can later select the same
		// file; null names are skipped.
		if (familyName != null) {
			fontMap.put(familyName + suffix, fontFilePath);
		}
		if (fontName != null) {
			fontMap.put(fontName + suffix, fontFilePath);
		}
	}

	/**
	 * Example: bold and not italic gives "-bn", so family "Serif" is looked up as "Serif-bn".
	 */
	protected static String getFontSuffix(boolean isBold, boolean isItalic) {
		String suffix;
		if (isBold) {
			if (isItalic)
				suffix = "-bi";
			else
				suffix = "-bn";
		} else {
			if (isItalic)
				suffix = "-ni";
			else
				suffix = "-nn";
		}
		return suffix;
	}

	public void applyStyles() {
		// Both are called as separate statements so neither is skipped by short-circuiting; a
		// change in either invalidates the cached text size.
		boolean fontChanged = applyFont();
		boolean sizeChanged = applyFontSize();
		if (fontChanged || sizeChanged) {
			resetTextSize();
		}
	}

	protected String getFontFilePath(boolean bold, boolean italic) {
		String key = getFontFamily() + getFontSuffix(bold, italic);
		return fontMap.get(key);
	}

	protected boolean applyFont() {
		boolean changed = false;
		if (_isFontDirty) {
			_isFontDirty = false;
			changed = true;

			// here we should manage the embed font
			Typeface tf = applyEmbedFont();
			if(tf == null) {
				if(this.isBold()) {
					if(this.isItalic()) tf = Typeface.create(_fontFamily, Typeface.BOLD_ITALIC);
					else tf = Typeface.create(_fontFamily, Typeface.BOLD);
				} else {
					if(this.isItalic()) tf = Typeface.create(_fontFamily, Typeface.ITALIC);
					else tf = Typeface.create(_fontFamily, Typeface.NORMAL);
				}
				this.setTypeface(tf);
				this.setSystemFont(true);
			} else {
				this.setTypeface(tf);
				this.setSystemFont(false);
			}

			// For system fonts the style is requested again on top of the current typeface, or on
			// DEFAULT when none is set, so bold and italic are passed explicitly to setTypeface.
			if (_systemFont) {
				Typeface currentFace = getTypeface();
				if (currentFace == null) {
					int style;
					if (isItalic()) {
						if (!isBold()) {
							style = Typeface.ITALIC;
						} else {
							style = Typeface.BOLD_ITALIC;
						}
					} else {
						if (!isBold()) {
							style = Typeface.NORMAL;
						} else {
							style = Typeface.BOLD;
						}
					}
					Typeface currentFont = Typeface.create(Typeface.DEFAULT, style);
					setTypeface(currentFont);
				} else {
					int style;
					if (isItalic()) {
						if (!isBold()) {
							style = Typeface.ITALIC;
						} else {
							style = Typeface.BOLD_ITALIC;
						}
					} else {
						if (!isBold()) {
							style = Typeface.NORMAL;
						} else {
							style = Typeface.BOLD;
						}
					}
					currentFace = Typeface.create(currentFace, style);
					setTypeface(currentFace, style);
				}
			} else {
				// Other font cancel Attributes of existing font
				Typeface currentFace = Typeface.create(getTypeface(), Typeface.NORMAL);
				setTypeface(currentFace, Typeface.NORMAL);
			}
		}
		return changed;
	}

	protected Typeface applyEmbedFont() {
		// Exact style first; bold-italic falls back to bold, then italic, then regular, while
		// other styles fall back to regular only, and any fallback marks the result degraded.
		String path = getFontFilePath(isBold(), isItalic());
		if(path != null) {
			_embeddedFontIsDegraded = false;
		} else {
			if (isBold() && isItalic()) {
				path = getFontFilePath(true, false);
				if (path == null) {
					path = getFontFilePath(false, true);
				}
				if (path == null) {
					path = getFontFilePath(false, false);
				}
			} else {
				// regular = default
				path = getFontFilePath(false, false);
			}
			_embeddedFontIsDegraded = true;
		}

		if(path != null) {
			if(_embeddedFontIsDegraded) {
					// A fallback path is registered under the requested style key, so the next
					// lookup finds it directly and is not marked degraded; e.g. missing "Serif-bi"
					// with "Serif-bn" present stores that path as "Serif-bi".
					registerFont(null, getFontFamily(), path, isBold(), isItalic());
			}

			String filePath = ElipsPort.appDir + "/elips_fs" + path;
			File file = new File(filePath);
			// A registered path whose file is missing yields null, which makes applyFont fall back
			// to a system typeface.
			if (!file.exists()) {
				return null;
			}

			return Typeface.createFromFile(filePath);
		}
		return null;
	}

	public void setFontFamily(String fontFamily) {
		if (!_fontFamily.equals(fontFamily)) {
			_fontFamily = fontFamily;
			_isFontDirty = true;
		}
	}

	public String getFontFamily() {
		return _fontFamily;
	}

	public void setBold(boolean bold) {
		if (bold != _bold) {
			_bold = bold;
			_isFontDirty = true;
		}
	}

	public void setItalic(boolean italic) {
		if (italic != _italic) {
			_italic = italic;
			_isFontDirty = true;
		}
	}

	private void setSystemFont(boolean systemFont) {
		_systemFont = systemFont;
	}

	public boolean isBold() {
		return _bold;
	}

	public boolean isItalic() {
		return _italic;
	}

	public boolean isSystemFont() {
		return _systemFont;
	}

	public void setFontSize(String fontSize) {
		if (!_fontSize.equals(fontSize)) {
			_isFontSizeDirty = true;
			_fontSize = fontSize;
		}
	}

	public String getFontSize() {
		return _fontSize;
	}

	@Override
	public int getElipsNativeData() {
		return _elipsNativeData;
	}

	@Override
	public void setElipsNativeData(int data) {
		_elipsNativeData = data;
	}

	public void setUnderline(boolean underline) {
		// Underlining applies only to single-line labels; the span covers the whole current text,
		// and removing it needs the stored span instance.
		if (_isSingleLine) {
			if (underline) {
				underliner = new UnderlineSpan();
				SpannableString underline_text = new SpannableString(getText());
				underline_text.setSpan(underliner, 0, underline_text.length(),
									   0);
				setText(underline_text);
			} else {
				SpannableString underline_text = new SpannableString(getText());
				underline_text.removeSpan(underliner);
				setText(underline_text);
				underliner = null;
			}
		}
	}

	public boolean isUnderlined() {
		return underliner != null;
	}

	public boolean applyFontSize() {
		boolean changed = false;

		if (_isFontSizeDirty) {
			_isFontSizeDirty = false;
			float realSize;
			// Sizes are in pixels. A value that does not parse returns false with the dirty flag
			// already cleared, so it is not retried until setFontSize or setDesiredWidth marks it
			// dirty again.
			if (!getFontSize().equals("auto")) {
				try {
					realSize = Float.parseFloat(getFontSize());
				} catch (NumberFormatException e) {
					return false;
				}
			} else {
				if (_isSingleLine && getTextWidth() > 0) {
					// Example: text measured 200 px wide, a desired width of 100 and a current
					// size of 20 px give factor 2 and a new size of 10 px.
					double factor = (double) getTextWidth() / (double) _desiredWidth;
					realSize = (float) (getTextSize() / factor);
				} else {
					// Auto sizing applies only to single-line labels with text to measure.
					return false;
				}
			}
			changed = true;
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize);
		}
		return changed;
	}

	public void setDesiredWidth(int width) {
		// A new width both requests a new auto size and discards the cached measurements.
		if (_desiredWidth != width) {
			_isFontSizeDirty = true;
			_desiredWidth = width;
			resetTextSize();
		}
	}

	public int getTextWidth() {
		if (_textWidth == -1) {
			updateTextSizes();
		}
		return _textWidth;
	}

	public int getTextHeight() {
		if (_textHeight == -1) {
			updateTextSizes();
		}
		return _textHeight;
	}

	public void resetTextSize() {
		_textWidth = -1;
		_textHeight = -1;
	}

	private void updateTextSizes() {
		String txt = this.getText().toString();
		// Empty text leaves both values at -1, so every getter call measures again.
		if (txt.length() > 0) {

			int padL_R =  getTotalPaddingLeft() + getTotalPaddingRight();
			Rect bounds = new Rect(); 
			Paint paint = this.getPaint();
			paint.getTextBounds(txt, 0, txt.length(), bounds);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			// Width is the tight glyph bounds plus 2 px; height is the font's top-to-bottom line
			// span.
			_textWidth = bounds.width() + 2;
			if (_desiredWidth == 0 && _textWidth > 0) {
				_desiredWidth = _textWidth + padL_R;
			}
			_textHeight= (int)Math.ceil(metrics.bottom - metrics.top);

			// Multi-line labels instead take the height of the text wrapped at the desired width
			// minus horizontal padding, using the label's spacing multiplier and addition.
			if (!_isSingleLine && _desiredWidth > 0) {
				int realWidth = _desiredWidth - padL_R;
				StaticLayout layout = new StaticLayout(this.getText(), (TextPaint)paint, realWidth, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
				layout.draw(sTextResizeCanvas);
				_textHeight = layout.getHeight();
			}
		}
	}


	@Override
	public void registerTouchScreen(int userData) {
		touchScreenUserData = userData;	
	}

	@Override
	public boolean callSuperTouch(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public int getTouchScreenUserData() {
		return touchScreenUserData;
	}

	@Override
	public void setIsLastPositionOut(boolean val) {
		isLastPositionOut = val;
	}
	
	@Override	
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to ElipsPort.manageTouchEvent with false as the third argument;
		// callSuperTouch gives access to the stock TextView handling.
		return ElipsPort.manageTouchEvent(event, this, false, isLastPositionOut);
	}
}
