/*
 * Horizontally scrolling strip of selectable text tags. Each tag is a TextView whose view tag
 * holds a Boolean selection state. That state is the one source that clicks, styling and
 * getSelectedTags read. Tags are added one by one without duplicates or in bulk, and are kept both
 * in tagViews and as children of the inner container. Clicks toggle a tag in multi mode or move a
 * single selection in single-value mode, then notify the optional listener. The colour setters
 * restyle every existing tag at once.
 */
package com.garratro.billet.clientv2.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Горизонтальный список тегов с возможностью выбора нескольких или одного тега.
 */
public class TagList extends HorizontalScrollView {

	/**
	 * Kept in the same order as the container's children. clear empties both together.
	 */
	private final List<TextView> tagViews = new ArrayList<>();
	private final LinearLayout container;
	/**
	 * One listener instance is shared by every tag view.
	 */
	private final View.OnClickListener clickListener = this::onTagClicked;
	private OnTagStateChangeListener listener;
	private boolean singleValue = false;
	private int tagTextSize;
	private int tagPaddingHorizontal;
	private int tagPaddingVertical;
	private int tagMarginHorizontal;
	private int tagMarginVertical;
	private int bgColorNormal;
	private int foreColorNormal;
	private int bgColorSelected;
	private int foreColorSelected;
	private int cornerRadius;

	public TagList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The text size is stored in pixels and applied with COMPLEX_UNIT_PX, so it matches 14 dp
		// rather than sp.
		tagTextSize = AppUtils.dpToPx(getContext(), 14);
		tagPaddingHorizontal = AppUtils.dpToPx(getContext(), 4);
		tagPaddingVertical = AppUtils.dpToPx(getContext(), 4);
		tagMarginHorizontal = AppUtils.dpToPx(getContext(), 8);
		tagMarginVertical = AppUtils.dpToPx(getContext(), 4);
		bgColorNormal = Color.WHITE;
		foreColorNormal = Color.BLUE;
		bgColorSelected = Color.BLUE;
		foreColorSelected = Color.WHITE;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(params);
		// Half a margin of padding on the container plus half a margin on each tag makes the edge
		// gaps equal the gaps between tags. With 8 dp, each tag has 4 dp on each side, so
		// neighbours are 4 + 4 = 8 dp apart and the ends get 4 + 4 = 8 dp.
		container.setPadding(tagMarginHorizontal / 2, 0, tagMarginHorizontal / 2, 0);
		addView(container);

