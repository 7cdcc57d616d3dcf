/*
 * Image button that, while enabled, shows a translucent oval in a settable color only while
 * pressed, and while disabled drops both its background and its click listener. The listener is
 * remembered, so enabling the button again attaches it again. setEnabled never calls the base
 * method, so the view itself stays enabled.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A button with custom background color
 */
public class TintedButton extends AppCompatImageButton
{
	/**
	 * The button's own enabled flag; it starts true, matching the background applied in the
	 * constructor.
	 */
	private              boolean enabled       = true;
	private              OnClickListener clickListener;
	/**
	 * Fill color of the pressed oval; gray until setColor is called.
	 */
	@ColorInt private   int clr               = Color.GRAY;

	public TintedButton(Context context)
	{
		this(context, null);
	}

	public TintedButton(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.textViewStyle); // general style
	}

	public TintedButton(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		// Layout previews get no custom background.
		if(!isInEditMode())
		{
			setEnabledColors(true);
		}
	}

	/**
	 * Rebuilds the whole background from clr on each call, so a color change takes effect at once.
	 */
	private void setEnabledColors(final boolean enable)
	{
		OnClickListener clickListener = null;
		if(enable)
		{
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(clr);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.setExitFadeDuration(250);
			// An alpha of 32 out of 255 leaves the pressed oval about one-eighth opaque.
			stateListDrawable.setAlpha(32);
			stateListDrawable.addState(new int [] {android.R.attr.state_pressed}, shape);
			// The empty state set matches any state, so it must follow the pressed entry;
			// StateListDrawable uses the first entry that matches.
			stateListDrawable.addState(new int [] {}, new ColorDrawable(Color.TRANSPARENT));
			setBackground(stateListDrawable);
			clickListener = this.clickListener;
		}
		else
		{
			setBackground(null);
		}

		super.setOnClickListener(clickListener);
	}

	/**
	 * While the button is disabled the new color is only stored, and it appears when the button is
	 * enabled.
	 */
	public void setColor(@ColorInt int value)
	{
		this.clr = value;
		setEnabledColors(enabled);
	}

	@Override
	public void setEnabled(final boolean enable)
	{
		if(enabled != enable)
		{
			enabled = enable;
			setEnabledColors(enable);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		// The listener is always stored but attached only while enabled; setEnabledColors attaches
		// or detaches it later.
		clickListener = listener;
		if(enabled)
		{
			super.setOnClickListener(listener);
		}
	}
}
