/*
 * Spinner control for choosing a train seat, built on LabeledSpinner. createItemView builds each
 * row in code as a horizontal LinearLayout with three TextViews tagged with fixed ids.
 * SeatViewHolder looks those ids up again and, in bind, fills in the seat number and, for
 * non-empty seats in the closed view, the price. An optional SeatLabelProvider, set with
 * setLabelProvider together with a string argument, is asked during bind for an extra label and an
 * availability flag. That flag sets the row's colours and clickability.
 */
package com.garratro.billet.clientv2.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.CurrencyUnit;
import app.theme.ThemeColorUtils;
import app.util.AppUtils;
import app.util.LocaleFormats;
import app.util.NullSafePair;

import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;
import com.garratro.billet.commonlib.data.dtotrain.TSeat;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

/**
 * Спиннер для выбора места
 */
public class SpinnerTSeat extends LabeledSpinner<TSeat> {

	/**
	 * These ids are assigned in createItemView and looked up again by SeatViewHolder, so each pair
	 * must stay equal and distinct within one row.
	 */
	private final int primaryViewId = 6;
	private final int secondaryViewId = 2;
	private final int tertiaryViewId = 3;
	private final int verticalPadding;
	private final int padding;
	private final int marginStart;
	private final int rightPadding;
	/** Provides the secondary label and availability of a seat */
	private SeatLabelProvider labelProvider;
	/**
	 * Passed unchanged as the second argument of every computeLabel call.
	 */
	private String labelArgument;