		// In the layout editor, five sample tags are shown, three of them in a random state.
		if (isInEditMode()) {
			addUniqueTag("tag", true);
			addUniqueTag("list", false);
			addUniqueTag("design", Math.random() > 0.5);
			addUniqueTag("mode", Math.random() > 0.5);
			addUniqueTag("values", Math.random() > 0.5);
		}
		cornerRadius = AppUtils.dpToPx(getContext(), 4);
	}

	private void addTag(String tag, boolean state) {
		TextView tv = createTagView(tag, state);
		tagViews.add(tv);
		container.addView(tv);
	}

	private TextView createTagView(String tag, boolean state) {
		TextView tv = new TextView(getContext());
		tv.setPadding(tagPaddingHorizontal, tagPaddingVertical, tagPaddingHorizontal, tagPaddingVertical);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
		tv.setMaxLines(1);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(tagMarginHorizontal / 2, tagMarginVertical, tagMarginHorizontal / 2, tagMarginVertical);
		tv.setLayoutParams(lp);

		tv.setText(tag);
		applyTagStyle(tv, state);
		tv.setOnClickListener(clickListener);
		// The Boolean stored here is the selection state that every other method reads back.
		tv.setTag(state);
		return tv;
	}

	/**
	 * In multi mode a click flips the tag's state. In single mode, clicking the selected tag does
	 * nothing; otherwise the first selected tag is cleared and this one becomes selected, so a tag
	 * cannot be deselected there. The listener hears only about the clicked tag, never about the
	 * one that was cleared.
	 */
	private void onTagClicked(View v) {
		if ((v instanceof TextView) && v.getTag() instanceof Boolean) {
			TextView tv = (TextView) v;
			boolean state = !(boolean) tv.getTag();

			String tag = tv.getText().toString();
			if (singleValue) {
				if ((boolean) tv.getTag()) {
					// Уже нажата, игнорируем
					return;
				}
				for (TextView t : tagViews) {
					if ((boolean) t.getTag()) {
						t.setTag(false);
						applyTagStyle(t, false);
						// Stopping at the first selected tag relies on at most one tag being
						// selected in single mode.
						break;
					}
				}
				state = true;
			}
			tv.setTag(state);
			applyTagStyle(tv, state);
			if (listener != null) {
				listener.onTagStateChanged(tag, state);
			}
		}
	}

	/**
	 * Builds a new rounded rectangle each time. Unselected tags also get a 1 px outline in the
	 * selected background colour, so they stay visible against a white fill.
	 */
	private void applyTagStyle(TextView tv, boolean state) {
		tv.setTextColor(state ? foreColorSelected : foreColorNormal);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(state ? bgColorSelected : bgColorNormal);
		// Eight values give an x and y radius for each of the four corners, so every corner is
		// rounded equally.
		drawable.setCornerRadii(new float[]{
				cornerRadius, cornerRadius,
				cornerRadius, cornerRadius,
				cornerRadius, cornerRadius,
				cornerRadius, cornerRadius});
		if (!state) {
			drawable.setStroke(1, bgColorSelected);
		}
		tv.setBackground(drawable);
	}

	/**
	 * Добавляет уникальный тег.
	 * @param tagValue тег
	 * @param isActive Активен ли тег
	 * @return true, если тег успешно добавлен; false, если тег не уникальный
	 */
	public boolean addUniqueTag(String tagValue, boolean isActive) {
		// Compares against each tag's text in a linear scan. A match leaves the list unchanged and
		// returns false.
		for (TextView tv : tagViews) {
			if (tv.getText().equals(tagValue)) {
				return false;
			}
		}
		addTag(tagValue, isActive);
		requestLayout();
		return true;
	}

	/**
	 * Добавить несколько тегов.
	 * @param tags Набор
	 * @param isActive состояние тегов по умолчанию
	 */
	public void addTags(List<String> tags, boolean isActive) {
		// Unlike addUniqueTag, this does not check for duplicates, so the same text can appear
		// more than once.
		for (String tag : tags) {
			addTag(tag, isActive);
		}
		requestLayout();
	}

	/**
	 * Очистить теги
	 */
	public void clear() {
		// Removes every tag without calling the listener.
		container.removeAllViews();
		tagViews.clear();
	}

	/**
	 * Возвращает список выбранных тегов
	 * @param returnAllIfEmpty вернуть все теги, если нет выбранных
	 * @return Список выбранных тегов; если нет выбранных и returnAllIfEmpty, то все теги
	 */
	public Set<String> getSelectedTags(boolean returnAllIfEmpty) {
		// Duplicate texts collapse into one entry because the result is a set. For example, with
		// tags a, b, c and none selected, passing true returns all three and passing false returns
		// an empty set.
		Set<String> result = new HashSet<>();
		for (TextView tv : tagViews) {
			boolean active = (tv.getTag() instanceof Boolean) && (boolean) tv.getTag();
			if (active) {
				result.add(tv.getText().toString());
			}
		}
		if (result.size() == 0 && returnAllIfEmpty) {
			for (TextView tv : tagViews) {
				if (tv.getTag() instanceof Boolean) {
					result.add(tv.getText().toString());
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	public void setTagPadding(int unit, int padding) {
		// Only the horizontal padding is replaced. The value is converted from the given
		// TypedValue unit, and vertical padding keeps its dp default.
		tagPaddingHorizontal = (int) TypedValue
				.applyDimension(unit, padding, getResources().getDisplayMetrics());
		for (TextView tv : tagViews) {
			tv.setPadding(tagPaddingHorizontal, tagPaddingVertical, tagPaddingHorizontal, tagPaddingVertical);
		}
		requestLayout();
	}

	@SuppressWarnings("unused")
	public void setBgColorNormal(int color) {
		// Every existing tag is restyled at once, using its stored state.
		this.bgColorNormal = color;
		for (TextView tv : tagViews) {
			applyTagStyle(tv, (boolean)tv.getTag());
		}
	}

	@SuppressWarnings("unused")
	public void setBgColorSelected(int color) {
		this.bgColorSelected = color;
		for (TextView tv : tagViews) {
			applyTagStyle(tv, (boolean)tv.getTag());
		}
	}

	@SuppressWarnings("unused")
	public void setForeColorNormal(int color) {
		this.foreColorNormal = color;
		for (TextView tv : tagViews) {
			applyTagStyle(tv, (boolean)tv.getTag());
		}
	}

	@SuppressWarnings("unused")
	public void setForeColorSelected(int color) {
		this.foreColorSelected = color;
		for (TextView tv : tagViews) {
			applyTagStyle(tv, (boolean)tv.getTag());
		}
	}

	@SuppressWarnings("unused")
	public void setOnTagStateChangeListener(OnTagStateChangeListener l) {
		this.listener = l;
	}

	/**
	 * Включает режим выбора одного тега.
	 * @param singleValue true - один, false - многозначное
	 */
	@SuppressWarnings("unused")
	public void setSingleValue(boolean singleValue) {
		// Changes only how later clicks behave. Tags that are already selected stay selected.
		this.singleValue = singleValue;
	}

	public interface OnTagStateChangeListener {

		/**
		 * Called after a click, with the clicked tag's text and its new state.
		 */
		void onTagStateChanged(String tag, boolean selected);
	}
}
