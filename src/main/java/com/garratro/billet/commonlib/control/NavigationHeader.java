/*
 * Binds an existing header layout: fills the logo from stored preferences, shows a red dot when a
 * stored flag is set, wires the button to an optional callback and sets the title. replaceIcon can
 * later swap the logo for a themed 40 dp image button that keeps the logo's id.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.garratro.billet.commonlib.ResourceIds;

import app.core.SecurePrefs;
import app.util.AppUtils;

/**
 * The icon field starts as the layout's logo view and refers to the replacement button after
 * replaceIcon.
 */
public class NavigationHeader {private final TextView title;protected ImageView icon;protected ImageButton button;protected ViewGroup root;

	public NavigationHeader(ViewGroup view, String title, Runnable onButtonClick)
	{
		root = view;

		icon = view.findViewById(ResourceIds.headerIcon);
		// With no stored logo, the layout's own image stays in place.
		Bitmap logo = SecurePrefs.getHeaderLogo(view.getContext());
		if(logo != null)
		{
			icon.setImageBitmap(logo);
		}

		ImageView redDot = view.findViewById(ResourceIds.headerRedDot);
		// The dot is only ever shown here; when the flag is off, the visibility set in the layout
		// applies.
		if(SecurePrefs.getBooleanPref("tmpNewsRedDot"))
		{
			redDot.setVisibility(View.VISIBLE);
		}

		button = view.findViewById(ResourceIds.headerButton);
		// runIfPresent lets the callback be null; the click is then ignored.
		button.setOnClickListener(v -> runIfPresent(onButtonClick, v));

		this.title = view.findViewById(ResourceIds.headerTitle);
		setTitle(title);
	}

	private static void runIfPresent(Runnable action, View v)
	{
		if (action != null)
		{
			action.run();
		}
	}

	public View getButton()
	{
		return button;
	}

	/**
	 * Queues the action on the title view, so it runs later on the UI thread.
	 */
	public void postAction(Runnable action)
	{
		title.post(action);
	}

	/**
	 * Builds a 40 dp button with 20 dp margins and 8 dp padding, centered vertically at the end of
	 * the header, using the accent style in dark theme and the primary-dark style otherwise.
	 */
	public void replaceIcon(int icon, View.OnClickListener listener)
	{
		final Context context = root.getContext();
		final int SIZE = AppUtils.dpToPx(context, 40);
		final int MARGIN = AppUtils.dpToPx(context, 20);
		final int PADDING = AppUtils.dpToPx(context, 8);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SIZE,
				SIZE);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_END);
		params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);

		AppCompatImageButton btn;
		if (SecurePrefs.isDarkTheme(context))
		{
			btn = new ImageButtonAccent(root.getContext());
		}
		else
		{
			btn = new ImageButtonPrimaryDark(root.getContext());
		}

		btn.setLayoutParams(params);
		btn.setPadding(PADDING, PADDING, PADDING, PADDING);
		btn.setImageResource(icon);
		btn.setOnClickListener(listener);

		RelativeLayout relLayout = root.findViewById(ResourceIds.headerLayout);
		relLayout.removeView(this.icon);
		// The button takes over the removed icon's id, so sibling rules that point at that id keep
		// their anchor; because this.icon then refers to the button, a second call replaces the
		// previous button.
		btn.setId(this.icon.getId());
		relLayout.addView(btn);
		this.icon = btn;
	}
	/**
	 * Tolerates a layout that has no title view.
	 */
	public void setTitle(String title)
	{
		if (this.title != null)
		{
			this.title.setText(title);
		}
	}

}
