/*
 * Draws a pill-shaped button as a FrameLayout holding two stacked text rows, one shown at rest and
 * one while pressed, with inverted colours: at rest the fill is the primary dark colour with white
 * text and a white border, and while pressed the fill is white with primary-coloured text and
 * border. The touch listener swaps between the rows and calls performClick when a press ends
 * without leaving the view, while the enabled flag both blocks touches and gates performClick.
 * setEnabled posts an alpha fade of the rest row and its background. showLoading disables the
 * button and fades in a spinner, which the next setEnabled(true) hides again.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.StyleableRes;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;
import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

public class CommonButtonLight extends FrameLayout
{
	/**
	 * Size in pixels, starting at 13sp converted to pixels; setContent reapplies it to both text
	 * views, so a new value takes effect only through that method.
	 */
	private int textSize;
	/**
	 * Kept as null rather than an empty string, so getText and setContent treat "" and null the
	 * same way.
	 */
	private String text;
	/**
	 * This button's own enabled state: isEnabled and setEnabled are overridden around it, and
	 * setEnabled never calls super.setEnabled.
	 */
	private boolean enabled;
	/**
	 * True from ACTION_DOWN until the finger leaves the view, the gesture is cancelled or it ends;
	 * only a release while this is still true produces a click.
	 */
	private boolean pressed;
	/**
	 * Set by showLoading and cleared by animateStateChange once the button is enabled again; it
	 * stops repeated showLoading calls from restarting the spinner fade.
	 */
	private boolean loading;
	/**
	 * Kept so performClick can refuse to fire when no listener has been set.
	 */
	private OnClickListener clickListener;

	/**
	 * Created on the first showLoading call and reused afterwards; null until then.
	 */
	private ProgressBar progressBar;

	private final int primaryColor;
	private final int whiteColor;
	private final AppCompatTextView normalText;
	private final AppCompatTextView pressedText;
	private final LinearLayout normalLayout;
	private final LinearLayout pressedLayout;
	private final GradientDrawable normalBackground;
	private final GradientDrawable pressedBackground;
	private final OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Consuming the event here means a disabled button shows no pressed look and never
			// reaches performClick.
			if(!enabled) // block touches for disabled state
			{
				return true;
			}

			// Returning true for ACTION_DOWN is what keeps the MOVE, UP and CANCEL events of this
			// gesture coming to this listener.
			if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
			{
				showPressedView();
				pressed = true;

				return true;
			}
			else if(event.getActionMasked() == MotionEvent.ACTION_MOVE)
			{
				// Once the finger drags outside, pressed stays false even if it comes back in, so
				// the later ACTION_UP gives no click.
				if(pressed && !isTouchInside(v, event))
				{
					pressed = false;
					showNormalView();
				}

				return true;
			}
			else if(event.getActionMasked() == MotionEvent.ACTION_CANCEL)
			{
				pressed = false;
				showNormalView();

				return true;
			}
			else if(event.getActionMasked() == MotionEvent.ACTION_UP)
			{
				if(pressed)
				{
					pressed = false;
					showNormalView();
					performClick();
				}

				return true;
			}

			return false;
		}

		// Event coordinates are relative to the view, so they are shifted by left/top before being
		// tested against the bounds in parent coordinates; for a view at left 100 that is 200
		// wide, x = 250 becomes 350, which lies outside [100, 300).
		private boolean isTouchInside(View view, MotionEvent event)
		{
			final Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

			return rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY());
		}
	};

	public CommonButtonLight(Context context)
	{
		this(context, null);
	}

	public CommonButtonLight(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CommonButtonLight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.enabled = true;
		this.pressed = false;
		this.loading = false;

		// In the layout editor preview the colour comes from a resource, so AppSettings is not
		// read there.
		this.primaryColor = isInEditMode() ? AppUtils.getColorCompat(getContext(), ColorIds.buttonPrimary) : AppSettings.getInstance().getPrimaryDarkColor();
		this.whiteColor = AppUtils.getColorCompat(getContext(), android.R.color.white);

		this.normalLayout = createLayoutRow();
		this.pressedLayout = createLayoutRow();

		// The 24dp horizontal and 8dp vertical margins around the centred row set the padding
		// between the text and the rounded border.
		final int marginVer = AppUtils.dpToPx(getContext(), 8);
		final int marginHor = AppUtils.dpToPx(getContext(), 24);
		// The same params object is given to both rows, so both rows share these margins.
		final ViewGroup.MarginLayoutParams rowParams = (ViewGroup.MarginLayoutParams) normalLayout.getLayoutParams();

		rowParams.setMargins(marginHor, marginVer, marginHor, marginVer);

		this.normalLayout.setLayoutParams(rowParams);
		this.pressedLayout.setLayoutParams(rowParams);

		this.textSize = AppUtils.spToPx(getContext(), 13);

		final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		textParams.gravity = Gravity.CENTER;

		this.normalText = new AppCompatTextView(getContext());
		this.normalText.setText(null);
		this.normalText.setLayoutParams(textParams);
		this.normalText.setMaxLines(1);
		this.normalText.setTypeface(normalText.getTypeface(), Typeface.NORMAL);

		this.pressedText = new AppCompatTextView(getContext());
		this.pressedText.setText(null);
		this.pressedText.setLayoutParams(textParams);
		this.pressedText.setMaxLines(1);
		// Copies the typeface from normalText so both rows render the label identically.
		this.pressedText.setTypeface(normalText.getTypeface(), Typeface.NORMAL);

		this.text = null;

		// читаем атрибуты из стиля или из XML
		if(attrs != null)
		{
			// A string resource reference takes priority over a literal text value; if either
			// lookup fails, text stays null and setContent leaves both rows empty.
			final TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.CommonButtonLight);

			this.textSize = getDimensionOrDefault(array, StyleableIds.CommonButtonLight_textSize, this.textSize);

			int mTextRes = 0;

			try
			{
				mTextRes = array.getResourceId(StyleableIds.CommonButtonLight_text, 0);
			}
			catch(Exception ignore)
			{
			}

			if(mTextRes != 0)
			{
				try
				{
					this.text = getResources().getString(mTextRes);
				}
				catch(Resources.NotFoundException e)
				{
				}
			}
			else
			{
				try
				{
					this.text = array.getString(StyleableIds.CommonButtonLight_text);
				}
				catch(Exception ignore)
				{
				}
			}

			// Without attrs this call never happens, so both rows stay empty until setText is
			// called.
			setContent(this.text);

			array.recycle();
		}

		// Fill and stroke colours are swapped between the two states, matching the swapped text
		// colours in setContent.
		this.normalBackground = createBackground(primaryColor, whiteColor);
		this.pressedBackground = createBackground(whiteColor, primaryColor);

		addView(normalLayout);
		addView(pressedLayout);

		// Sets the initial rest background and visibility; both rows are always added, and exactly
		// one of them is visible.
		showNormalView();

		setOnTouchListener(this.touchListener);
	}

	private GradientDrawable createBackground(int colorNormal, int colorPressed)
	{
		final int borderSize = AppUtils.dpToPx(getContext(), 1);
		final int radiusSize = AppUtils.dpToPx(getContext(), 20);
		final GradientDrawable background = new GradientDrawable();

		background.setShape(GradientDrawable.RECTANGLE);
		// Eight values, an x/y radius pair for each corner, all 20dp, which gives the pill shape.
		background.setCornerRadii(new float[]{radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize});
		background.setColor(colorNormal);
		background.setStroke(borderSize, colorPressed);

		return background;
	}

	private LinearLayout createLayoutRow()
	{
		final LayoutParams rowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		rowParams.gravity = Gravity.CENTER;

		final LinearLayout result = new LinearLayout(getContext());

		result.setLayoutParams(rowParams);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setGravity(Gravity.CENTER);

		return result;
	}

	/**
	 * Получение размера из атрибутов (допускаются ссылки и прямые значения)
	 * @param arr Объект TypedArray, возвращаемый из метода obtainStyledAttributes()
	 * @param reference Идентификатор ссылки или непосредственно значение из атрибута
	 * @param defaultValue Значение по-умолчанию
	 * @return Вернёт защитное значение по-умолчанию, если входные данные некорректны, иначе - результат, полученный из ссылки (если это ссылка), или - непосредственно из атрибута
	 */
	private int getDimensionOrDefault(TypedArray arr, @StyleableRes int reference, int defaultValue)
	{
		// A reference such as a dimen resource is resolved through Resources, otherwise the raw
		// attribute value is used; either result is rounded, for example 27.6px becomes 28, and
		// any value of zero or below falls back to defaultValue.
		int resId = 0;

		try
		{
			resId = arr.getResourceId(reference, 0);
		}
		catch(Exception ignore)
		{
		}

		// если ссылка на ресурс
		try
		{
			if(resId != 0)
			{
				final float newValue = getResources().getDimension(resId);

				return newValue > 0f ? Math.round(newValue) : defaultValue;
			}
			else
			{
				final float newValue = arr.getDimension(reference, defaultValue);

				return newValue > 0f ? Math.round(newValue) : defaultValue;
			}
		}
		catch(Exception ignore)
		{
		}

		return defaultValue;
	}

	/**
	 * Вызывается тогда, когда текст изменён, или при типа первой инициализации text (после чтения через getString())
	 * @param nText Новый текст
	 */
	private void setContent(String nText)
	{
		// Collapses "" to null so the stored text has a single "no label" value.
		if(TextUtils.isEmpty(nText))
		{
			nText = null;
		}

		this.text = nText;

		// Both rows are fully restyled on every call, which is how setTextSize applies a new size
		// to text that is already shown.
		if(!TextUtils.isEmpty(this.text)) // если строка не пустая
		{
			this.normalText.setText(this.text);
			this.normalText.setTextColor(whiteColor);
			this.normalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// добавить строку, если ещё не добавлена
			if(normalLayout.indexOfChild(normalText) == -1)
			{
				normalLayout.addView(normalText);
			}

			this.pressedText.setText(this.text);
			this.pressedText.setTextColor(primaryColor);
			this.pressedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// добавить строку, если ещё не добавлена
			if(pressedLayout.indexOfChild(pressedText) == -1)
			{
				pressedLayout.addView(pressedText);
			}
		}
		else
		{
			this.pressedText.setText(null);
			this.normalText.setText(null);
			// Removing the text views empties both rows, so the button keeps only its margins
			// around no content.
			normalLayout.removeView(normalText);
			pressedLayout.removeView(pressedText);
		}
	}

	public String getText()
	{
		return TextUtils.isEmpty(this.text) ? null : this.text;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	public void showLoading()
	{
		// Disabling first posts the fade to dimmed; because enabled is false when that fade runs,
		// it does not hide the spinner.
		if(enabled)
		{
			setEnabled(false);
		}

		if(!loading)
		{
			if(progressBar == null)
			{
				final int HOR_MARGIN = AppUtils.dpToPx(getContext(), 2);
				// Uses the measured size, so the spinner square depends on the button already
				// having been laid out; a 300×48px button at density 2 gives 48 − 4 = 44px.
				final int size = Math.min(getWidth(), getHeight()) - HOR_MARGIN;
				LayoutParams params = new LayoutParams(size, size);

				params.gravity = Gravity.CENTER;
				progressBar = new ProgressBar(getContext());
				progressBar.setLayoutParams(params);
				progressBar.setIndeterminate(true);
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));
				// Starts fully transparent and invisible so animateVisibility fades it in from
				// hidden.
				progressBar.setAlpha(0);
				progressBar.setVisibility(INVISIBLE);
				addView(progressBar);
			}

			AppUtils.animateVisibility(progressBar, VISIBLE);

			loading = true;
		}
	}

	@Override
	public boolean performClick()
	{
		// публикуем событие нажатия, если кнопка активна и есть обработчик
		return (enabled && clickListener != null) && super.performClick();
	}

	/**
	 * Включение/отключение кнопки с анимацией
	 * @param newValue {@code true} to enable, {@code false} to disable
	 */
	@Override
	public void setEnabled(boolean newValue)
	{
		// Setting the same value again does nothing, so repeated calls don't restart the fade.
		if(enabled != newValue)
		{
			enabled = newValue;

			if(!newValue)
			{
				// Drops any pressed look at once when disabling, before the fade begins.
				showNormalView();
			}

			// Posting defers the fade to a later pass of the view's message queue instead of
			// running it inside the caller.
			post(CommonButtonLight.this::animateStateChange); // делаем анимацию изменения отображения
		}
	}

	@Override
	public void setOnClickListener(OnClickListener y)
	{
		// Also passed to super so super.performClick has a listener to call.
		clickListener = y;
		super.setOnClickListener(y);
	}

	/**
	 * @param text The new text to display.
	 */
	public void setText(CharSequence text)
	{
		setContent(text == null ? null : text.toString());
	}

	/**
	 * @param text The new text to display.
	 */
	public void setText(String text)
	{
		setContent(text);
	}

	/**
	 * Устанавливает размер текста, только если отличается от текущего. Вызывает перерисовку, только если <b>textSize</b> не совпадает с внутренним размером шрифта этого <b>Button</b>.
	 * @param textSize The new text size in pixels.
	 */
	public void setTextSize(int textSize)
	{
		// Skips the restyle when the size is unchanged.
		if(this.textSize != textSize)
		{
			this.textSize = textSize;
			setContent(text);
		}
	}

	/**
	 * Анимация прозрачности при изменении состояния активности кнопки (блокировке или разблоке)
	 */
	private void animateStateChange()
	{
		ValueAnimator va;

		if(enabled)
		{
			// Fades between 35% and full opacity over 200ms; a null interpolator makes
			// ValueAnimator run linearly.
			va = ValueAnimator.ofFloat(0.35f, 1f);
		}
		else
		{
			va = ValueAnimator.ofFloat(1f, 0.35f);
		}

		va.setDuration(200).setInterpolator(null);
		va.setRepeatCount(0);
		va.addUpdateListener(CommonButtonLight.this::onAlphaUpdate);
		va.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
		va.start();

		// Re-enabling after showLoading is what hides the spinner and clears the loading state.
		if(enabled && loading)
		{
			AppUtils.animateVisibility(progressBar, INVISIBLE);
			loading = false;
		}
	}

	private void onAlphaUpdate(ValueAnimator valueAnimator)
	{
		// Only the rest row and its background are faded; the pressed row cannot be shown while
		// disabled, because touches are blocked.
		normalLayout.setAlpha((Float) valueAnimator.getAnimatedValue());

		// Scales the 0–1 fraction to a drawable alpha of 0–255, for example 0.35 gives
		// round(89.25) = 89.
		final int alpha = Math.round(255 * (Float) valueAnimator.getAnimatedValue());

		normalBackground.setAlpha(alpha);
	}

	private void showPressedView()
	{
		// Swaps the whole container background as well as which row is visible, so both must be
		// changed together to stay consistent.
		setBackground(pressedBackground);
		pressedLayout.setVisibility(VISIBLE);
		normalLayout.setVisibility(INVISIBLE);
	}

	private void showNormalView()
	{
		setBackground(normalBackground);
		pressedLayout.setVisibility(INVISIBLE);
		normalLayout.setVisibility(VISIBLE);
	}
}
