/*
 * Draws a pill-shaped accent button as a FrameLayout with two stacked bold text rows: at rest it
 * shows accent-coloured text on a fill of bgColor, which starts at 0 (fully transparent), and
 * while pressed it shows white text on an accent fill. The touch listener swaps the rows and calls
 * performClick when a press ends inside the view. Only performClick checks the enabled flag, so a
 * disabled button still shows the pressed look but fires no click. setBgColor can replace the rest
 * background at any time and keeps the current dimming, while setEnabled posts a fade of the rest
 * row and background.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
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

public class CommonButtonLightAccent extends FrameLayout
{
	/**
	 * Size in pixels, 13sp converted by default or read from the textSize attribute; setContent
	 * applies it to both text views.
	 */
	private int textSize;
	private String text;
	/**
	 * This button's own enabled state, read through the overridden isEnabled; setEnabled never
	 * calls super.setEnabled.
	 */
	private boolean enabled;
	/**
	 * True between ACTION_DOWN and the finger leaving the view, a cancel or the release; a release
	 * while this is still true triggers performClick.
	 */
	private boolean pressed;
	private boolean loading;
	private OnClickListener clickListener;

	/**
	 * Accent colour used for the rest text and the pressed fill.
	 */
	private int primaryColor;
	/**
	 * Fill and border colour of the rest background; 0 gives a fully transparent rest state until
	 * setBgColor changes it.
	 */
	private int bgColor;

	private ProgressBar progressBar;

	private final AppCompatTextView normalText;
	private final AppCompatTextView pressedText;

	private final LinearLayout normalLayout;
	private final LinearLayout pressedLayout;
	/**
	 * Not final because setBgColor replaces it; showNormalView must run afterwards for the new
	 * drawable to be used.
	 */
	private   GradientDrawable    normalBackground;
	private   GradientDrawable    pressedBackground;
	private final OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// There is no enabled check here, so the pressed visuals appear even while disabled.
			if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
			{
				showPressedView();
				pressed = true;

				return true;
			}
			else if(event.getActionMasked() == MotionEvent.ACTION_MOVE)
			{
				// After dragging outside, pressed stays false, so moving back and lifting produces
				// no click.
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

		// Event coordinates are relative to the view and are shifted by left/top before being
		// compared with the bounds in parent coordinates; for a view at left 100 that is 200 wide,
		// x = 50 becomes 150, which is inside.
		private boolean isTouchInside(View view, MotionEvent event)
		{
			final Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

			return rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY());
		}
	};

	public CommonButtonLightAccent(Context context)
	{
		this(context, null);
	}

	public CommonButtonLightAccent(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CommonButtonLightAccent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.enabled = true;
		this.pressed = false;
		this.loading = false;

		// In the layout editor preview a resource colour is used in place of the AppSettings
		// accent colour.
		this.primaryColor = isInEditMode() ? AppUtils.getColorCompat(getContext(), ColorIds.buttonPrimary) : AppSettings.getInstance().getAccentColor();
		this.bgColor = 0;

		this.normalLayout = createLayoutRow();
		this.pressedLayout = createLayoutRow();

		final int marginVer = AppUtils.dpToPx(getContext(), 8);
		// 8dp on every side, so this button hugs its text more tightly than a 24dp horizontal
		// inset would.
		final int marginHor = AppUtils.dpToPx(getContext(), 8);
		// One params object is shared by both rows, so they always keep identical margins.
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
		this.normalText.setTypeface(normalText.getTypeface(), Typeface.BOLD);

		this.pressedText = new AppCompatTextView(getContext());
		this.pressedText.setText(null);
		this.pressedText.setLayoutParams(textParams);
		this.pressedText.setMaxLines(1);
		// Bold, using the typeface of normalText so both rows look the same.
		this.pressedText.setTypeface(normalText.getTypeface(), Typeface.BOLD);

		this.text = null;

		// читаем атрибуты из стиля или из XML
		if(attrs != null)
		{
			// A string resource reference wins over a literal value; failed lookups leave text
			// null, and both rows then stay empty.
			final TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.CommonButtonLightAccent);

			this.textSize = getDimensionOrDefault(array, StyleableIds.CommonButtonLightAccent_textSize, this.textSize);

			int mTextRes = 0;

			try
			{
				mTextRes = array.getResourceId(StyleableIds.CommonButtonLightAccent_text, 0);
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
					this.text = array.getString(StyleableIds.CommonButtonLightAccent_text);
				}
				catch(Exception ignore)
				{
				}
			}

			// Only reached when attrs are present; otherwise the text views are added on the first
			// non-empty setText.
			setContent(this.text);

			array.recycle();
		}

		// Built after attribute parsing, with a stroke matching the fill, so the border blends
		// into the fill in both states.
		this.normalBackground = createBackground(this.bgColor);
		this.pressedBackground = createBackground(primaryColor);

		addView(normalLayout);
		addView(pressedLayout);

		showNormalView();

		setOnTouchListener(this.touchListener);
	}

	private GradientDrawable createBackground(int colorNormal)
	{
		final int borderSize = AppUtils.dpToPx(getContext(), 1);
		final int radiusSize = AppUtils.dpToPx(getContext(), 20);
		final GradientDrawable background = new GradientDrawable();

		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadii(new float[]{radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize});
		background.setColor(colorNormal);
		// The stroke uses the fill colour, so the 1dp border is invisible against the fill.
		background.setStroke(borderSize, colorNormal);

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
		// attribute value is read; the value is rounded to whole pixels, for example 17.5 becomes
		// 18, and any value of zero or below returns defaultValue.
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
		// Treats "" like null so the stored text has a single empty value.
		if(TextUtils.isEmpty(nText))
		{
			nText = null;
		}

		this.text = nText;

		// Colours and size are reapplied on every call, which is why setBgColor and setTextSize
		// route through here.
		if(!TextUtils.isEmpty(this.text)) // если строка не пустая
		{
			this.normalText.setText(this.text);
			this.normalText.setTextColor(primaryColor);
			this.normalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// добавить строку, если ещё не добавлена
			if(normalLayout.indexOfChild(normalText) == -1)
			{
				normalLayout.addView(normalText);
			}

			this.pressedText.setText(this.text);
			this.pressedText.setTextColor(Color.WHITE);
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
			// With both text views removed, the rows are empty and the button shrinks to its
			// margins.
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

	@Override
	public boolean performClick()
	{
		// публикуем событие нажатия, если кнопка активна и есть обработчик
		return (enabled && clickListener != null) && super.performClick();
	}

	/**
	 * Установка цвета фона кнопки
	 * @param color Color
	 */
	public void setBgColor(int color)
	{
		this.bgColor = color;
		this.normalBackground = createBackground(bgColor);
		// Copies the current dimming onto the new drawable, so a disabled button at layout alpha
		// 0.35 gets background alpha 89 instead of full opacity.
		this.normalBackground.setAlpha(Math.round(255 * normalLayout.getAlpha()));
		// Installs the new drawable and also leaves any pressed look, because the rest background
		// is what must be shown.
		showNormalView();
		setContent(text);
	}

	/**
	 * Включение/отключение кнопки с анимацией
	 * @param newValue {@code true} to enable, {@code false} to disable
	 */
	@Override
	public void setEnabled(boolean newValue)
	{
		if(enabled != newValue)
		{
			enabled = newValue;

			// Disabling drops the pressed look at once; enabling leaves the current view as it is.
			if(!newValue)
			{
				showNormalView();
			}

			// Deferred through the view's message queue so the fade starts after the current call
			// returns.
			post(CommonButtonLightAccent.this::animateStateChange); // делаем анимацию изменения отображения
		}
	}

	@Override
	public void setOnClickListener(OnClickListener y)
	{
		// Stored for the check in performClick and handed to super so super.performClick can call
		// it.
		clickListener = y;
		super.setOnClickListener(y);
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
			// Linear 200ms fade between 35% and full opacity, since a null interpolator makes
			// ValueAnimator run linearly.
			va = ValueAnimator.ofFloat(0.35f, 1f);
		}
		else
		{
			va = ValueAnimator.ofFloat(1f, 0.35f);
		}

		va.setDuration(200).setInterpolator(null);
		va.setRepeatCount(0);
		va.addUpdateListener(CommonButtonLightAccent.this::onAlphaUpdate);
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

		// Hides the spinner only when loading is already true at the time the posted fade runs.
		if(enabled && loading)
		{
			AppUtils.animateVisibility(progressBar, INVISIBLE);
			loading = false;
		}
	}

	private void onAlphaUpdate(ValueAnimator valueAnimator)
	{
		// Only the rest row and its background fade, because a disabled button returns to the rest
		// view in setEnabled.
		normalLayout.setAlpha((Float) valueAnimator.getAnimatedValue());

		// Maps the fraction to a 0–255 drawable alpha, for example 1.0 gives 255 and 0.35 gives
		// 89.
		final int alpha = Math.round(255 * (Float) valueAnimator.getAnimatedValue());

		normalBackground.setAlpha(alpha);
	}

	private void showPressedView()
	{
		setBackground(pressedBackground);
		pressedLayout.setVisibility(VISIBLE);
		normalLayout.setVisibility(INVISIBLE);
	}

	private void showNormalView()
	{
		// The background swap and the row visibility must change together, since each state pairs
		// its row with its own drawable.
		setBackground(normalBackground);
		pressedLayout.setVisibility(INVISIBLE);
		normalLayout.setVisibility(VISIBLE);
	}
}
