/*
 * Row for picking one stop of a route: a marker stack, an auto-complete input and a clear button.
 * setValues loads the stops from a RouteManager, sorts them by localized description and installs
 * an adapter whose filter matches any localized name. Picking an item, or calling setStop, stores
 * the stop, sets its state to path start or end and fades in the colored marker. Editing the text
 * afterwards clears the stop and reports onStopCleared. The ignoreTextChange flag lets one
 * programmatic text change pass the watcher without clearing the stop.
 */
package com.garratro.billet.clientv2.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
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

import app.sync.RouteManager;

import app.ui.ResourceStyleables;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.data.dto.Stop;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathStopEdit extends LinearLayout {
	private Stop stop;
	private final AutoCompleteTextView stopInput;
	/**
	 * Set just before a programmatic setText. The next afterTextChanged resets it and returns
	 * early instead of treating the change as a user edit.
	 */
	private boolean ignoreTextChange = false;
	private OnEditListener editListener;
	private final ImageView selectedMarker;
	/**
	 * A styleable value of 1 or 2 picks the lettered markers. setStop gives PATH_START for 1 and
	 * PATH_END for any other value, including 0.
	 */
	private int pathRole;
	private final String language;
	/**
	 * Display labels keyed by stop internalId. setValues fills them only for stops whose localized
	 * descriptions clash, and the drop-down shows them in place of the plain description.
	 */
	private final Map<Long, String> labelOverrides = new HashMap<>();

	public PathStopEdit(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PathStopEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.HORIZONTAL);
		int imageSize = AppUtils.dpToPx(context, 24);
		int padding = AppUtils.dpToPx(context, 4);
		language = context.getString(R.string.app_lang);

		ImageView startImage = new ImageView(context);
		selectedMarker = new ImageView(context);
		FrameLayout flMarkers = new FrameLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(padding, padding, padding, padding);
		params.gravity = Gravity.CENTER_VERTICAL;
		flMarkers.setLayoutParams(params);

		FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(imageSize, imageSize);
		startImage.setLayoutParams(ip);
		selectedMarker.setLayoutParams(ip);

		startImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		selectedMarker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The colored marker sits in the same frame on top of the grey one and stays hidden until
		// a stop is set.
		selectedMarker.setVisibility(INVISIBLE);
		selectedMarker.setAlpha(0);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.PathStopEdit);
			pathRole = a.getInt(0, 0);
			// 1 - path start, 2 - path end
			switch (pathRole) {
				case 1:
					startImage.setImageResource(R.mipmap.marker_stop_a_grey);
					selectedMarker.setImageResource(R.mipmap.marker_stop_a);
					break;
				case 2:
					startImage.setImageResource(R.mipmap.marker_stop_b_grey);
					selectedMarker.setImageResource(R.mipmap.marker_stop_b);
					break;
				default:
					startImage.setImageResource(R.mipmap.marker_stop_normal);
					selectedMarker.setImageResource(R.mipmap.marker_stop_selected);
			}
			a.recycle();
		}

		flMarkers.addView(startImage);
		flMarkers.addView(selectedMarker);
		addView(flMarkers);

		LayoutParams inputParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		inputParams.leftMargin = padding;
		inputParams.rightMargin = padding;
		inputParams.weight = 1;
		inputParams.gravity = Gravity.CENTER_VERTICAL;
		stopInput = new AutoCompleteTextView(context);
		stopInput.setLayoutParams(inputParams);
		stopInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		stopInput.setMaxLines(1);
		stopInput.setLines(1);
		stopInput.setSingleLine(true);
		// Suggestions appear only after three characters are typed.
		stopInput.setThreshold(3);
		// Listeners are skipped in the layout editor preview. The item click listener field is
		// already set at this point, because field initializers run before the constructor body.
		if (!isInEditMode()) {
			stopInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					AppUtils.logDebug("afterTextChanged, internal: " + ignoreTextChange);
					if (ignoreTextChange) {
						ignoreTextChange = false;
						return;
					}
					// True when a stop is held. A user edit then resets that stop's state, drops
					// it, hides the marker and tells the listener.
					boolean noneSelected = stop != null;
					if (noneSelected) {
						stop.setState(Stop.StopState.NORMAL);
						stop = null;
						AppUtils.animateVisibility(selectedMarker, INVISIBLE);
						if (editListener != null) {
							editListener.onStopCleared();
						}
					}
				}
			});
			stopInput.setOnItemClickListener(itemClickListener);
		}
		addView(stopInput);

		int size = AppUtils.dpToPx(context, 32);
		LayoutParams ip1 = new LayoutParams(size, size);
		ip1.gravity = Gravity.CENTER_VERTICAL;
		ImageButtonAccent clear = new ImageButtonAccent(context);
		clear.setImageResource(R.drawable.ic_close_black_24dp);
		clear.setPadding(padding, padding, padding, padding);
		clear.setLayoutParams(ip1);
		if (!isInEditMode()) {
			clear.setOnClickListener(this::onClearClicked);
		}

		addView(clear);
	}

	private void onClearClicked(View v) {
		// Leaving the flag false makes the watcher treat the emptied text as an edit, so a held
		// stop is cleared and onStopCleared fires.
		ignoreTextChange = false;
		stopInput.setText("");
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position refers to the adapter's current, filtered content, so the stop is read
			// from the adapter.
			Stop stop = (Stop) stopInput.getAdapter().getItem(position);
			setStop(stop);
			if (editListener != null) {
				editListener.onStopSelected(stop);
			}
		}
	};

	private int compareByName(Stop a, Stop b) {
		return a.getLocalizedDescription(language).compareTo(b.getLocalizedDescription(language));
	}

	public Stop getStop() {
		return stop;
	}

	public String getText() {
		return stopInput.getText().toString();
	}

	public AutoCompleteTextView getTextView() {
		return stopInput;
	}

	public void setOnEditListener(OnEditListener editListener) {
		this.editListener = editListener;
	}

	/**
	 * Passing the stop already held toggles it off through the null branch. A different stop
	 * replaces the held one, whose state goes back to NORMAL, and the marker stays visible. Null
	 * clears the text, the state and the marker without calling the listener.
	 */
	public void setStop(Stop stop) {
		if (this.stop != null) {
			if (stop != null) {
				if (this.stop.equals(stop)) {
					setStop(null);
				} else {
					ignoreTextChange = true;
					stopInput.setText(stop.getLocalizedDescription(language));
					this.stop.setState(Stop.StopState.NORMAL);
					stop.setState(pathRole == 1 ? Stop.StopState.PATH_START : Stop.StopState.PATH_END);
					this.stop = stop;
				}
			} else {
				ignoreTextChange = true;
				stopInput.setText("");
				this.stop.setState(Stop.StopState.NORMAL);
				this.stop = null;
				AppUtils.animateVisibility(selectedMarker, INVISIBLE);
			}
		} else if (stop != null) {
			this.stop = stop;
			ignoreTextChange = true;
			stopInput.setText(stop.getLocalizedDescription(language));
			this.stop.setState(pathRole == 1 ? Stop.StopState.PATH_START : Stop.StopState.PATH_END);
			AppUtils.animateVisibility(selectedMarker, VISIBLE);
		}
	}

	public void setThreshold(int threshold) {
		stopInput.setThreshold(threshold);
	}

	@SuppressWarnings("unchecked")
	public void setValues(RouteManager manager) {
		// Maps each localized description to the first stop seen with it. A later stop with the
		// same text causes both it and that first stop to be labelled with their route names.
		// Example: two stops named "Market" on routes "7" and "12" show as "Market 7" and "Market
		// 12".
		Map<String, Stop> legacy = new HashMap<>();
		Set<Stop> stops = manager.getStops();
		for (Stop s : stops) {
			if (!legacy.containsKey(s.getLocalizedDescription(language))) {
				legacy.put(s.getLocalizedDescription(language), s);
			} else {
				Stop foundStop = legacy.get(s.getLocalizedDescription(language));
				labelOverrides.put(foundStop.internalId, foundStop.getLocalizedDescription(language) + " " + manager.getRoute(foundStop.routeId).name);
				labelOverrides.put(s.internalId, s.getLocalizedDescription(language) + " " + manager.getRoute(s.routeId).name);
			}
		}
		List<Stop> list = new ArrayList<>(stops);
		// Sorted with String compareTo on the localized description, so the order is
		// case-sensitive.
		Collections.sort(list, (a, b) -> compareByName(a, b));
		StopAdapter adapter = new StopAdapter(getContext(), list);
		stopInput.setAdapter(adapter);
		// Drops any held stop and resets its state once the new list is installed.
		setStop(null);
	}

	private class StopAdapter extends ArrayAdapter<Stop> {
		private final List<Stop> stops;
		private StopFilter filter;

		public StopAdapter(Context context, List<Stop> list) {
			// The resource-only constructor gives the adapter its own internal list. clear and
			// addAll during filtering therefore never change stops, and each new filter searches
			// every stop again.
			super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
			stops = list;
			addAll(list);
		}

		@NonNull
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new StopFilter();
			}
			return filter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			}
			TextView textView = convertView.findViewById(android.R.id.text1);
			Stop stop = getItem(position);
			// Clashing names show their override label, while the input itself still gets the
			// plain description from setStop.
			textView.setText(labelOverrides.containsKey(stop.internalId)
					? labelOverrides.get(stop.internalId)
					: stop.getLocalizedDescription(language));
			return convertView;
		}

		private class StopFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint brings back the full sorted list. Otherwise a stop is kept
				// when any non-null localized name contains the text, ignoring case, and break
				// stops it being added twice; matches keep the sorted order.
				if (constraint == null) {
					results.values = stops;
					results.count = stops.size();
				} else {
					List<Stop> list = new LinkedList<>();
					String sFilter = constraint.toString().toLowerCase();
					for (Stop s : stops) {
						for (String name : s.getLocalizedNames()) {
							if (name != null && name.toLowerCase().contains(sFilter)) {
								list.add(s);
								break;
							}
						}
					}
					results.values = list;
					results.count = list.size();
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the adapter's content with the filtered list; a null result leaves it
				// empty.
				clear();
				if (results.values != null) {
					List<Stop> data = (List<Stop>) results.values;
					addAll(data);
				}
			}
		}
	}

	/**
	 * Callbacks from the row: onStopSelected after a drop-down pick, and onStopCleared after a
	 * user edit removes a held stop.
	 */
	public interface OnEditListener {
		void onStopSelected(Stop stop);

		void onStopCleared();
	}
}
