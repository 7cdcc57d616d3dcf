/*
 * Shows NfcTag items in a labelled spinner whose row views are built in code rather than inflated.
 * createItemView gives each child view a fixed id, and CardHolder looks those ids up again. The
 * holder's bind fills in a card icon, the tag name as title and the uid as subtitle. Background
 * and title colour depend on whether the row is a drop-down entry and whether it is the selected
 * one. getDesignItem supplies a fixed sample tag.
 */
package com.garratro.billet.clientv2.subscriptions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

public class SpinnerCardDsk extends LabeledSpinner<NfcTag> {
	/**
	 * These ids are set in createItemView and read back by CardHolder through findViewById. They
	 * must stay distinct within one row, because a lookup returns the first match.
	 */
	private final int rootId = 1;
	private final int textBlockId = 2;
	private final int iconId = 2016;
	private final int titleId = 7;
	private final int subtitleId = 3;

	public SpinnerCardDsk(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("SetTextI18n")
	public SpinnerCardDsk(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected View createItemView(int viewType, ViewGroup parent, boolean dropDown) {
		int dp4 = AppUtils.dpToPx(getContext(), 4);
		int dp8 = AppUtils.dpToPx(getContext(), 8);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout root = new LinearLayout(getContext());
		root.setId(rootId);
		root.setLayoutParams(layoutParams);
		root.setBackgroundResource(R.drawable.bg_item_ticket_active);
		// A drop-down row gets 8dp padding on all sides. The closed view gets no left padding, 4dp
		// top and bottom, and 20dp (dp4*5) on the right.
		if (dropDown)
			root.setPadding(dp8, dp8, dp8, dp8);
		else
			root.setPadding(0, dp4, dp4*5, dp4);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		// The icon is a fixed 48x48dp square, cropped to fill.
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
						AppUtils.dpToPx(getContext(), 48),
						AppUtils.dpToPx(getContext(), 48));

		ImageViewAccent icon = new ImageViewAccent(getContext());
		icon.setLayoutParams(iconParams);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		icon.setId(iconId);
		root.addView(icon);

		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		// An 8dp start margin separates the text column from the icon.
		textLayout.setMarginStart(AppUtils.dpToPx(getContext(), 8));
		LinearLayout textBlock = new LinearLayout(getContext());
		textBlock.setId(textBlockId);
		textBlock.setLayoutParams(textLayout);
		textBlock.setOrientation(LinearLayout.VERTICAL);
		root.addView(textBlock);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView t = new TextView(getContext());
		t.setLayoutParams(titleParams);
		t.setId(titleId);
		// The title is 16sp on one line. The subtitle below is 14sp bold, also on one line.
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		t.setMaxLines(1);
		textBlock.addView(t);

		LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		t = new TextView(getContext());
		t.setLayoutParams(subTitleParams);
		t.setId(subtitleId);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Passing the current typeface keeps its family and only adds bold.
		t.setTypeface(t.getTypeface(), Typeface.BOLD);
		t.setMaxLines(1);
		textBlock.addView(t);

		return root;
	}

	@Override
	protected NfcTag getDesignItem() {
		// The sample tag has a fixed name, the type "transport_card" and account id 0.
		NfcTag tag = new NfcTag();
		tag.setName("Some tag");
		tag.setType("transport_card");
		tag.setAccountId(0L);
		return tag;
	}

	/**
	 * Caches the icon, title and subtitle views once, using the ids assigned in createItemView.
	 */
	protected class CardHolder extends ItemViewHolder {
		final View itemView;
		final ImageViewAccent accentImage;
		final TextView titleText;
		final TextView subtitleText;

		private CardHolder(View view) {
			itemView = view;
			accentImage = itemView.findViewById(iconId);
			titleText = itemView.findViewById(titleId);
			subtitleText = itemView.findViewById(subtitleId);
		}

		@Override
		protected void bind(NfcTag item, int position, boolean dropDownView) {
			// Every tag shows the same card icon, whatever its type.
			accentImage.setImageResource(R.drawable.ic_credit_card_thin_black_24);
			subtitleText.setText(item.getUid());

			// In the drop-down, the row uses the inherited labelColor background, and only the
			// currently selected position gets the accent title colour. The closed view is
			// transparent with a hint-coloured title.
			if (dropDownView) {
				itemView.setBackgroundColor(labelColor);
				if (position == spinner.getSelectedItemPosition())
					titleText.setTextColor( AppSettings.getInstance().getAccentColor() );
				else
					titleText.setTextColor( hintColor );
			}
			else {
				itemView.setBackgroundColor(Color.TRANSPARENT);
				titleText.setTextColor( hintColor );
			}

			titleText.setText(item.getName());
		}
	}

	/**
	 * One holder type serves both view kinds, because bind receives the dropDown flag itself.
	 */
	@Override
	protected CardHolder createViewHolder(View view, boolean dropDown) {
		return new CardHolder(view);
	}

}
