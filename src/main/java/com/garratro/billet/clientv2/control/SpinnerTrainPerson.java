/*
 * Spinner control for choosing a train passenger, built on LabeledSpinner. createItemView builds
 * each row in code as a LinearLayout holding one TextView with a fixed id. PersonViewHolder finds
 * that view again by the id and, in bind, shows the passenger's full name. The accent colour marks
 * the selected item in the closed view, and the row background changes between closed and dropdown
 * views.
 */
package com.garratro.billet.clientv2.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Спиннер для выбора пассажира
 */
public class SpinnerTrainPerson extends LabeledSpinner<TrainPerson> {

	/**
	 * Set on the name view in createItemView and looked up in PersonViewHolder, so both must use
	 * this same value.
	 */
	private final int viewId = 777;
	private final int verticalPadding;
	private final int padding;
	private final int rightPadding;

	/**
	 * Конструктор
	 * @param context app context
	 * @param attrs Attributes as {@link AttributeSet}
	 */
	public SpinnerTrainPerson(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("SetTextI18n")
	public SpinnerTrainPerson(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Converted from dp to pixels once and reused for every row view.
		verticalPadding = AppUtils.dpToPx(getContext(), 4);
		padding = AppUtils.dpToPx(getContext(), 8);
		rightPadding = AppUtils.dpToPx(getContext(), 20);
	}

	@Override
	protected View createItemView(int type, ViewGroup parent, boolean isClosedView) {
		LinearLayout itemView = new LinearLayout(getContext());
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Closed views use 8 dp padding on every side. Dropdown rows use 4 dp vertically, no left
		// padding and 20 dp on the right.
		if (isClosedView) {
			// Compact mode
			itemView.setPadding(padding, padding, padding, padding);
		} else {
			itemView.setPadding(0, verticalPadding, rightPadding, verticalPadding);
		}
		itemView.setOrientation(LinearLayout.HORIZONTAL);
		itemView.setGravity(Gravity.BOTTOM | Gravity.START);

		LinearLayout.LayoutParams primaryTVLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView primaryTextView = new TextView(getContext());
		primaryTextView.setLayoutParams(primaryTVLp);
		primaryTextView.setId(viewId);
		// hintColor comes from LabeledSpinner. It is only the starting colour, because bind sets
		// the colour again.
		primaryTextView.setTextColor(hintColor);
		primaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		primaryTextView.setMaxLines(1);
		itemView.addView(primaryTextView);

		return itemView;
	}

	@Override
	protected TrainPerson getDesignItem() {
		// Sample passenger with placeholder names, so bind has a name to show.
		TrainPerson trainPerson = new TrainPerson();
		trainPerson.lastName = "Lastname";
		trainPerson.firstName = "Firstname";
		return trainPerson;
	}

	@Override
	protected PersonViewHolder createViewHolder(View view, boolean isClosedView) {
		return new PersonViewHolder(view);
	}

	protected class PersonViewHolder extends LabeledSpinner<TrainPerson>.ItemViewHolder {

		private final View itemView;
		private final TextView nameText;

		PersonViewHolder(View view) {
			itemView = view;
			nameText = view.findViewById(viewId);
		}

		@Override
		protected void bind(TrainPerson item, int position, boolean isClosedView) {
			// Only the selected item in the closed view gets the accent colour. Dropdown rows and
			// other positions use hintColor.
			nameText.setTextColor(isClosedView && position == spinner.getSelectedItemPosition()
					? AppSettings.getInstance().getAccentColor() : hintColor);
			nameText.setText(item.getNameFull());
			// The background is set on every bind, so a row always gets labelColor in the closed
			// view and transparent in the dropdown.
			itemView.setBackgroundColor(isClosedView ? labelColor : Color.TRANSPARENT);
		}

	}
}
