/*
 * Builds a labelled dropdown entirely in code: a top row holding a mandatory marker and a label, a
 * Spinner placed below that row, and a 1dp divider below the spinner. The constructor creates
 * these children, then reads the label, compact, mandatory and enabled settings from XML
 * attributes. setItems or setValues installs a new ItemAdapter each call, and getText and
 * getValues read back from whatever adapter the spinner holds. Enabling or disabling dims the
 * spinner and the marker together to 0.35 alpha, either at once or through a 200 ms animation.
 */
package com.garratro.billet.commonlib.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.DimenIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class CommonSpinner extends RelativeLayout {
    /**
     * Read both when setItems picks the adapter's layout and each time ItemAdapter inflates a new
     * row, so a later change affects rows inflated after it.
     */
    protected boolean compact = false;
    protected View divider;
    protected Spinner spinner;
    protected TextView labelView;
    /**
     * Kept separately from the View's own enabled flag; it starts true, so the constructor's
     * applyEnabled call with the default true changes nothing.
     */
    private boolean enabled = true;
    private boolean mandatory = false;
    private boolean progressVisible = false;
    /**
     * Created once in the constructor; applyEnabled and updateAlpha always dim it together with
     * the spinner.
     */
    private final TextView mandatoryMarker;
    private ProgressBar progressBar;

    public CommonSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public CommonSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = getResources();

        LinearLayout horizontalLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        horizontalLayout.setLayoutParams(layoutParams);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The ids 4 and 2 only serve as anchors for the RelativeLayout BELOW rules: the spinner
        // sits below this row (id 4) and the divider below the spinner (id 2).
        horizontalLayout.setId(4);

        this.addView(horizontalLayout);

        mandatoryMarker = new TextView(getContext());

        LinearLayout.LayoutParams markerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        markerLayoutParams.setMargins(0, 0, AppUtils.dpToPx(getContext(), 4), 0);
        mandatoryMarker.setLayoutParams(markerLayoutParams);
        mandatoryMarker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        // In the layout editor a fixed red is used instead of the accent colour read from
        // AppSettings.
        mandatoryMarker.setTextColor(isInEditMode() ?
                Color.rgb(0xff, 0, 0) :
                AppSettings.getInstance().getAccentColor()
        );
        // Two block characters form the marker; it stays GONE until setMandatory(true).
        mandatoryMarker.setText("\u2588\u2588");
        mandatoryMarker.setVisibility(GONE);

        horizontalLayout.addView(mandatoryMarker);

        labelView = new TextView(getContext());
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        labelView.setLayoutParams(textViewLayoutParams);
        // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenIds.secondDimenId));
        labelView.setPadding(0, 0, 0, 0);
        horizontalLayout.addView(labelView);
        // Placeholder text, replaced below when the label attribute names a string resource.
        labelView.setText("select value");

        RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        spinnerLayoutParams.setMargins(0, 0, 0, 0);
        spinnerLayoutParams.addRule(RelativeLayout.BELOW, 4);

        spinner = new Spinner(getContext());
        spinner.setLayoutParams(spinnerLayoutParams);
        spinner.setId(2);
        // 4dp top padding and 16dp right padding.
        spinner.setPadding(0, AppUtils.dpToPx(getContext(), 4), AppUtils.dpToPx(getContext(), 16), 0);
        addView(spinner);

        // The preview sample is set before the attributes are read, so compact is still false here
        // and the sample uses the full item layout.
        if (isInEditMode()) {
            setValues(Collections.singletonList("spinner value"));
        }

        divider = new View(getContext());
        divider.setBackgroundColor(AppUtils.getColorCompat(getContext(), ColorIds.colorMuted));
        spinnerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(getContext(), 1)
        );
        spinnerLayoutParams.setMargins(0, 0, 0, 0);
        spinnerLayoutParams.addRule(RelativeLayout.BELOW, 2);
        divider.setLayoutParams(spinnerLayoutParams);
        addView(divider);

        // With no attrs the view keeps the placeholder label and stays non-compact, not mandatory
        // and enabled.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.spinnerAttrs);
            int text = a.getResourceId(StyleableIds.labelAttr, 0);
            if (text != 0) labelView.setText(text);
            compact = a.getBoolean(StyleableIds.compactAttr, false);
            setMandatory(a.getBoolean(StyleableIds.mandatoryAttr, false));
            // Applied without animation so a view declared disabled starts at 0.35 alpha directly.
            applyEnabled(a.getBoolean(StyleableIds.enabledAttr, true), false);

            a.recycle();
        }
        this.requestLayout();
    }

    /**
     * The direction comes from the already updated enabled field: enabling runs 0.35 to 1,
     * disabling 1 to 0.35, over 200 ms; a null interpolator makes the change linear.
     */
    private void animateAlpha() {
        ValueAnimator animator = enabled ?
                ValueAnimator.ofFloat(0.35f, 1f) :
                ValueAnimator.ofFloat(1f, 0.35f);
        animator.setDuration(200).setInterpolator(null);
        animator.setRepeatCount(0);
        animator.addUpdateListener(this::updateAlpha);
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Each animation frame writes the same alpha to the spinner and the marker.
     */
    private void updateAlpha(ValueAnimator valueAnimator) {
        if (spinner != null) {
            spinner.setAlpha((float) valueAnimator.getAnimatedValue());
            mandatoryMarker.setAlpha((float) valueAnimator.getAnimatedValue());
        }
    }

    /**
     * The enabled state and alpha change only when the value differs; the progress-bar check below
     * runs on every call.
     */
    private void applyEnabled(boolean enabled, boolean animate) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            spinner.setEnabled(enabled);

            if (animate)
                animateAlpha();
            else {
                spinner.setAlpha(enabled ? 1f : 0.35f);
                mandatoryMarker.setAlpha(enabled ? 1f : 0.35f);
            }
        }
        if (progressVisible && progressBar != null) {
            AppUtils.animateVisibility(progressBar, INVISIBLE);
            progressVisible = false;
        }
    }

    /**
     * A new adapter is built on every call. With updateExisting the current selection listener is
     * taken off while setAdapter runs and the same listener is put back afterwards; without it the
     * listener stays attached throughout.
     */
    public void setItems(List<String> items, boolean updateExisting) {
        // The same compact choice that ItemAdapter.getView repeats when it inflates rows itself.
        int layoutID = compact ? LayoutIds.spinnerItemCompact : LayoutIds.spinnerItem;

        AdapterView.OnItemSelectedListener listener = null;

        if (updateExisting) {
            listener = spinner.getOnItemSelectedListener();
            spinner.setOnItemSelectedListener(null);
        }

        ArrayAdapter<String> adapter = new ItemAdapter(getContext(), layoutID, ResourceIds.itemText, items);
        // Dropdown rows use one layout whatever the compact setting.
        adapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
        spinner.setAdapter(adapter);

        if (updateExisting) {
            spinner.setOnItemSelectedListener(listener);
        }
    }

    /**
     * Returns null when nothing is selected, for example on an empty list, or when the selected
     * item is null; otherwise the item's toString.
     */
    public String getText() {
        if (spinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) return null;
        return spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : null;
    }

    /**
     * Copies the adapter's items into a new list; with no adapter set the result is empty. The
     * cast expects an adapter installed by setItems.
     */
    public List<String> getValues() {
        List<String> values = new ArrayList<>();

        ItemAdapter adapter = (ItemAdapter) spinner.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++)
                values.add(adapter.getItem(i));
        }
        return values;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Animates the change; super.setEnabled is not called, so isEnabled reports this class's own
     * field.
     */
    @Override
    public void setEnabled(boolean value) {
        applyEnabled(value, true);
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
    }

    public void setLabel(String value) {
        labelView.setText(value);
    }

    /**
     * Only a real change touches the marker's visibility.
     */
    public void setMandatory(boolean value) {
        if (this.mandatory != value) {
            this.mandatory = value;

            mandatoryMarker.setVisibility(value ? VISIBLE : GONE);
        }
    }

    /**
     * Goes straight to the inner spinner; setItems with updateExisting carries this listener over
     * to the new adapter.
     */
    public void setOnSelectListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Calls setItems without detaching the selection listener.
     */
    public void setValues(List<String> items) {
        setItems(items, false);
    }

    /**
     * Reuses recycled rows and caches each row's TextView in a ViewHolder stored as the row's tag,
     * so findViewById runs once per inflated row.
     */
    private class ItemAdapter extends ArrayAdapter<String> {
        public ItemAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            ViewHolder holder;
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(spinner.getContext());
                // Inflated with a null parent, so layout_ attributes on the item layout's root are
                // not applied.
                row = inflater.inflate(compact ? LayoutIds.spinnerItemCompact : LayoutIds.spinnerItem, null);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }
            String item = getItem(position);
            // The text is the string at this position in the list given to setItems.
            holder.textView.setText(item);
            return row;
        }

        private class ViewHolder {
            TextView textView;

            ViewHolder(View view) {
                textView = view.findViewById(ResourceIds.itemText);
            }
        }
    }
}
