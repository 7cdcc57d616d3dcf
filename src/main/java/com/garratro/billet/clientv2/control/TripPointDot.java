/*
 * Custom View that draws a route point as a filled circle with a vertical bar above it, below it,
 * through it or not at all. Colour, size, line placement and an optional inner dot colour are set
 * through setters, each of which invalidates the view. onDraw creates its Paint objects lazily and
 * scales the circle and bar from the size value. The size can come from a styled XML attribute.
 */
package com.garratro.billet.clientv2.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ResourceStyleables;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;

/**
 * Точка маршрута с линией сверху и/или снизу.
 */
public class TripPointDot extends View {
	/**
	 * Static, so it is computed once from the application context when the class loads and shared
	 * by every instance.
	 */
	private static final int centerDotInset = AppUtils.dpToPx(App.getContext(), 2);
	private int color;
	private int size = 10;
	private boolean showCenterDot = true;
	private Integer centerColor;
	private LinePlace linePlace = LinePlace.BOTH;
	private Paint linePaint;
	private Paint centerPaint;
	private Rect lineRect;

	public TripPointDot(Context context) {
		this(context, null);
	}

	public TripPointDot(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TripPointDot(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (isInEditMode()) {
			// Runtime instances start transparent and draw nothing visible until setColor is
			// called. Only the layout editor gets a visible colour.
			color = Color.argb(0xFF, 0xC8, 0x64, 0xC8);
		} else {
			color = Color.TRANSPARENT;
		}
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, ResourceStyleables.tripPointDot);
			// The attribute is read as a radius and doubled into a diameter. For example, 5 px
			// gives size 10; if the attribute is missing, the default 10 gives size 20.
			setSize(ta.getDimensionPixelSize(0, 10) * 2);
			ta.recycle();
		}
	}

	@SuppressWarnings("IntegerDivisionInFloatingPointContext")
	@Override
	protected void onDraw(Canvas canvas) {
		// With zero width or height there is nothing to draw.
		if (getWidth() == 0 || getHeight() == 0) {//нулевой размер - нечего рисовать
			return;
		}
		// Created on the first draw with the current colour. setColor keeps it in step afterwards.
		if (linePaint == null) {
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setColor(color);
		}
		final int centerX = getWidth() / 2;
		final int centerY = getHeight() / 2;
		// The circle's radius is half the size, and the bar is half the size wide (size / 4 on
		// each side of the centre). For example, size 20 gives radius 10 and a bar 10 px wide.
		final int r = size / 2;

		if (showCenterDot) {
			canvas.drawCircle(centerX, centerY, r, linePaint);
		}

		if (linePlace != LinePlace.NONE) {
			if (lineRect == null) {
				lineRect = new Rect();
			}
			// TOP draws from the view's top edge to the centre, BOTTOM from the centre to the
			// bottom edge, and BOTH the full height.
			lineRect.top = linePlace == LinePlace.BOTTOM ? centerY : 0;
			lineRect.bottom = linePlace == LinePlace.TOP ? centerY : getHeight();
			lineRect.left = centerX - size / 4;
			lineRect.right = centerX + size / 4;
			canvas.drawRect(lineRect, linePaint);
		}
		// The inner dot is drawn only over an outer circle. Its radius is reduced by the 2 dp
		// inset but never goes below 1 px.
		if (centerColor != null && showCenterDot) {
			if (centerPaint == null) {
				centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				centerPaint.setStyle(Paint.Style.FILL);
				centerPaint.setColor(centerColor);
			}
			canvas.drawCircle(centerX, centerY, Math.max(r - centerDotInset, 1), centerPaint);
		}
	}

	public void setCenterColor(Integer centerColor) {
		// Clearing the cached paint makes the next draw rebuild it with the new colour. Null
		// removes the inner dot.
		this.centerColor = centerColor;
		centerPaint = null;
		invalidate();
	}

	/**
	 * Настраивает цвет отображения
	 * @param color Цвет 
	 */
	public void setColor(int color) {
		this.color = color;
		if (linePaint != null) {
			linePaint.setColor(color);
		}
		if (!isInEditMode()) {
			this.invalidate();
		}
	}

	/**
	 * Настраивает отрисовку линии до и/или после точки
	 * @param place where line placed
	 */
	public void setLinePlace(LinePlace place) {
		this.linePlace = place;
		if (!isInEditMode()) {
			this.invalidate();
		}
	}

	/**
	 * Включить или выключить центральную точку
	 * @param show Признак
	 */
	@SuppressWarnings("unused")
	public void setShowCenterDot(boolean show) {
		this.showCenterDot = show;
		if (!isInEditMode()) {
			this.invalidate();
		}
	}

	/**
	 * Размер
	 *
	 * @param size Размер
	 */
	public void setSize(int size) {
		// Sizes below 1 are ignored, and the previous size is kept.
		if (size < 1) {
			return;
		}
		this.size = size;
		if (!isInEditMode()) {
			this.invalidate();
		}
	}

	/**
	 * Расположение линии
	 * @see #setLinePlace(LinePlace)
	 */
	public enum LinePlace {

		TOP, BOTTOM, BOTH, NONE
	}

}
