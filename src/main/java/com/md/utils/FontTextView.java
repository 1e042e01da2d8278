package com.md.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.shared.resources.R;

/**
 * TextView with letter spacing. It uses native spacing when available; otherwise it stores the raw
 * text and renders a spaced copy built by buildSpacedText.
 */
public class FontTextView extends TextView {

	/** Used for pre-API21 devices **/
	private CharSequence text = "";
	private int maxLines;
	/** Used for pre-API21 devices **/
	private float letterSpacing;
	private String fontName;
	private String selectedFontName;
	private static boolean forceFallback = false;
	private boolean spacingReady = false;

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			applyAttributes(context, attrs);
		}
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	public FontTextView(Context context, String fontName) {
		super(context);
		if (!isInEditMode()) {
			this.fontName = fontName;
			applyFont(fontName);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
		fontName = a.getString(R.styleable.FontTextView_ttfNameTextView);
		selectedFontName = a.getString(R.styleable.FontTextView_ttfNameTextViewSelected);
		// Attribute value is applied natively below when that works (without the attribute, the
		// native value is kept); otherwise the span fallback uses it.
		letterSpacing = a.getFloat(R.styleable.FontTextView_letterSpacing, 0);
		final float shadowRadius = a.getDimension(R.styleable.FontTextView_shadowRadius, 0);
		final float shadowDx = a.getDimension(R.styleable.FontTextView_shadowDx, 0);
		final float shadowDy = a.getDimension(R.styleable.FontTextView_shadowDy, 0);
		final int shadowColor = a.getColor(R.styleable.FontTextView_shadowColor, 0);
		// A zero shadow colour means no shadow, so any shadow layer on the paint is removed.
		if (shadowColor != 0) {
			setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		} else {
			getPaint().clearShadowLayer();
		}
		a.recycle();
		// maxLines is read separately and cached because getMaxLines() is overridden to return
		// this field; -1 when the attribute is absent.
		a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.maxLines });
		maxLines = a.getInt(0, -1);
		a.recycle();
		applyFont(fontName);
		// getLetterSpacing() and setLetterSpacing() exist only from API 21, so older devices throw
		// NoSuchMethodError, which is why Error is caught too. spacingReady is true only if the
		// native calls worked.
		try {
			letterSpacing = letterSpacing != 0 ? letterSpacing : getLetterSpacing();
			super.setLetterSpacing(letterSpacing);
			spacingReady = true;
		} catch (Exception | Error e) {
			// Native letter spacing is not available, use the span-based fallback
			spacingReady = false;
		}
		// Passes the text already set during super construction back through setText so the
		// fallback spacing is applied to it.
		if ((forceFallback || (!spacingReady && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) && letterSpacing != 0) {
			setText(getText());
		}
	}

	@Override
	public void setSelected(boolean isSelected) {
		// Without a selected font, selection never changes the font.
		if (selectedFontName != null) {
			if (isSelected) {
				applyFont(selectedFontName);
			} else {
				applyFont(fontName);
			}
		}
		super.setSelected(isSelected);
	}

	/**
	 * Returns 0 for views built with the font-name constructor until setMaxLines is called, since
	 * the field is only set from attributes or here.
	 */
	@Override
	public int getMaxLines() {
		return maxLines;
	}

	@Override
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		super.setMaxLines(maxLines);
	}

	/**
	 * Loads the named font from the app's assets; without a name the view keeps its font.
	 */
	private void applyFont(String fontName) {
		if (fontName != null) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
		}
	}

	/** Used for pre-API21 devices **/
	private void refreshText() {
		if (letterSpacing == 0) {
			super.setText(text, BufferType.NORMAL);
		} else {
			// A copy, as buildSpacedText inserts into a SpannableStringBuilder it is given.
			super.setText(buildSpacedText(new SpannableStringBuilder(text), letterSpacing), BufferType.SPANNABLE);
		}
	}

	/** Used for pre-API21 devices **/
	public static Spannable buildSpacedText(final CharSequence text, final float spacing) {
		if (text == null) {
			return null;
		}
		if (text.length() < 2) {
			if (text instanceof Spannable) {
				return (Spannable) text;
			}
			return new SpannableString(text);
		}
		final String space = "\u00A0";
		final SpannableStringBuilder builder;
		if (text instanceof SpannableStringBuilder) {
			builder = (SpannableStringBuilder) text;
		} else {
			builder = new SpannableStringBuilder(text);
		}
		// Runs from the end so each insert leaves the lower indices still to be visited unshifted.
		for (int index = text.length() - 1; index >= 1; --index) {
			builder.insert(index, space);
			builder.setSpan(new ScaleXSpan(spacing), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Gives support of letter spacing for pre-v21 android devices
	 */
	@Override
	public void setLetterSpacing(float letterSpacing) {
		if (spacingReady || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.setLetterSpacing(letterSpacing);
		} else {
			text = text != null ? text : "";
			this.letterSpacing = letterSpacing;
			refreshText();
		}
	}

	/**
	 * Gives support of letter spacing for pre-v21 android devices
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Same condition as in applyAttributes. The raw text is kept so a later spacing change can
		// rebuild from it; the buffer type is ignored on this path.
		if (forceFallback || (!spacingReady && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
			this.text = text != null ? text : "";
			refreshText();
		} else {
			super.setText(text, type);
		}
	}

}
