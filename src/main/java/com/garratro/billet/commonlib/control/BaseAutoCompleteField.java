/*
 * Composite form field: a label row with an optional mandatory marker sits above a single-line
 * AutoCompleteTextView subclass, with a thin underline below, all placed by RelativeLayout rules.
 * Callers load choices with setItems, which builds a fresh adapter over copies of the list. Typing
 * or a touch runs the adapter's filter, which asks the subclass's matches() about each item, and
 * the popup draws rows through createDropDownView, createViewHolder and itemToString. The chosen
 * item lives in selectedItem: a popup click sets it, any text change clears it, and getItem tries
 * to recover it from the text. showProgress disables the field and shows a spinner, and any later
 * setEnabled call hides the spinner again.
 */
package com.garratro.billet.commonlib.control;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import com.garratro.billet.commonlib.ColorIds;
import com.garratro.billet.commonlib.DimenIds;
import com.garratro.billet.commonlib.StyleableIds;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Поле с автоматическим подбором значений
 * Может использоваться как "dropdownlist" - если completionThreshold=0 -
 * тогда список значений появляется при касании поля
 *
 */
public abstract class BaseAutoCompleteField<T extends Object> extends RelativeLayout{
    private final TextView mandatoryMarker;
    private final TextView labelView;
    private final View underline;
    /**
     * Inner-class instance, so its overrides read completionThreshold and itemToString from this
     * field.
     */
    private final BaseAutoCompleteField<T>.DropDownEditText autoCompleteView;
    private boolean mandatory;
    /**
     * Raw threshold as given; unlike the platform threshold it may be 0 or negative, which the
     * inner view treats as "filter at any length, open on touch".
     */
    private int completionThreshold;
    /**
     * Own enabled flag: setEnabled never forwards it to this layout's View state, and isEnabled
     * reports it.
     */
    private boolean enabled = true;
    /**
     * Null means no confirmed choice; set by a popup click, setItem or getItem's unique-match
     * lookup, and cleared by every text change.
     */
    private T selectedItem;
    private boolean clearOnEmpty = true;
    // loading
    private ProgressBar progressBar;
    /**
     * True while the spinner is shown; set by showProgress and reset by applyEnabled.
     */
    private boolean loading;
    /**
     * Master list from the last setItems; setItem only accepts items found here by equals().
     */
    private final List<T> items = new ArrayList<>();
    /**
     * AutoCompleteTextView replaces the text before it invokes this listener, so the watcher has
     * already cleared selectedItem and this assignment is the one that survives. The position
     * indexes the adapter's current filtered rows, not items.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedItem = ((ItemAdapter) autoCompleteView.getAdapter()).getItem(position);
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit, including a programmatic setText, drops the confirmed choice, so code that
            // sets text must assign selectedItem afterwards, as setItem does.
            selectedItem = null;
        }
    };

    public BaseAutoCompleteField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAutoCompleteField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 4 dp in pixels, reused for the marker margin, the edit field's side margins and the
        // underline's negative top margin.
        final int dp4 = AppUtils.dpToPx(getContext(), 4);

        // идентификаторы 4 (строка метки) и 2 (поле ввода) задаются вручную для относительной раскладки
        //инициализация лэйаута
        {
            final LayoutParams linearLayoutClass = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE for this boolean rule.
            linearLayoutClass.addRule(ALIGN_PARENT_TOP, -1);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(linearLayoutClass);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The edit field's BELOW rule refers to this id, so changing one means changing the
            // other.
            linearLayout.setId(4);

            addView(linearLayout);

            //метка обязательного поля
            {
                mandatoryMarker = new TextView(getContext());
                final LinearLayout.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                marginLayoutParams.setMargins(0, 0, dp4, 0);
                mandatoryMarker.setLayoutParams(marginLayoutParams);
                mandatoryMarker.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                // In the layout editor a fixed red is used instead of the settings accent colour.
                mandatoryMarker.setTextColor(isInEditMode() ? Color.rgb(255, 0, 0) : AppSettings.getInstance().getAccentColor());
                mandatoryMarker.setText("\u2588\u2588");
                // Hidden until setMandatory(true); GONE, so it takes no space in the label row.
                mandatoryMarker.setVisibility(GONE);
                linearLayout.addView(mandatoryMarker);
            }

            labelView = new TextView(getContext());
            labelView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(DimenIds.labelTextSize));
            labelView.setTextColor(AppUtils.getColorCompat(getContext(), ColorIds.labelColor));
            labelView.setPadding(0, 0, 0, 0);
            // Default label text, replaced by setLabel, for example from the label attribute.
            labelView.setText("ACTV label");
            linearLayout.addView(labelView);
        }

        {
            // определяем layoutParams
            final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp4;
            params.rightMargin = dp4;
            params.addRule(BELOW, 4);

            autoCompleteView = new DropDownEditText(context);
            autoCompleteView.setLayoutParams(params);
            autoCompleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(DimenIds.valueTextSize));
            autoCompleteView.setMaxLines(1);
            autoCompleteView.setLines(1);
            autoCompleteView.setSingleLine(true);
            autoCompleteView.setId(2);
            autoCompleteView.setBackground(null);
            // In the layout editor only sample text is shown; the item click listener and the text
            // watcher are wired only at runtime.
            if (isInEditMode()) {
                autoCompleteView.setText("ACTV value");
            } else {
                autoCompleteView.setOnItemClickListener(itemClickListener);
                autoCompleteView.addTextChangedListener(textWatcher);
            }
            autoCompleteView.setOnItemSelectedListener(null);
            addView(autoCompleteView);
        }

        {
            underline = new View(getContext());
            underline.setBackgroundColor(AppUtils.getColorCompat(getContext(), ColorIds.labelColor));
            final LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 1));
            lineLayoutParams.addRule(BELOW, 2);
            lineLayoutParams.setMargins(0, -dp4, 0, 0);
            underline.setLayoutParams(lineLayoutParams);
            addView(underline);
        }

        // When attrs is null setCompletionThreshold is never called, so completionThreshold keeps
        // 0 and the field acts as a drop-down list opened by touch.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.attrs);

            // установка completionThreshold
            {
                // Attribute default 1: suggestions appear after the first typed character.
                final int threshold = typedArray.getInt(StyleableIds.completionThreshold, 1);
                setCompletionThreshold(threshold);
            }

            //установка метки поля
            {
                final int resourceId = typedArray.getResourceId(StyleableIds.label, 0);
                if (resourceId != 0)
                    setLabel(resourceId);
            }

            // определение необходимости подсветить
            {
                final boolean bMandatory = typedArray.getBoolean(StyleableIds.mandatory, false);
                setMandatory(bMandatory);
            }
            applyEnabled(true, false);
            typedArray.recycle();
        }
    }

    /**
     * When nothing is confirmed but text exists, this scans the adapter's current, possibly
     * filtered, rows with matches() and adopts an item only if exactly one matches; the scan stops
     * as soon as a second match appears. Example: rows A, B, C where A and C match: the list
     * reaches size 2 at C, the loop breaks, nothing is adopted and null is returned. A found item
     * stays cached in selectedItem until the next text change.
     */
    public T getItem() {
        if (selectedItem == null && !TextUtils.isEmpty(autoCompleteView.getText())) {
            final ItemAdapter itemAdapter = (ItemAdapter) autoCompleteView.getAdapter();
            final String text = autoCompleteView.getText().toString();

            if (itemAdapter != null) {
                List<T> list = new LinkedList<>();
                for (int i = 0; i < itemAdapter.getCount(); i++) {
                        if (matches(itemAdapter.getItem(i), text))
                            list.add(itemAdapter.getItem(i));
                    if (list.size() > 1)
                        break;
                }

                if (list.size() == 1)
                    selectedItem = list.get(0);
            }
        }

        return selectedItem;
    }

