/*
 * Abstract labeled drop-down: a RelativeLayout that builds all of its children in code (a row
 * holding a mandatory marker and a label, a Spinner below it and a 1 dp underline below that) and
 * reads its starting state from styled attributes. Subclasses supply the row views through
 * createItemView and createViewHolder, which the private ArrayAdapter pairs and binds for each
 * row. Choices made by the user reach the OnSelectListener, while selections made by setItems and
 * selectItem are absorbed through the one-shot suppressCallback flag. Enabled state, a fading
 * progress bar and saved instance state are handled here rather than by the base View.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.DimenIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class LabeledSpinner<T> extends RelativeLayout
{
	/**
	 * Receives only non-null items picked by the user; selections made in code are not reported.
	 */
	public interface OnSelectListener<T>
	{
		void onItemChosen(T item);
	}

	/**
	 * Per-row holder that a subclass creates once for each row view; the adapter keeps it as the
	 * view's tag and calls bind on every reuse, with dropDown telling the open list apart from the
	 * closed field.
	 */
	public abstract class ItemViewHolder
	{
		protected ItemViewHolder()
		{
		}

		protected abstract void bind(T item, int position, boolean dropDown);
	}

	/**
	 * Called right after createItemView with the same dropDown flag, so the holder can look up the
	 * children of the view it was just given.
	 */
	protected abstract LabeledSpinner<T>.ItemViewHolder createViewHolder(@NonNull View view, boolean dropDown);

	/**
	 * Read from the emphasizedAttr attribute and false when no attributes are given; it is left
	 * for subclasses to act on.
	 */
	protected boolean emphasized = false;
	private @Nullable OnSelectListener<T> onSelectListener;
	/**
	 * Visible only while mandatory is true; its alpha follows the spinner's alpha whenever the
	 * enabled state changes.
	 */
	private   final    TextView         mMandatoryMarker;

	/**
	 * Passes 0 as defStyleAttr, so no theme attribute supplies a default style.
	 */
	@SuppressWarnings("SameParameterValue")
	public LabeledSpinner(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Child ids 1 to 5 are fixed so that RelativeLayout rules can point at them, and the state
	 * setters run only once every child exists, because each of them touches a child view.
	 */
	@SuppressLint("SetTextI18n")
	public LabeledSpinner(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		Resources resources = getResources();
		hintColor = ContextCompat.getColor(context, ColorIds.colorHint);
		labelColor = ContextCompat.getColor(context, ColorIds.colorLabel);

		@StringRes int hint = 0;

		// These defaults come from the field initializers, which have already run after super();
		// with no attributes the view is enabled, underlined and not mandatory.
		boolean vMandatory  = mandatory;
		boolean vEnabled    = enabled;
		boolean vUnderline  = underlined;

		boolean altTextColor = false;

		if (attrs != null)
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.labeledSpinnerStyleable);
			hint = a.getResourceId(StyleableIds.LabeledSpinnerStyleable_hintAttr, 0);
			emphasized = a.getBoolean(StyleableIds.LabeledSpinnerStyleable_emphasizedAttr, false);
			vMandatory = a.getBoolean(StyleableIds.LabeledSpinnerStyleable_mandatoryAttr, false);
			vEnabled = a.getBoolean(StyleableIds.LabeledSpinnerStyleable_enabledAttr, true);
			vUnderline = a.getBoolean(StyleableIds.LabeledSpinnerStyleable_underlinedAttr, true);
			// When true, labelColor switches to colorLabelAlt below; the label text itself is
			// still drawn in colorText.
			altTextColor = a.getBoolean(StyleableIds.LabeledSpinnerStyleable_labelColorAttr, false);

			// recycle the TypedArray object
			a.recycle();
		}

		if (altTextColor)
		{
			labelColor = ContextCompat.getColor(context, ColorIds.colorLabelAlt);
		}

		/* View Group */
		LinearLayout viewGroup = new LinearLayout(getContext());

		LayoutParams layout = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		viewGroup.setLayoutParams(layout);
		viewGroup.setOrientation(LinearLayout.HORIZONTAL);
		viewGroup.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		// Id 3 is the anchor for the spinner's BELOW rule, so the spinner is stacked under this
		// row; changing one id without the other breaks the stacking.
		viewGroup.setId(3);
		addView(viewGroup);

		/* Mandatory marker */
		mMandatoryMarker = new TextView(getContext());

		LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		markParams.setMargins(0, 0, AppUtils.dpToPx(getContext(), 4), 0);
		mMandatoryMarker.setLayoutParams(markParams);
		mMandatoryMarker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		// In the layout editor a fixed red stands in for the accent color taken from AppSettings.
		mMandatoryMarker.setTextColor(isInEditMode() ? Color.rgb(255, 0, 0) : AppSettings.getInstance().getAccentColor());
		// Two full-block characters at 8 dp draw a small solid bar rather than readable text.
		mMandatoryMarker.setText("\u2588\u2588");
		mMandatoryMarker.setVisibility(GONE);
		mMandatoryMarker.setId(1);
		viewGroup.addView(mMandatoryMarker);

		labelView = new TextView(getContext());
		LinearLayout.LayoutParams labelViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		labelView.setLayoutParams(labelViewParams);

		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenIds.labelTextSize));
		labelView.setTextColor(ContextCompat.getColor(getContext(), ColorIds.colorText));
		labelView.setPadding(0, 0, 0, 0);
		if (hint != 0)
		{
			labelView.setText(hint);
		}
		else
		{
			// Fallback label used when the hint attribute is absent or set to 0.
			labelView.setText("select value");
		}
		labelView.setId(2);
		viewGroup.addView(labelView);

		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.BELOW, 3);

		spinner = new Spinner(getContext());
		spinner.setLayoutParams(params);
		spinner.setId(4);
		spinner.setPadding(0, AppUtils.dpToPx(getContext(), 4), AppUtils.dpToPx(getContext(), 16), 0);

		if (spinner.getBackground() != null)
		{
			Drawable spinnerBackground = spinner.getBackground();
			// SRC_ATOP recolors only the drawable's opaque pixels with the text color, so its
			// shape is kept.
			spinnerBackground.setColorFilter(new PorterDuffColorFilter(ResourcesCompat.getColor(getResources(), ColorIds.colorText, null), PorterDuff.Mode.SRC_ATOP));
		} // Not all of Spinners have drawable

		addView(spinner);

		underlineView = new View(getContext());
		underlineView.setBackgroundColor(AppUtils.getColorCompat(getContext(), ColorIds.colorText));

		RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				AppUtils.dpToPx(getContext(), 1));
		sepParams.setMargins(0, 0, 0, 0);
		// Placing the underline below the spinner completes the vertical order: label row, then
		// spinner, then underline.
		sepParams.addRule(RelativeLayout.BELOW, spinner.getId());

		underlineView.setLayoutParams(sepParams);
		underlineView.setId(5);
		addView(underlineView);

		// The fields start as not mandatory, enabled and underlined, so each call changes
		// something only when the attribute differs from that default; updateEnabled is told not
		// to animate the initial state.
		setMandatory(vMandatory);
		updateEnabled(vEnabled, false);
		setUnderline(vUnderline);

		if (isInEditMode())
		{
			// Editor previews show the subclass's sample item as a one-item list, so the row
			// layout is visible at design time.
			T designItem = getDesignItem();

			if (designItem != null)
			{
				setItems(Collections.singletonList(designItem));
			}
		}

		requestLayout();

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// setItems and selectItem raise this flag before a selection made in code; the
				// first callback after that is consumed and clears the flag, so only user choices
				// reach the listener.
				if (suppressCallback)
				{
					suppressCallback = false;
					return;
				}

				if (LabeledSpinner.this.getAdapter() != null)
				{
					// The position indexes the current adapter, so the item handed to the listener
					// is the one shown in that row.
					T item = LabeledSpinner.this.getAdapter().getItem(position);
					if (item != null && LabeledSpinner.this.onSelectListener != null)
					{
						LabeledSpinner.this.onSelectListener.onItemChosen(item);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	//region Modified properties
	private boolean mandatory  = false;
	/**
	 * The control's own enabled flag, returned by isEnabled. super.setEnabled is never called, so
	 * only the inner spinner is actually disabled.
	 */
	private boolean enabled    = true;
	private boolean underlined = true;

	/**
	 * Resolved once in the constructor from colorHint and kept for subclasses.
	 */
	protected final Integer hintColor;
	protected Integer labelColor;
	//endregion

	//region Fields
	protected TextView labelView;
	protected Spinner spinner;
	protected View underlineView;
	private boolean suppressCallback = false;
	/**
	 * Created by the first showProgress and reused by later calls.
	 */
	private ProgressBar progressBar;
	/**
	 * True from showProgress until the next updateEnabled call, which fades the bar out.
	 */
	private boolean loading = false;
	//endregion

	protected abstract T getDesignItem();

	/**
	 * Searches the adapter in order using itemsEqual and selects the first match. It returns true
	 * when the item is found, even if it is already selected, and false when there is no adapter
	 * or no match; in those cases the selection is left unchanged.
	 */
	public boolean selectItem(final T item)
	{
		Adapter ad = getAdapter();
		if(ad == null)
			return false;

		for(int c = 0; c < ad.getCount(); c++)
		{
			if(itemsEqual(item, (T)ad.getItem(c)))
			{
				// AdapterView reports a selection only when the position changes, so raising the
				// flag for the current position would swallow the user's next real choice.
				if(c != spinner.getSelectedItemPosition())
				{
					suppressCallback = true;
					spinner.setSelection(c, true);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Defaults to equals; item1 is the value given to selectItem, so it must be non-null unless a
	 * subclass overrides this method.
	 */
	protected boolean itemsEqual(T item1, T item2)
	{
		return item1.equals(item2);
	}

	/**
	 * Creates a fresh row view; the adapter calls it only when there is no recycled view to reuse.
	 */
	protected abstract View createItemView(int position, ViewGroup parent, boolean dropDown);

	/**
	 * Returns null when there is no adapter or when the spinner reports no selection (-1), as it
	 * does for an empty list.
	 */
	public T getItem()
	{
		T currentItem = null;

		Adapter ad = getAdapter();

		if (ad == null)
		{
			return currentItem;
		}
		int currentPos = spinner.getSelectedItemPosition();
		if (currentPos != -1)
		{
			currentItem = (T) ad.getItem(currentPos);
		}
		return currentItem;
	}

	/**
	 * Disables the control and fades in a centered indeterminate bar tinted with the accent color.
	 * A repeat call while loading does nothing more. Any later setEnabled call, with either value,
	 * fades the bar out and clears loading, so re-enabling is the way loading ends.
	 */
	public void showProgress()
	{
		if(enabled)
			setEnabled(false);
		if(!loading)
		{
			if(progressBar == null)
			{
				final int PADDING = AppUtils.dpToPx(getContext(), 4);
				// Uses the current size; before the first layout it is 0 and the bar wraps its
				// content instead. For example, a 200x48
				// px view with 4 dp = 8 px gives a 40 px square bar.
				int size = Math.min(getWidth(), getHeight());
				if(size > PADDING)
					size -= PADDING;
				LayoutParams pLayout = size > 0 ? new LayoutParams(size, size)
						: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pLayout.addRule(CENTER_IN_PARENT);
				progressBar = new ProgressBar(getContext());
				progressBar.setLayoutParams(pLayout);
				progressBar.setIndeterminate(true);
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));
				// The bar starts transparent and invisible so that animateVisibility can fade it
				// in.
				progressBar.setAlpha(0f);
				progressBar.setVisibility(INVISIBLE);
				addView(progressBar);
			}
			AppUtils.animateVisibility(progressBar, VISIBLE);
			loading = true;
		}
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Each call installs a new adapter. Spinner then reports the selection of position 0 for a
	 * non-empty list, and the raised flag absorbs that event so that loading items does not look
	 * like a user choice.
	 */
	public void setItems(List<T> items)
	{
		suppressCallback = true;
		spinner.setAdapter(new SpinnerAdapter(items));
	}

	/**
	 * Sorts a copy, so the caller's list keeps its order.
	 */
	public void setItemsSorted(List<T> items, Comparator<T> comparator)
	{
		List<T> sorted = new ArrayList<>(items);
		sorted.sort(comparator);
		setItems(sorted);
	}

	/**
	 * Takes a string resource id.
	 */
	public void setLabel(int id)
	{
		labelView.setText(id);
	}

	public void setLabel(String value)
	{
		labelView.setText(value);
	}

	/**
	 * Only a real change touches the marker, so repeated calls with the same value have no effect.
	 */
	public void setMandatory(boolean value)
	{
		if (mandatory != value)
		{
			mandatory = value;
			mMandatoryMarker.setVisibility(mandatory ? VISIBLE : GONE);
		}
	}

	public void setOnSelectListener(@Nullable OnSelectListener<T> listener)
	{
		onSelectListener = listener;
	}

	/**
	 * User-facing path: the change is animated, unlike the initial state set in the constructor.
	 */
	@Override
	public void setEnabled(final boolean value)
	{
		updateEnabled(value, true);
	}

	/**
	 * INVISIBLE rather than GONE keeps the 1 dp line's space, so hiding the underline does not
	 * shift the layout.
	 */
	public void setUnderline(boolean value)
	{
		if (underlined != value)
		{
			underlined = value;
			underlineView.setVisibility(underlined ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * Runs after enabled already holds the new value, so it fades alpha from 0.35 up to 1 when
	 * enabling and from 1 down to 0.35 when disabling, linearly (a null interpolator) over 200 ms;
	 * the label always keeps full alpha.
	 */
	private void animateEnabledChange()
	{
		ValueAnimator anim;
		if (enabled)
		{
			anim = ValueAnimator.ofFloat(.35f, 1.0f);
		}
		else
		{
			anim = ValueAnimator.ofFloat(1.0f, .35f);
		}
		anim.setDuration(200).setInterpolator(null);
		anim.setRepeatCount(0);
		anim.addUpdateListener(animation -> applyAnimatedAlpha(animation));
		//Listening Animation States.
		anim.addListener(
				new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{
					}

					@Override
					public void onAnimationEnd(Animator animator)
					{
					}

					@Override
					public void onAnimationCancel(Animator animator)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animator)
					{
					}
				});
		//Starting the Animation.
		anim.start();
	}

	/**
	 * Null until the first setItems; the cast holds because setItems only ever installs a
	 * SpinnerAdapter.
	 */
	private SpinnerAdapter getAdapter()
	{
		return (SpinnerAdapter)spinner.getAdapter();
	}

	/**
	 * The same animated value goes to the spinner and the marker, so both fade together.
	 */
	private void applyAnimatedAlpha(ValueAnimator animation)
	{
		if (spinner != null)
		{
			spinner.setAlpha((Float) animation.getAnimatedValue());
			mMandatoryMarker.setAlpha((Float) animation.getAnimatedValue());
		}
	}

	/**
	 * Applies the state only when it changes, jumping straight to the final alpha when animate is
	 * false. The loading cleanup below runs on every call, whether or not the state changed.
	 */
	private void updateEnabled(boolean value, boolean animate)
	{
		if(enabled != value)
		{
			enabled = value;
			spinner.setEnabled(enabled);
			if (animate)
			{
				animateEnabledChange();
			}
			else
			{
				spinner.setAlpha(enabled ? 1.0f : 0.35f);
				mMandatoryMarker.setAlpha(!enabled ? 0.35f : 1.0f);
			}
		}

		if(loading)
		{
			if (progressBar != null)
			{
				AppUtils.animateVisibility(progressBar, INVISIBLE);
				loading = false;
			}
		}
	}

	/**
	 * ArrayAdapter holds the list and supplies getItem. The simple_list_item_1 layout passed to it
	 * is never inflated, because both view methods are overridden to use the subclass's views.
	 */
	private class SpinnerAdapter extends ArrayAdapter<T>
	{
		protected SpinnerAdapter(List<T> items)
		{
			super(LabeledSpinner.this.getContext(), android.R.layout.simple_list_item_1, items);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			LabeledSpinner<T>.ItemViewHolder holder;
			// A new row gets its holder stored as the tag. A recycled row reads the holder back
			// from the tag, which works because recycled views come from these same methods.
			if (convertView == null)
			{
				convertView = LabeledSpinner.this.createItemView(position, parent, true);
				holder = LabeledSpinner.this.createViewHolder(convertView, true);
				convertView.setTag(holder);
			}
			else
			{
				holder = (LabeledSpinner<T>.ItemViewHolder) convertView.getTag();
			}
			T item = getItem(position);
			holder.bind(item, position, true);
			return convertView;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Same pattern as the drop-down rows, but for the closed field, with dropDown set to
			// false.
			LabeledSpinner<T>.ItemViewHolder holder;
			if (convertView == null)
			{
				convertView = LabeledSpinner.this.createItemView(position, parent, false);
				holder = LabeledSpinner.this.createViewHolder(convertView, false);
				convertView.setTag(holder);
			}
			else
			{
				holder = (LabeledSpinner<T>.ItemViewHolder) convertView.getTag();
			}
			T item = getItem(position);
			holder.bind(item, position, false);
			return convertView;
		}
	}

	/**
	 * The inner views share fixed ids in every instance, so their states are kept in this view's
	 * own state rather than in the window's container, where instances would overwrite each other.
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		dispatchThawSelfOnly(container);
	}

	/**
	 * Bundles the base state together with the spinner's hierarchy state, which includes its
	 * selected position, under the keys "super" and "children"; onRestoreInstanceState reads the
	 * same keys after casting to Bundle.
	 */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		AppUtils.logDebug("----- SAVE STATE START");

		SparseArray<Parcelable> children = new SparseArray<>();
		spinner.saveHierarchyState(children);
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putSparseParcelableArray("children", children);
		return state;

	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		AppUtils.logDebug("----- RESTORE STATE START");

		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		spinner.restoreHierarchyState(bundle.getSparseParcelableArray("children"));

		AppUtils.logDebug("----- RESTORE STATE DONE");
	}
}
