/*
 * Binds a toolbar's logo, title and action button. The button works in one of two modes: setAction
 * makes it run a single runnable, and setMenu makes it open a lazily built popup menu whose
 * choices go to a MenuSelectListener; each setter clears the other mode. setLongPressAction arms a
 * hidden sequence of long presses, first on the title and then on the logo, that posts a runnable.
 */
package com.garratro.billet.commonlib.control;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garratro.billet.commonlib.ResourceIds;

import app.core.SecurePrefs;
import app.util.AppUtils;

/**
 * tapCount counts long presses on the title and wraps after five; unlockCount counts long presses
 * on the logo made while tapCount is exactly 5.
 */
public class ToolbarButtons {private final ImageView image;private final ImageButton button;private TextView text;private PopupMenu popupMenu;private MenuSelectListener menuListener = null;private int menuResId = 0;private int tapCount = 0;private int unlockCount = 0;private boolean menuShowing = false;private final View.OnClickListener buttonClickListener;private final View.OnLongClickListener textLongClickListener;private final View.OnLongClickListener imageLongClickListener;private Runnable longPressAction;private Runnable pendingAction;

	public ToolbarButtons(View view, String title)
	{

		// Built once, so the setters attach and detach the same listener instances.
		buttonClickListener = this::onButtonClick;
		textLongClickListener = this::onTextLongClick;
		imageLongClickListener = this::onImageLongClick;

		image = view.findViewById(ResourceIds.toolbarLogo);
		Bitmap logo = SecurePrefs.getMainLogo(view.getContext());
		if (logo != null)
		{
			image.setImageBitmap(logo);
		}

		button = view.findViewById(ResourceIds.toolbarButton);

		text = view.findViewById(ResourceIds.toolbarTitle);

		setText(title);
	}

	public interface MenuSelectListener
	{
		boolean onMenuItemSelected(int menuItemId);
	}

	/**
	 * Returns the listener's answer, or true, marking the click as handled, when no listener is
	 * set.
	 */
	private boolean handleMenuItem(MenuItem item)
	{
		if (menuListener != null)
		{
			return menuListener.onMenuItemSelected(item.getItemId());
		}
		return true;
	}

	private void onMenuDismissed
	(PopupMenu popupMenu)
	{
		// Cleared on every dismissal, including after a pick, so the next click can show the popup
		// again.
		menuShowing = false;
	}

	private void onButtonClick(View v)
	{
		// A pending action takes priority over any menu.
		if (pendingAction != null)
		{
			pendingAction.run();
		}
		else if (menuResId != 0 && menuListener != null)
		{
			// Keeps a second click from showing the popup again while it is already open.
			if (menuShowing)
			{
				return;
			}

			menuShowing = true;
			// The menu resource is read when the popup is built; setMenu drops it on a resource change.
			if (popupMenu == null)
			{
				popupMenu = new PopupMenu(v.getContext(), v);
				popupMenu.inflate(menuResId);
				popupMenu.setOnMenuItemClickListener((item) -> handleMenuItem(item));
				popupMenu.setOnDismissListener(menu -> onMenuDismissed(menu));
			}

			popupMenu.show();
		}
	}

	private boolean onTextLongClick(android.view.View v)
	{
		// Presses 1 to 5 raise the count to 5; a sixth makes it 6, which resets it to 0, so the
		// logo presses must come right after exactly five title presses.
		if (++tapCount > 5)
		{
			tapCount = 0;
		}

		AppUtils.vibrate(text.getContext(), 100);
		return true;
	}

	// The action runs after five long presses on the title followed by three on the logo
	private boolean onImageLongClick(View v)
	{
		if (tapCount == 5)
		{
			// unlockCount is not reset when the action fires, so later logo presses go past 3, and
			// the action fires again only after setLongPressAction resets both counters.
			if (++unlockCount == 3)
			{
				if (longPressAction != null)
				{
					// Posted so the action runs after the current long-click handling has
					// finished.
					text.post(longPressAction);
					AppUtils.vibrate(text.getContext(), 500);
					return true;
				}
			}
		}

		AppUtils.vibrate(text.getContext(), 100);
		return true;
	}

	public View getButton()
	{
		return button;
	}

	public void dismissMenu()
	{
		if (popupMenu != null)
		{
			popupMenu.dismiss();
		}
	}
	/**
	 * Resets both counters; a null action detaches both long-press listeners.
	 */
	public void setLongPressAction(Runnable action)
	{
		tapCount = 0;
		unlockCount = 0;
		longPressAction = action;
		text.setOnLongClickListener(action != null ? textLongClickListener : null);
		image.setOnLongClickListener(action != null ? imageLongClickListener : null);
	}
	public void setText(String title)
	{
		if (text != null)
		{
			text.setText(title);
		}
	}
	/**
	 * A null listener hides the button (INVISIBLE keeps its space) and removes its click handler;
	 * any pending action is dropped.
	 */
	public void setMenu(int menuRes, MenuSelectListener selectListener)
	{
		pendingAction = null;

		menuListener = selectListener;
		// A different resource closes and discards the built popup, so the next click inflates the
		// new menu.
		if (menuRes != menuResId)
		{
			dismissMenu();
			popupMenu = null;
		}
		menuResId = menuRes;
		button.setOnClickListener(selectListener != null ? buttonClickListener : null);
		button.setVisibility(selectListener != null ? View.VISIBLE : View.INVISIBLE);
	}
	/**
	 * Zeroing menuResId also makes any later setMenu treat its resource as new, so the kept popup
	 * is dropped and rebuilt.
	 */
	public void setAction(Runnable action)
	{
		menuResId = 0;
		menuListener = null;
		pendingAction = action;

		if (action != null)
		{
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(buttonClickListener);
		}
		else
		{
			button.setVisibility(View.INVISIBLE);
			button.setOnClickListener(null);
		}
	}
}