    /**
     * Serves both the popup filter and getItem's unique-match lookup, so one rule decides both
     * what is listed and what typed text resolves to.
     */
    abstract protected boolean matches(T item, String text);

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
    }

    public void setMandatory(boolean mandatory) {
        if (this.mandatory != mandatory) {
            this.mandatory = mandatory;
            mandatoryMarker.setVisibility(mandatory ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean isEnabled() {
        // Returns the field's own flag rather than View's state, which setEnabled leaves untouched
        // for this layout.
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Animated path; any call, even with an unchanged value, also hides a showing progress
        // spinner.
        applyEnabled(enabled, true);
    }

    /**
     * The platform threshold gets the value clamped to 0 or above, and the platform treats 0 as 1,
     * so the raw value is kept here for enoughToFilter and touch handling. Drop-down height is
     * half of rect.bottom, e.g. 1920 px gives 960 px; this is skipped in the layout editor.
     */
    public void setCompletionThreshold(int threshold) {
        this.completionThreshold = threshold;
        autoCompleteView.setThreshold(Math.max(threshold, 0));
        if (!isInEditMode()) {
            Rect rect = new Rect();
            autoCompleteView.getWindowVisibleDisplayFrame(rect);
            autoCompleteView.setDropDownHeight(rect.bottom / 2);
        }
    }

    /**
     * animate chooses between a 200 ms fade and an instant alpha set, both ending at 1.0 when
     * enabled or 0.35 when disabled. The spinner check sits outside the change test, so it hides
     * the spinner whenever loading is true, whether or not enabled changed.
     */
    private void applyEnabled(boolean enabled, boolean animate) {
        final boolean changed = this.enabled != enabled;

        if (changed) {
            this.enabled = enabled;
            autoCompleteView.setEnabled(enabled);

            if (animate)
                animateEnabled();
            else {
                autoCompleteView.setAlpha(enabled ? 1.0f : .35f);
                mandatoryMarker.setAlpha(enabled ? 1.0f : .35f);
            }
        }
        if (loading && progressBar != null) {
            AppUtils.animateVisibility(progressBar, View.INVISIBLE);
            loading = false;
        }
    }

    /**
     * Fades 0.35 to 1.0 after enabling or 1.0 to 0.35 after disabling, with linear interpolation
     * from the null interpolator, over 200 ms.
     */
    private void animateEnabled() {
        ValueAnimator animator;
        if (enabled)
            animator = ValueAnimator.ofFloat(0.35f, 1.0f);
        else
            animator = ValueAnimator.ofFloat(1.0f, 0.35f);
        animator.setDuration(200L).setInterpolator(null);
        animator.setRepeatCount(0);
        animator.addUpdateListener(this::onAlphaUpdate);
        animator.start();
    }

    private void onAlphaUpdate(@NonNull ValueAnimator animation) {
        if (autoCompleteView != null) {
            autoCompleteView.setAlpha((Float) animation.getAnimatedValue());
            mandatoryMarker.setAlpha((Float)animation.getAnimatedValue());
        }
    }

    /**
     * Items not found in items by equals() are ignored, leaving text and selection unchanged.
     * selectedItem is assigned after setText because the watcher clears it on that text change.
     */
    public void setItem(T item) {
        final int idx = items.indexOf(item);
        if (idx != -1) {
            autoCompleteView.setText(itemToString(item));
            selectedItem = item;
        }
    }

    /**
     * Построить адаптер составной структуры.
     * @param templateItems - элементы списка выбора
     */
    public void setItems(List<T> templateItems) {
        // Copies the caller's list, so later changes to templateItems do not reach the field; a
        // null list throws from addAll.
        items.clear();
        items.addAll(templateItems);
        // A new adapter each time, because ItemAdapter snapshots items when it is constructed.
        ItemAdapter adapter = new ItemAdapter();
        autoCompleteView.setAdapter(adapter);
        // Clearing the text also discards an earlier choice; selectedItem is reset explicitly as
        // well, because the watcher is not attached in the layout editor.
        autoCompleteView.setText("");
        selectedItem = null;
    }

    /**
     * Gives the text shown in popup rows and written into the field when a row is picked or
     * setItem runs.
     */
    abstract protected String itemToString(T item);

    public void setDropDownWidth(int width) {
        autoCompleteView.setDropDownWidth(width);
    }

    /**
     * The default row is the platform one-line drop-down layout, whose root TextView has
     * android.R.id.text1, the id the default ItemViewHolder looks up. An override must keep a
     * text1 view or also override createViewHolder.
     */
    protected View createDropDownView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
    }

    /** При переопределении - вернуть новый экземпляр BaseAutoCompleteField.ItemViewHolder,
     * привязанный к раскладке элемента
     * @param item2 - View - раскладка элемента класса ArrayAdapter
     * @return держатель представления элемента
     */
    protected BaseAutoCompleteField<T>.ItemViewHolder createViewHolder(View item2) {
        return new ItemViewHolder(item2);
    }

    /**
     * Disables the field first (animated), then creates the spinner on first use and fades it in;
     * while loading is true, further calls do nothing. The next setEnabled call hides the spinner
     * through applyEnabled.
     */
    public void showProgress() {
        if (enabled)
            setEnabled(false);
        if (!loading) {
            if (progressBar == null) {
                // create progress view
                final int dp4 = AppUtils.dpToPx(getContext(), 4);
                // The spinner size is fixed once, at creation, from the current size: 600×120 px
                // with dp4 = 8 gives a 112 px square; before layout both sides are 0 and the size
                // stays 0.
                int size = Math.min(getWidth(), getHeight());
                if (size > dp4)
                    size -= dp4;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.addRule(CENTER_IN_PARENT);
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(params);
                progressBar.setIndeterminate(true);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()));
                // Starts fully transparent and INVISIBLE, centred on top of the field.
                progressBar.setAlpha(0f);
                progressBar.setVisibility(View.INVISIBLE);
                addView(progressBar);
            }

            // animate and show progress
            AppUtils.animateVisibility(progressBar, View.VISIBLE);
            loading = true;
        }
    }

    /**
     * Reads the outer field's completionThreshold and itemToString; with a threshold of 0 or less
     * it acts like a drop-down list that opens on touch.
     */
    @SuppressLint("AppCompatCustomView")
    private class DropDownEditText extends AutoCompleteTextView {
        public DropDownEditText(Context context) {
            super(context);
        }

        /**
         * Переопределяется, чтобы использовать itemToString для выбранного элемента
         */
        @Override
        protected CharSequence convertSelectionToString(Object selectedItem) {
            // Unchecked cast: the adapter only holds T items, so the picked object is a T.
            return itemToString((T) selectedItem);
        }

        /*
         * Определяет, достигнуто ли пороговое значение completionThreshold для показа подбора значений
         */
        @Override
        public boolean enoughToFilter() {
            // Compares against the raw field value, so a threshold of 0 or less lets even empty
            // text filter, which the platform minimum of 1 would not allow.
            return getText().length() >= completionThreshold;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With a positive threshold, touch behaves as usual; otherwise a press-down also runs
            // performClick, so the list opens on the first touch.
            if (completionThreshold > 0)
                return super.onTouchEvent(event);
            if(event.getAction() == MotionEvent.ACTION_DOWN)
                performClick();
            return super.onTouchEvent(event);
        }

        @Override
        public boolean performClick() {
            if (completionThreshold > 0)
                return super.performClick();
            // Runs the filter on the current text and opens the popup only when it is not already
            // open, so repeated taps do not filter again.
            if (getFilter() != null && !isPopupShowing()) {
                // выполнение поиска
                performFiltering(getText(), 0);
                showDropDown();
            }
            return super.performClick();
        }
    }

    /**
     * Holds two copies of items taken at construction: the displayed, filterable rows handed to
     * ArrayAdapter, and allItems, the unchanging source for every filter run. Neither copy touches
     * the outer list.
     */
    private class ItemAdapter extends ArrayAdapter<T> {
        private ItemFilter filter;
        /**
         * Initialised after the super call from the same items, so both copies start equal.
         */
        private final List<T> allItems = new ArrayList<>(items);

        private ItemAdapter() {
            super(BaseAutoCompleteField.this.getContext(), android.R.layout.simple_list_item_1,
                    android.R.id.text1, new ArrayList<T>(items));
        }

        @Override
        public Filter getFilter() {
            // Created lazily once and reused for the adapter's lifetime.
            if (filter == null)
                filter = new ItemFilter();
            return filter;
        }

        @Override
        public T getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseAutoCompleteField<T>.ItemViewHolder viewHolder;
            if (convertView == null) {
                // New view instance
                convertView = createDropDownView(position, parent);
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (BaseAutoCompleteField<T>.ItemViewHolder) convertView.getTag();

            viewHolder.bind(getItem(position));
            return convertView;
        }

        /**
         * Filters a copy of the full items list taken when the adapter was built, rather than the
         * adapter's contents, so both narrowing and
         * widening the text work. A null constraint reaches matches() as null.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter's worker thread and reads only allItems, which nothing
                // modifies after construction.
                FilterResults filterResults = new FilterResults();
                final List<T> list = new LinkedList<>();

                final String constraint = charSequence == null ? null : charSequence.toString();

                for (T item : allItems) {
                    if (matches(item, constraint))
                        list.add(item);
                }

                filterResults.values = list;
                filterResults.count = list.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and replaces the displayed rows with the filtered list;
                // null values leave the adapter empty.
                ItemAdapter.this.clear();
                if (filterResults.values != null)
                    ItemAdapter.this.addAll(((List<T>) filterResults.values));
            }
        }
    }

    /**
     * The default holder binds one text view found by android.R.id.text1; subclasses can extend it
     * for richer rows.
     */
    public class ItemViewHolder {
        private final TextView textView;

        protected ItemViewHolder(View convertView) {
            textView = convertView.findViewById(android.R.id.text1);
        }

        protected void bind(T item) {
            textView.setText(itemToString(item));
        }
    }

    public abstract class Callback {
    }
}
