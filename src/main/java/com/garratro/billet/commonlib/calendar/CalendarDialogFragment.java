/*
 * Shows a CalendarView in a dialog and reports the confirmed date to its host. newInstance packs
 * the arguments into a Bundle, onCreate unpacks them, and onCreateView applies them to a fresh
 * CalendarData before handing it to the view. onAttach finds the DateSelectListener host, and
 * confirming passes it the request code and the chosen date. The current selection survives
 * recreation through onSaveInstanceState under "keyStartDate", which onCreateView reads back.
 */
package com.garratro.billet.commonlib.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.StyleIds;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.util.Date;

public class CalendarDialogFragment extends DialogFragment {
	private static final String argCode = "argCode";
	private static final String argTitle = "argTitle";
	private static final String argStartValidDate = "argStartValidDate";
	private static final String argEndValidDate = "argEndValidDate";
	private static final String argStartDate = "argStartDate";
	/**
	 * The code is the value given to newInstance, echoed back so a host that opens several pickers
	 * can tell which one answered.
	 */
	public interface DateSelectListener {
		void onDateSelected(int code, Date date);
	}
	
	
	private DateSelectListener listener;
	
	private String title;
	private CalendarData calendarData;
	
	private int code;
	private Date startValidDate;
	private Date endValidDate;
	private Date startDate;
	private MessageBar messageBar;
	
	public CalendarDialogFragment() {
		calendarData = new CalendarData();
	}
	
	/**
	 * A null bound is stored as 0 and onCreate turns 0 back into null, so a Date at exactly epoch
	 * 0 also reads as no bound. A null startDate becomes the current time at the moment of this
	 * call.
	 */
	public static CalendarDialogFragment newInstance(int code, String title, Date startValidDate, Date endValidDate, Date startDate) {
		Bundle args = new Bundle();
		
		args.putInt(argCode, code);
		args.putString(argTitle, title);
		args.putLong(argStartValidDate, startValidDate == null ? 0 : startValidDate.getTime());
		args.putLong(argEndValidDate, endValidDate == null ? 0 : endValidDate.getTime());
		args.putLong(argStartDate, startDate == null ? new Date().getTime() : startDate.getTime());
		
		CalendarDialogFragment fragment = new CalendarDialogFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	private void showError(String errorMessage) {
		if (messageBar != null) {
			messageBar.setText(errorMessage);
		}
	}
	
	private final View.OnClickListener confirmClickListener = this::onConfirmClick;
	
	
	/**
	 * With no selection the dialog shows a message and stays open. With no listener it also stays
	 * open and reports nothing. Otherwise it dismisses first and then delivers the date.
	 */
	private void onConfirmClick(View v) {
		
		if (calendarData.getSelectedDate() == null) {
			showError(getString(StringIds.dateNotSelected));
			return;
		}
		
		if (listener == null) {
			return;
		}
		
		dismiss();
		listener.onDateSelected(code, calendarData.getSelectedDate());
	}
	
	private void onCancelClick(View v) {
		dismiss();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		DateSelectListener listener;
		
		// The host activity is checked before the parent fragment. If neither implements the
		// interface, attaching throws, so the dialog can only be shown from such a host.
		if (context instanceof DateSelectListener) {
			listener = (DateSelectListener) context;
		} else if (getParentFragment() instanceof DateSelectListener) {
			listener = (DateSelectListener) getParentFragment();
		} else {
			throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + DateSelectListener.class.getSimpleName() + " implementation.");
		}
		
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, StyleIds.calendarDialogStyle);
		
		// Without arguments every field keeps its default, and startDate stays null.
		if (getArguments() != null) {
			code = getArguments().getInt(argCode);
			title = getArguments().getString(argTitle);
			// Zero is the marker newInstance writes for a missing bound.
			this.startValidDate = getArguments().getLong(argStartValidDate) == 0 ? null : new Date(getArguments().getLong(argStartValidDate));
			this.endValidDate = getArguments().getLong(argEndValidDate) == 0 ? null : new Date(getArguments().getLong(argEndValidDate));
			this.startDate = new Date(getArguments().getLong(argStartDate));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.calendarDialog, container);
		AppUtils.dpToPx(App.getContext(), 16);
		((TextView) root.findViewById(ResourceIds.titleText)).setText(title);
		messageBar = (MessageBar) root.findViewById(ResourceIds.messageBar);
		
		CalendarView calendarView = (CalendarView) root.findViewById(ResourceIds.calendarView);
		
		// Argument values are applied first so that a saved selection can override the initial
		// date below. All of this happens before setCalendarData, so the lazily derived display
		// month follows the restored selection.
		calendarData.setSelectedDate(startDate);
		calendarData.setMondayFirst(true);
		calendarData.setSelectedColor(AppSettings.getInstance().getAccentColor());
		calendarData.setStartValidDate(startValidDate);
		calendarData.setEndValidDate(endValidDate);
		
		if (savedInstanceState != null) {
			long time = savedInstanceState.getLong("keyStartDate");
			// Zero means nothing was selected when the state was saved, so the start date from the
			// arguments is kept.
			if (time != 0) {
				calendarData.setSelectedDate(new Date(time));
			}
		}
		
		// The text colour is set before setCalendarData, so CalendarView's black default does not
		// replace the colour chosen for the theme.
		calendarData.setTextColor(SecurePrefs.isDarkTheme(root.getContext()) ? Color.WHITE : Color.BLACK);
		calendarView.setCalendarData(calendarData);
		
		((CommonButtonLightAccent) root.findViewById(ResourceIds.cancelButton)).setOnClickListener(this::onCancelClick);
		
		((CommonButtonLight) root.findViewById(ResourceIds.confirmButton)).setOnClickListener(confirmClickListener);
		
		return root;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		listener = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Zero is written when there is no selection, which matches the zero check in
		// onCreateView.
		outState.putLong("keyStartDate", calendarData != null && calendarData.getSelectedDate() != null ? calendarData.getSelectedDate().getTime() : 0);
	}
}
