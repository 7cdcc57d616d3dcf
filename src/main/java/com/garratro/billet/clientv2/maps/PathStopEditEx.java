/*
 * Builds a horizontal stop picker: a grey marker with a coloured marker laid over it, an
 * autocomplete text field and a clear button. It holds at most one selected TransportStop;
 * selecting one sets that stop's state to START or END according to stopType, and clearing resets
 * it to NORMAL. The internalChange flag lets the text watcher tell setText calls made by setStop
 * from user typing, which drops the selection and reports onCleared. setValues supplies the
 * suggestions, sorted by localized name, and filtering always works from that full list.
 */
package com.garratro.billet.clientv2.maps;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.ImageButtonAccent;

import enr.transit.maf.R;

import app.route2.MapOverlays;
import app.route2.TransportStop;
import app.ui.ResourceStyleables;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathStopEditEx extends LinearLayout {

    private final ImageView selectedMarker;
    private final AutoCompleteTextView stopInput;

    private TransportStop stop;

    /**
     * Set just before setStop changes the text, so the next afterTextChanged consumes and resets
     * it; any other change counts as a user edit.
     */
    private boolean internalChange = false;

    /**
     * Taken from the first styled attribute, default 0: 1 and 2 pick the A and B markers and
     * anything else the plain ones; setStop marks START for 1 and END for every other value.
     */
    private int stopType;

    /**
     * Language code used for showing, sorting and picking localized stop names.
     */
    private final String lang;

    private OnEditListener editListener;

    public interface OnEditListener {

        void onStopSelected(TransportStop stop);

        void onCleared();
    }

    public PathStopEditEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathStopEditEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);

        int dp24 = AppUtils.dpToPx(context, 24);
        int dp4 = AppUtils.dpToPx(context, 4);

        lang = context.getString(R.string.app_lang);

        FrameLayout iconContainer = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(dp4, dp4, dp4, dp4);
        lp.gravity = Gravity.CENTER_VERTICAL;
        iconContainer.setLayoutParams(lp);

        ImageView imageView = new ImageView(context);
        selectedMarker = new ImageView(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(dp24, dp24);
        imageView.setLayoutParams(layoutParams);
        selectedMarker.setLayoutParams(layoutParams);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        selectedMarker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The coloured marker sits over the grey one in the same frame and stays hidden until a
        // stop is selected.
        selectedMarker.setVisibility(View.INVISIBLE);
        selectedMarker.setAlpha(0f);

        // Without attributes, stopType stays 0 and neither image gets a drawable.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.PathStopEditEx);
            stopType = a.getInt(0, 0);
            switch (stopType) {
                case 1: {
                    imageView.setImageResource(R.mipmap.marker_stop_a_grey);
                    selectedMarker.setImageResource(R.mipmap.marker_stop_a);
                    break;
                }
                case 2: {
                    imageView.setImageResource(R.mipmap.marker_stop_b_grey);
                    selectedMarker.setImageResource(R.mipmap.marker_stop_b);
                    break;
                }
                default:
                    imageView.setImageResource(R.mipmap.marker_stop_normal);
                    selectedMarker.setImageResource(R.mipmap.marker_stop_selected);
            }

            a.recycle();
        }

        iconContainer.addView(imageView);
        iconContainer.addView(selectedMarker);
        addView(iconContainer);

        // Zero width with weight 1 gives the input all the width left between the icon and the
        // button.
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp4;
        lp.rightMargin = dp4;
        lp.weight = 1f;
        lp.gravity = Gravity.CENTER_VERTICAL;

        stopInput = new AutoCompleteTextView(context);
        stopInput.setLayoutParams(lp);
        stopInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        stopInput.setMaxLines(1);
        stopInput.setLines(1);
        stopInput.setSingleLine(true);
        // Suggestions appear from the third typed character unless setThreshold changes this.
        stopInput.setThreshold(3);
        stopInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        stopInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Listeners are skipped in the layout editor preview, where isInEditMode is true.
        if(!isInEditMode()) {
            stopInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    AppUtils.logDebug("afterTextChanged, internal: " + internalChange);
                    if (internalChange) {
                        internalChange = false;
                    } else  {
                        // A user edit while a stop is selected drops the selection: the stop
                        // returns to NORMAL, the marker fades out and the listener receives
                        // onCleared.
                        if (stop != null) {
                            stop.setState(TransportStop.StopState.NORMAL);
                            stop = null;
                            AppUtils.animateVisibility(selectedMarker, View.INVISIBLE);
                            if (editListener != null) {
                                editListener.onCleared();
                            }
                        }
                    }
                }
            });
            stopInput.setOnItemClickListener(itemClickListener);
        }
        addView(stopInput);

        int dp32 = AppUtils.dpToPx(context, 32);
        lp = new LinearLayout.LayoutParams(dp32, dp32);
        lp.gravity = Gravity.CENTER_VERTICAL;
        ImageButtonAccent imageButton = new ImageButtonAccent(context);
        imageButton.setImageResource(R.drawable.ic_close_black_24dp);
        imageButton.setPadding(dp4, dp4, dp4, dp4);
        imageButton.setLayoutParams(lp);
        if(!isInEditMode()) {
            imageButton.setOnClickListener(this::onClearClicked);
        }
        addView(imageButton);
    }

    private void onClearClicked(View v) {
        // Leaving the flag false makes the emptied text count as a user edit, so the watcher
        // releases any selected stop and calls onCleared.
        internalChange = false;
        stopInput.setText("");
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current filtered items, not the full stop list.
            TransportStop selected = (TransportStop) stopInput.getAdapter().getItem(position);
            // Picking the already selected stop toggles it off in setStop, yet the listener still
            // receives onStopSelected with that stop.
            setStop(selected);
            if (editListener != null) {
                editListener.onStopSelected(selected);
            }
        }
    };

    /**
     * Orders by String.compareTo on the localized names, which is case-sensitive.
     */
    private int compareStops(TransportStop stop1, TransportStop stop2) {
        String name1 = stop1.getLocalizedName(lang);
        String name2 = stop2.getLocalizedName(lang);
        return name1.compareTo(name2);
    }

    public TransportStop getStop() {
        return stop;
    }

    public String getText() {
        return stopInput.getText().toString();
    }

    public AutoCompleteTextView getTextView() {
        return stopInput;
    }

    public void  dismissSuggestions() {
        stopInput.dismissDropDown();
    }

    public void setOnEditListener(OnEditListener listener) {
        this.editListener = listener;
    }

    /**
     * With nothing selected, null does nothing and a stop becomes the selection. With a selection,
     * null clears it, the same stop toggles it off through the null case, and a different stop
     * replaces it. Each text change sets internalChange first.
     */
    public void setStop(TransportStop stop) {
        TransportStop currentStop = this.stop;
        if (currentStop != null) {
            if (stop == null) {
                // Stop cleared
                internalChange = true;
                stopInput.setText("");

                this.stop.setState(TransportStop.StopState.NORMAL);
                this.stop = null;

                AppUtils.animateVisibility(selectedMarker, View.INVISIBLE);
            } else if (currentStop.equals(stop)) {
                // Same stop selected again: clear it

                setStop(null);

            } else {
                // Another stop selected
                internalChange = true;
                // On replacement the marker stays visible from the earlier selection, so only the
                // text and the two states change.
                stopInput.setText(stop.getLocalizedName(lang));

                this.stop.setState(TransportStop.StopState.NORMAL);
                stop.setState(stopType == 1 ? TransportStop.StopState.START : TransportStop.StopState.END);

                this.stop = stop;
            }
        } else if (stop != null) {
            this.stop = stop;
            internalChange = true;

            stopInput.setText(stop.getLocalizedName(lang));
            this.stop.setState(stopType == 1 ? TransportStop.StopState.START : TransportStop.StopState.END);

            AppUtils.animateVisibility(selectedMarker, View.VISIBLE);
        }
    }

    public void setThreshold(int threshold) {
        stopInput.setThreshold(threshold);
    }

    /**
     * Sorts the list returned by getStops in place, installs a fresh suggestion adapter and clears
     * any selection, resetting the old stop to NORMAL.
     */
    public void setValues(MapOverlays overlays) {
        List<TransportStop> stops = overlays.getStops();
        Collections.sort(stops, this::compareStops);
        StopSuggestAdapter adapter = new StopSuggestAdapter(getContext(), stops);
        stopInput.setAdapter(adapter);
        setStop(null);
    }

    /**
     * Keeps the full sorted list apart from the items on display, so each filter pass starts from
     * all stops while publishResults swaps only the displayed items.
     */
    private class StopSuggestAdapter extends ArrayAdapter<TransportStop> {

        private final List<TransportStop> stops;
        private StopFilter filter;

        public StopSuggestAdapter(@NonNull Context context, List<TransportStop> stopList) {
            // No list goes to super, so clear() and addAll() work on the adapter's own list and
            // never change the stops field.
            super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
            this.stops = stopList;
            addAll(stops);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // One filter is created on first use and reused for later queries.
            if (filter == null) {
                filter = new StopFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            } else {
                view = convertView;
            }

            TransportStop stop = getItem(position);
            TextView tv = view.findViewById(android.R.id.text1);
            // Rows show the localized name, not the stop's toString.
            tv.setText(stop.getLocalizedName(lang));

            return view;
        }


        private class StopFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                int count;
                FilterResults results = new FilterResults();
                // An empty query returns the full list; otherwise the text is lowercased, for
                // example "Cen" to "cen", and each stop's matchesQuery decides.
                if (TextUtils.isEmpty(constraint)) {
                    count = stops.size();
                    results.values = stops;
                } else {
                    List<TransportStop> tmpStops = new ArrayList<>();
                    String query = constraint.toString().toLowerCase();

                    for (TransportStop stop : stops) {
                        if (stop.matchesQuery(query)) {
                            tmpStops.add(stop);
                        }
                    }

                    results.values = tmpStops;
                    count = tmpStops.size();
                }
                results.count = count;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed items with the filter result; a null result leaves the
                // list empty.
                clear();
                if (results.values != null) {
                    List<TransportStop> tmpStops = (List<TransportStop>) results.values;
                    addAll(tmpStops);
                }
            }
        }
    }
}
