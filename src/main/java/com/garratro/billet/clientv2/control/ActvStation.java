/*
 * Station auto-complete field that gives its base class a drop-down row layout, a view holder, a
 * match rule and a display string. Each row pairs a train icon with a text label. The holder finds
 * that label by a fixed id and fills it with the station's name in the app language. Filtering
 * compares the typed text, ignoring case, with both the localized name and the station's plain
 * name field.
 */
package com.garratro.billet.clientv2.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.BaseAutoCompleteField;
import com.garratro.billet.commonlib.data.dtotrain.Station;

import enr.transit.maf.R;

public class ActvStation extends BaseAutoCompleteField<Station> {
	/**
	 * Id given to each row's label. StationViewHolder finds the label with findViewById using this
	 * same constant, so the two must stay in step.
	 */
	private static final int TEXT_VIEW_ID = 2;

	/**
	 * Read each time a drop-down row is built and combined with vertical centering as the row's
	 * gravity. START puts the icon first; any other value puts the label first.
	 */
	private int labelGravity = Gravity.START;
	private final String language;

	public ActvStation(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActvStation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Language code read once at construction and passed to getLocalizedName for every station
		// shown or matched.
		language = context.getString(R.string.app_lang);
	}

	@Override
	protected View createDropDownView(int viewType, ViewGroup viewGroup) {
		final int padding = AppUtils.dpToPx(getContext(), 4);
		final int vertPadding = AppUtils.dpToPx(getContext(), 8);
		final int imageSize = AppUtils.dpToPx(getContext(), 24);
		final LinearLayout mainView = new LinearLayout(getContext());

		mainView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mainView.setOrientation(LinearLayout.HORIZONTAL);
		mainView.setGravity(labelGravity | Gravity.CENTER_VERTICAL);
		final ImageView stationImage = new ImageView(getContext());
		final LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(imageSize, imageSize);
		imageLp.setMargins(padding, vertPadding, padding, vertPadding);
		stationImage.setLayoutParams(imageLp);
		stationImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		stationImage.setImageResource(R.drawable.ic_train_24);

		final TextView textView = new TextView(getContext());
		final LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textLp.setMargins(padding, vertPadding, padding, vertPadding);
		textView.setLayoutParams(textLp);
		// getDimension already returns pixels, so the pixel unit keeps the size from being scaled
		// a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.sizeControlContent));
		textView.setId(TEXT_VIEW_ID);

		if (labelGravity == Gravity.START) {
			mainView.addView(stationImage);
			mainView.addView(textView);
		} else {
			mainView.addView(textView);
			mainView.addView(stationImage);
		}
		return mainView;
	}

	@Override
	protected BaseAutoCompleteField<Station>.ItemViewHolder createViewHolder(View dropDownView) {
		return new StationViewHolder(dropDownView);
	}

	@Override
	protected boolean matches(Station item, String constraint) {
		// A null constraint lets every station through, while a null station never matches.
		if (constraint == null) {
			return true;
		}
		if (item == null) {
			return false;
		}
		// Example: typing "CEN" becomes "cen" and matches a station whose localized name is
		// "Central", even if its plain name differs.
		String sFilter = constraint.toLowerCase();
		return itemToString(item).toLowerCase().contains(sFilter) ||
				item.name.toLowerCase().contains(sFilter);
	}

	@Override
	protected String itemToString(Station station) {
		return station == null ? "" : station.getLocalizedName(language);
	}

	public void setLabelGravity(int labelGravity) {
		this.labelGravity = labelGravity;
	}

	protected class StationViewHolder extends BaseAutoCompleteField<Station>.ItemViewHolder {
		private final TextView labelView;

		protected StationViewHolder(View view) {
			super(view);
			labelView = view.findViewById(TEXT_VIEW_ID);
		}

		@Override
		protected void bind(Station item) {
			// The label shows the same string that matches tests, so a null station shows as empty
			// text.
			labelView.setText(itemToString(item));
		}
	}
}