	/**
	 * Конструктор
	 * @param context App context
	 * @param attrs Attributes as {@link AttributeSet}
	 */
	public SpinnerTSeat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("SetTextI18n")
	public SpinnerTSeat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Dimensions are converted from dp to pixels once here and reused for every row view
		// created afterwards.
		verticalPadding = AppUtils.dpToPx(getContext(), 4);
		padding = AppUtils.dpToPx(getContext(), 8);
		marginStart = AppUtils.dpToPx(getContext(), 16);
		rightPadding = AppUtils.dpToPx(getContext(), 20);
	}

	@Override
	protected View createItemView(int type, ViewGroup parent, boolean isClosedView) {
		LinearLayout itemView = new LinearLayout(getContext());
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Closed views get equal padding on all sides. Dropdown rows have no left padding and a
		// wider right padding (4 dp vertical, 20 dp right).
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
		primaryTextView.setId(primaryViewId);
		primaryTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextLabel));
		primaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		primaryTextView.setMaxLines(1);
		itemView.addView(primaryTextView);

		LinearLayout.LayoutParams secondaryTVLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		secondaryTVLp.setMarginStart(marginStart);
		TextView secondaryTextView = new TextView(getContext());
		secondaryTextView.setLayoutParams(secondaryTVLp);
		secondaryTextView.setId(secondaryViewId);
		secondaryTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextLabel));
		secondaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		secondaryTextView.setMaxLines(2);
		itemView.addView(secondaryTextView);

		// The third view shows the formatted price. bind sets its text to null for empty seats and
		// for dropdown rows.
		LinearLayout.LayoutParams tertiaryViewTVLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tertiaryViewTVLp.setMarginStart(marginStart);
		TextViewPrimaryDark tertiaryTextView = new TextViewPrimaryDark(getContext());
		tertiaryTextView.setGravity(Gravity.END);
		tertiaryTextView.setLayoutParams(tertiaryViewTVLp);
		tertiaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tertiaryTextView.setId(tertiaryViewId);
		tertiaryTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextLabel));
		tertiaryTextView.setMaxLines(1);
		itemView.addView(tertiaryTextView);
		return itemView;
	}

	@Override
	protected TSeat getDesignItem() {
		// The sample seat is of the empty kind, so bind shows only its number "123" and no price.
		TSeat tSeat = TSeat.createEmptySeat("123");
		return tSeat;
	}

	@Override
	protected boolean itemsEqual(TSeat item1, TSeat item2) {
		return super.itemsEqual(item1, item2);
	}

	@Override
	protected SeatViewHolder createViewHolder(View view, boolean isClosedView) {
		return new SeatViewHolder(view);
	}

	/**
	 * Устанавливает поставщика дополнительной надписи для места
	 * @param labelProvider Поставщик надписи
	 * @param arg Аргумент для {@link SeatLabelProvider}
	 */
	public void setLabelProvider(SeatLabelProvider labelProvider, String arg) {
		// Only stored here. The new provider and argument take effect the next time rows are
		// bound.
		this.labelProvider = labelProvider;
		labelArgument = arg;
	}

	/**
	 * Caches the three child views of one row so that bind does not search for them again on each
	 * call.
	 */
	protected class SeatViewHolder extends LabeledSpinner<TSeat>.ItemViewHolder {

		private final View itemView;
		private final TextView primaryText;
		private final TextView secondaryText;
		private final TextView tertiaryText;

		SeatViewHolder(View view) {
			itemView = view;
			primaryText = view.findViewById(primaryViewId);
			secondaryText = view.findViewById(secondaryViewId);
			tertiaryText = view.findViewById(tertiaryViewId);
		}

		@Override
		protected void bind(TSeat item, int position, boolean isClosedView) {
			primaryText.setTextColor(isClosedView && position == spinner.getSelectedItemPosition()
					? AppSettings.getInstance().getAccentColor()
					: ThemeColorUtils.resolveAttrColor(primaryText.getContext(), R.attr.colorTextLabel, Color.GRAY));
			primaryText.setText(item.seatNumber);
			// The price appears only in the closed view and only for seats whose type is not
			// EMPTY. In the layout editor the currency is fixed to USD instead of being read from
			// AppSettings.
			if (item.type != TSeat.Type.EMPTY && isClosedView) {
				CurrencyUnit unit = CurrencyUnit.of(
						isInEditMode() ? "USD"
						: AppSettings.getInstance().getCurrencyCode());
				// The decimal count and symbol both come from the currency unit, so the price is
				// printed with that currency's own number of fraction digits.
				String j = LocaleFormats.formatDecimalWithUnit(item.price, unit.getFractionDigits(), unit.getSymbol());
				tertiaryText.setText(j);
			} else {
				tertiaryText.setText(null);
			}

			// The provider is consulted only for the closed view. Dropdown rows always take the
			// branch below, with no label.
			if (labelProvider != null && isClosedView) {
				NullSafePair<String, Boolean> labelInfo = labelProvider.computeLabel(item, labelArgument);
				// A null or empty label hides the second view with GONE, so it takes no space in
				// the row.
				if(TextUtils.isEmpty(labelInfo.first)) {
					secondaryText.setVisibility(View.GONE);
				} else {
					secondaryText.setVisibility(View.VISIBLE);
					secondaryText.setText(labelInfo.first);
				}
				// A false flag marks the seat unavailable. The row is made clickable so it takes
				// the touch itself, and the seat number and label switch to the inactive colour.
				if (!labelInfo.second) {
					// проинвертированная логика
					itemView.setClickable(true);
					tertiaryText.setTextColor(ContextCompat.getColor(tertiaryText.getContext(), R.color.colorTextLabel));
					primaryText.setTextColor(ContextCompat.getColor(tertiaryText.getContext(), R.color.colorControlDecorInactive));
					secondaryText.setTextColor(ContextCompat.getColor(tertiaryText.getContext(), R.color.colorControlDecorInactive));
				} else {
					// An available seat leaves the row non-clickable and uses normal colours. The
					// selected position gets the accent colour.
					itemView.setClickable(false);
					tertiaryText.setTextColor(ContextCompat.getColor(tertiaryText.getContext(), R.color.colorTextLabel));
					primaryText.setTextColor(position == spinner.getSelectedItemPosition()
							? AppSettings.getInstance().getAccentColor()
							: ContextCompat.getColor(tertiaryText.getContext(), R.color.colorTextLabel));
					secondaryText.setTextColor(ContextCompat.getColor(tertiaryText.getContext(), R.color.colorTextLabel));
				}
			} else {
				// Without a provider, or in a dropdown row, the label is hidden and the row stays
				// non-clickable. The accent colour is used only for the selected item in the
				// closed view.
				secondaryText.setVisibility(View.GONE);
				itemView.setClickable(false);
				tertiaryText.setTextColor(ContextCompat.getColor(tertiaryText.getContext(), R.color.colorTextLabel));
				primaryText.setTextColor(isClosedView && position == spinner.getSelectedItemPosition()
						? AppSettings.getInstance().getAccentColor()
						: ContextCompat.getColor(tertiaryText.getContext(), R.color.colorTextLabel));
				secondaryText.setTextColor(ContextCompat.getColor(tertiaryText.getContext(), R.color.colorTextLabel));
			}
		}

	}

	/**
	 * Поставщик дополнительной надписи для места
	 */
	public interface SeatLabelProvider {

		/** Возвращает надпись и признак доступности места */
		NullSafePair<String,Boolean> computeLabel(TSeat tSeat, String args);

	}

}
