/*
 * `ArrayAdapter` that renders `DemoEvent` cards, each with a date, texts, a background image from
 * assets, a notification badge and an action menu. Rows are recycled through an `EventViewHolder`
 * kept in the view tag, and `bind` fills the row and sizes the background to the measured text
 * block. The final `compact` flag picks the layout and the sizing: compact rows cap text width and
 * measure in several passes, while fixed rows measure once at screen width. Menu actions go to
 * `EventActionListener`; notification changes also update the event's `notifyDays` in place and
 * rebind so the badge updates at once.
 */
package com.garratro.billet.clientv2.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageButtonColor;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public final class EventListAdapter extends ArrayAdapter<DemoEvent> {

    /**
     * `daysBefore` is 3 or 7 to set a reminder and 0 to remove it.
     */
    public interface EventActionListener {
        void onNotifyRequested(DemoEvent event, int daysBefore);
        void onPurchaseRequested(DemoEvent event);
    }

    private final EventActionListener listener;
    private final int itemWidth;
    private final int maxTextWidth;
    private final boolean compact;


    public EventListAdapter(Context context, EventActionListener listener, boolean compact) {
        super(context, R.layout.item_profile, new ArrayList<>());
        this.listener = listener;
        // Based on the full display width, not the parent's. For example, a 1080 px screen where
        // 16 dp is 42 px gives 1038.
        this.itemWidth = Resources.getSystem().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 16);
        // Text views may grow to 1.5 × item width, so with 1038 the cap is 1557 px, wider than the
        // row itself.
        this.maxTextWidth = (int) (this.itemWidth * 1.5);
        this.compact = compact;
    }


    /**
     * `ArrayAdapter` notifies observers on `clear` and on `addAll`.
     */
    public void replaceEvents(List<DemoEvent> events) {
        clear();
        addAll(events);
    }


    /**
     * The layout depends only on the final `compact` flag, so any recycled view has the same
     * layout as a new one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId;
        if (compact) {
            layoutId = R.layout.demo_item_event;
        } else {
            layoutId = R.layout.demo_item_event_fixed;
        }
        EventViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            LinearLayout dataContainer = view.findViewById(R.id.item_event_data_container);
            int viewportWidth = this.itemWidth;
            dataContainer.setMinimumWidth(viewportWidth);
            holder = new EventViewHolder(view);
        } else {
            view = convertView;
            holder = (EventViewHolder) view.getTag();
        }
        DemoEvent event = getItem(position);
        if (event != null) {
            holder.bind(event);
        }
        // The tag is stored after each bind so a recycled `convertView` gives its holder back.
        view.setTag(holder);
        return view;
    }


    /**
     * Inner, non-static class, so it can read the adapter's `listener`, `compact` and size fields.
     */
    private class EventViewHolder {

        private final ViewGroup root;
        private final LinearLayout dataContainer;
        private final ImageView backgroundImage;
        private final TextView monthView;
        private final TextView dayView;
        private final TextView yearView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView descriptionView;
        private final ImageButtonColor menuButton;
        private final ImageButtonColor purchaseButton;
        private final LinearLayout notifyContainer;
        private final TextView notifyText;
        /**
         * Stops repeat taps from stacking popups; reset when the menu is dismissed.
         */
        private boolean menuOpen = false;
        private DemoEvent event;


        public EventViewHolder(View view) {
            root = view.findViewById(R.id.item_event_root);
            dataContainer = view.findViewById(R.id.item_event_data_container);
            if (compact) {
                dataContainer.setMinimumWidth(itemWidth);
            }
            backgroundImage = view.findViewById(R.id.item_event_bg);
            monthView = view.findViewById(R.id.item_event_time_month);
            dayView = view.findViewById(R.id.item_event_time_day);
            yearView = view.findViewById(R.id.item_event_time_year);
            nameView = view.findViewById(R.id.item_event_name);
            if (compact) {
                nameView.setMaxWidth(maxTextWidth);
            }
            timeView = view.findViewById(R.id.item_event_time);
            descriptionView = view.findViewById(R.id.item_event_description);
            if (compact) {
                descriptionView.setMaxWidth(maxTextWidth);
            }
            menuButton = view.findViewById(R.id.item_event_btn_menu);
            menuButton.setColor(Color.WHITE);
            purchaseButton = view.findViewById(R.id.item_event_btn_purchase);
            purchaseButton.setColor(Color.WHITE);
            notifyContainer = view.findViewById(R.id.item_event_notify_container);
            notifyText = view.findViewById(R.id.item_event_notify_text);
        }


        /**
         * Item ids 1–4 match those added in `showPopupMenu`. Notification cases report to the
         * listener when there is one, set `notifyDays` locally and rebind so the badge updates.
         * Purchase only reports and returns without rebinding, since the row does not change.
         */
        private boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 1: // notify 3 days
                    if (listener != null) listener.onNotifyRequested(event, 3);
                    event.notifyDays = 3;
                    break;
                case 2: // notify 7 days
                    if (listener != null) listener.onNotifyRequested(event, 7);
                    event.notifyDays = 7;
                    break;
                case 3: // remove notify
                    if (listener != null) listener.onNotifyRequested(event, 0);
                    event.notifyDays = null;
                    break;
                case 4: // purchase
                    if (listener != null) listener.onPurchaseRequested(event);
                    return true;
                default: return false;
            }
            bind(event);
            return true;
        }


        private void onMenuDismissed(PopupMenu menu) {
            menuOpen = false;
        }


        /**
         * Reminder options appear only when none is set, and removal only when one is. Purchase
         * appears only when `persons` is null. For example, an event with `notifyDays` 7 and
         * `persons` set shows just "Remove notification".
         */
        private void showPopupMenu(DemoEvent event, View anchorView) {
            if (menuOpen) return;
            menuOpen = true;
            PopupMenu menu = new PopupMenu(anchorView.getContext(), anchorView);
            if (event.notifyDays == null) {
                menu.getMenu().add(0, 1, 1, "Notify me in 3 days");
                menu.getMenu().add(0, 2, 2, "Notify me in 7 days");
            } else {
                menu.getMenu().add(0, 3, 3, "Remove notification");
            }
            if (event.persons == null) {
                menu.getMenu().add(0, 4, 4, "Purchase tickets");
            }
            menu.setOnMenuItemClickListener(this::onMenuItemClick);
            menu.show();
            menu.setOnDismissListener(this::onMenuDismissed);
        }


        /**
         * Forwards directly to the adapter's listener.
         */
        private void onPurchaseClick(View view) {
            listener.onPurchaseRequested(event);
        }


        @SuppressLint("SetTextI18n")
        public void bind(DemoEvent event) {
            this.event = event;

            monthView.setText(event.month);
            dayView.setText(event.day + "");
            yearView.setText(event.year + "");
            nameView.setText(event.name);
            timeView.setText(event.time);
            descriptionView.setText(event.description);
            // Filled star when the event has `persons`, outline otherwise.
            if (this.event.persons != null) {
                purchaseButton.setImageResource(R.drawable.ic_star_black_32dp);
            } else {
                purchaseButton.setImageResource(R.drawable.ic_star_outline_24);
            }
            if (event.notifyDays == null) {
                // INVISIBLE rather than GONE keeps the badge's space, so row height does not
                // depend on whether a reminder is set.
                notifyContainer.setVisibility(View.INVISIBLE);
            } else {
                notifyContainer.setVisibility(View.VISIBLE);
                notifyText.setText("in " + event.notifyDays + " days");
            }
            // Picks one of four backgrounds by id. For example, id 10 gives 10 % 4 + 1 = 3, so
            // "3.png". A negative id yields 0 or less under Java's remainder; for example, -1
            // gives 0.
            int bgNum = (int) (event.id % 4 + 1);
            String assetsName = "ftb_backgrounds/" + bgNum + ".png";
            // Pass 1 measures at exactly `itemWidth`, and pass 2 with free width. If the fixed
            // width makes the block taller because text wraps, width is left free (up to the text
            // caps); otherwise it stays `itemWidth`. Pass 3 takes the height for that choice, and
            // pass 4 fixes that height to read the resulting width. Example: 300 px at fixed width
            // against 200 px free picks free width and height 200.
            if (compact) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                dataContainer.measure(widthSpec, heightSpec);
                int heightExactly = dataContainer.getMeasuredHeight();
                widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                dataContainer.measure(widthSpec, heightSpec);
                int heightUnspecified = dataContainer.getMeasuredHeight();
                if (heightExactly > heightUnspecified) {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.UNSPECIFIED);
                } else {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
                }
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                dataContainer.measure(widthSpec, heightSpec);
                int height = dataContainer.getMeasuredHeight();
                widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                dataContainer.measure(widthSpec, heightSpec);
                int width = dataContainer.getMeasuredWidth();
                // Sizes the background to the measured text block so the cropped image covers all
                // of it.
                backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoded from assets on every bind; nothing is cached.
                backgroundImage.setImageBitmap(AppUtils.loadBitmapFromAssets(getContext(), assetsName));
                // A recycled row can keep the horizontal offset of the previous event, so it is
                // reset to the start.
                root.scrollTo(0, 0);
            } else {
                // Fixed mode measures once at exactly `itemWidth`, and the background gets that
                // width and the measured height.
                int wpr = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
                int hpr = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                dataContainer.measure(wpr, hpr);
                int h = dataContainer.getMeasuredHeight();
                backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, h));
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                backgroundImage.setImageBitmap(AppUtils.loadBitmapFromAssets(getContext(), assetsName));
            }
            // Listeners are reset on each bind because they act on the event now bound.
            menuButton.setOnClickListener(v -> showPopupMenu(event, v));
            purchaseButton.setOnClickListener(this::onPurchaseClick);

        }
    }


}
