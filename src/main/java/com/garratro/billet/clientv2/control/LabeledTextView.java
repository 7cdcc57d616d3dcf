/*
 * Stacks two text views: a small label above a larger value. Both are set up from XML attributes,
 * read by index from a styleable array, and can be changed later through setters that pass through
 * to the two children. The constructor creates both views and applies the attributes when an
 * attribute set is given. It then fills placeholder text in the layout editor, and only after that
 * adds the children, label first.
 */
package com.garratro.billet.clientv2.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.ui.ResourceStyleables;

import app.util.AppUtils;

import enr.transit.maf.R;

public class LabeledTextView extends LinearLayout {
	private final TextView labelView;
	private final TextView textView;

	public LabeledTextView(Context context) {
		this(context, null);
	}

	public LabeledTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("SetTextI18n")
	public LabeledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.VERTICAL);

		labelView = new TextView(context);
		labelView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		labelView.setTextColor(ContextCompat.getColor(context, R.color.colorControlDecorActive));

		textView = new TextView(context);
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// Indices read below: 1 label string, 6 text string, 8 text size, 3 label size, 2 label
		// color, 7 text color, 0 end-gravity flag, 4 and 5 max lines. Without attributes the text
		// sizes stay at the TextView defaults.
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceStyleables.LabeledTextView);
			int rid = a.getResourceId(1, 0);
			if (rid != 0) {
				setLabel(context.getString(rid));
			}
			rid = a.getResourceId(6, 0);
			if (rid != 0) {
				setText(context.getString(rid));
			}
			// The sizes default to 16sp for the text and 12sp for the label, converted to pixels,
			// which is why the unit passed is pixels.
			setTextSize(TypedValue.COMPLEX_UNIT_PX,
					readDimensionAttr(a, 8, AppUtils.spToPx(context, 16)));
			setLabelTextSize(TypedValue.COMPLEX_UNIT_PX,
					readDimensionAttr(a, 3, AppUtils.spToPx(context, 12)));
			// Attribute 2 may be a color resource reference or a literal color. The literal path
			// falls back to the same decor color the label got above.
			rid = a.getResourceId(2, 0);
			if (rid != 0) {
				setLabelColor(getResources().getColor(rid));
			} else {
				setLabelColor(a.getColor(2, getResources().getColor(R.color.colorControlDecorActive)));
			}
			rid = a.getResourceId(7, 0);
			if (rid != 0) {
				setTextColor(getResources().getColor(rid));
			}
			boolean rtl = a.getBoolean(0, false);
			if (rtl) {
				setGravityEnd(true);
			}
			// The label defaults to one line and the text to two.
			labelView.setMaxLines(a.getInt(4, 1));
			textView.setMaxLines(a.getInt(5, 2));

			a.recycle();
		}
		// Placeholders only fill empty text, so values set from attributes still show in the
		// preview.
		if (isInEditMode()) {
			if ("".equals(labelView.getText().toString())) {
				labelView.setText("Label");
			}
			if ("".equals(textView.getText().toString())) {
				textView.setText("Text goes here");
			}
		}
		addView(labelView);
		addView(textView);
	}

	/**
	 * Turns a dimension attribute into whole pixels. A resource reference is looked up through the
	 * resources; otherwise the attribute's inline dimension is used. A zero or negative result, or
	 * an exception on either path, returns defValue. Example: a dimension of 14.6px returns 15.
	 */
	private int readDimensionAttr(TypedArray a, int attr, int defValue) {
		int ResId = 0;
		try {
			ResId = a.getResourceId(attr, 0);
		} catch (Exception ignored) {
		}
		try {
			if (ResId != 0) {
				float dim = getResources().getDimension(ResId);
				if (dim > 0) {
					return (int) Math.round(dim);
				}
			} else {
				float dim = a.getDimension(attr, defValue);
				if (dim > 0) {
					return (int) Math.round(dim);
				}
			}
		} catch (Exception ignored) {
		}
		return defValue;
	}

	public void setLabelTextSize(int unit, float size) {
		labelView.setTextSize(unit, size);
	}

	public void setTextSize(int unit, float size) {
		textView.setTextSize(unit, size);
	}

	public TextView getLabelView() {
		return labelView;
	}

	public TextView getTextView() {
		return textView;
	}

	/**
	 * Sets this layout's gravity, which lines both children up at the end or the start.
	 */
	public void setGravityEnd(boolean rtl) {
		setGravity(rtl ? Gravity.END : Gravity.START);
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	public void setLabelColor(@ColorInt int color) {
		labelView.setTextColor(color);
	}

	public void setLabelVisibility(boolean visibility) {
		labelView.setVisibility(visibility ? VISIBLE : View.GONE);
	}

	public void setText(@StringRes int value) {
		textView.setText(value);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(@ColorInt int color) {
		textView.setTextColor(color);
	}

	public void setTextMaxLines(int count) {
		textView.setMaxLines(count);
	}
}
