/*
 * A list adapter that mixes two kinds of rows: TicketSummary items appear as tickets with a QR
 * button, and every other item is cast to DemoItemShop and appears as an order with an image.
 * getItemViewType and getViewTypeCount tell the list there are two layouts, so recycled views are
 * reused only for rows of the same kind. Each row's holder is stored in the view's tag and rebound
 * on every getView. Taps go to the EventActionListener given to the constructor: a ticket's QR tap
 * sends a combined text, and an order's image tap sends the shop id.
 */
package com.garratro.billet.clientv2.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public final class EventsListAdapter extends ArrayAdapter<Object> {
    public interface EventActionListener {
        void onShopSelected(long itemId);
        void onQrRequested(String eventInfoCombine);
    }

    private final EventActionListener listener;
    private final int itemWidth;
    private final int itemHeight;

    public EventsListAdapter(@NonNull Context context, EventActionListener listener) {
        // Starts empty; rows are supplied through updateItems.
        super(context, R.layout.item_profile, new ArrayList<>());
        this.listener = listener;
        // 120 by 180 dp converted to pixels once, then passed to every order holder as the size of
        // its checkout bitmap.
        itemWidth = AppUtils.dpToPx(context, 120);
        itemHeight = AppUtils.dpToPx(context, 180);
    }

    /**
     * Replaces the whole content with the given list, in its order.
     */
    public void updateItems(List<Object> items) {
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for tickets and 1 for everything else; both values must stay below the count of 2 from
        // getViewTypeCount.
        return getItem(position) instanceof TicketSummary ? 0 : 1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BaseEventHolder holder;
        View view = convertView;
        // A recycled convertView comes from a row of the same type, so the holder in its tag
        // matches the item being bound.
        if(view == null) {
            if(getItemViewType(position) == 0) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.demo_item_ticket, parent, false);
                holder = new TicketViewHolder(view);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.demo_item_order, parent, false);
                holder = new OrderViewHolder(view, itemWidth, itemHeight);
            }
        } else {
            holder = (BaseEventHolder) view.getTag();
        }
        // Every bind overwrites the previous row's data and click listeners, so a recycled view
        // acts only for its current item.
        holder.bind(getItem(position));
        view.setTag(holder);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Lets getView bind any row without knowing its kind.
     */
    private abstract class BaseEventHolder {
        protected abstract void bind(Object item);
    }

    private class TicketViewHolder extends BaseEventHolder {
        private final TextView nameView;
        private final TextView timeView;
        private final TextView personView;
        private final TextView seatView;
        private final ImageButtonAccent qrButton;

        private TicketViewHolder(@NonNull View itemView) {
            nameView = itemView.findViewById(R.id.item_event_name);
            timeView = itemView.findViewById(R.id.item_event_time);
            personView = itemView.findViewById(R.id.item_event_person);
            seatView = itemView.findViewById(R.id.item_event_seat);
            qrButton = itemView.findViewById(R.id.item_event_btn_qr);
            View clContainer = itemView.findViewById(R.id.item_event_data_container);
            // A rectangle with a 1 dp stroke in the accent color and 12 dp corners, built once per
            // inflated ticket view.
            GradientDrawable gdBack = new GradientDrawable();
            gdBack.setShape(GradientDrawable.RECTANGLE);
            gdBack.setStroke(AppUtils.dpToPx(nameView.getContext(), 1),
                    AppSettings.getInstance().getAccentColor());
            gdBack.setCornerRadius(AppUtils.dpToPx(nameView.getContext(), 12));
            clContainer.setBackground(gdBack);
        }

        private void onQrClick(String combine, View view) {
            listener.onQrRequested(combine);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void bind(Object item) {
            TicketSummary ticket = (TicketSummary) item;
            nameView.setText(ticket.eventName);
            timeView.setText(ticket.dateTime);
            personView.setText(ticket.personName);
            seatView.setText(ticket.sector + "  seat " + ticket.seat);
            // The QR text joins dateTime, personName and a fixed sentence with semicolons, and is
            // captured fresh on each bind.
            final String infoCombine = ticket.dateTime + ";" + ticket.personName + ";here will be a short TTL digital signature to prevent fraud";
            qrButton.setOnClickListener(v -> onQrClick(infoCombine, v));
        }
    }

    private class OrderViewHolder extends BaseEventHolder {
        private final TextView nameView;
        private final TextView propView;
        private final TextView descView;
        private final TextView priceView;
        private final ImageView imageView;
        private final int itemWidth;
        private final int itemHeight;

        private OrderViewHolder(@NonNull View itemView, int width, int height) {
            itemWidth = width;
            itemHeight = height;
            nameView = itemView.findViewById(R.id.item_shop_name);
            propView = itemView.findViewById(R.id.item_shop_prop);
            descView = itemView.findViewById(R.id.item_shop_desc);
            priceView = itemView.findViewById(R.id.item_shop_price);
            imageView = itemView.findViewById(R.id.d_item_image);
        }
        private void onShopClick(DemoItemShop item, View v) {
            listener.onShopSelected(item.id);
        }
        @Override
        protected void bind(Object item) {
            // Any item that is not a TicketSummary must be a DemoItemShop, or this cast throws
            // ClassCastException.
            final DemoItemShop shop = (DemoItemShop) item;
            // The bitmap is requested at the adapter's 120 by 180 dp size in pixels.
            imageView.setImageBitmap(shop.getCheckoutBitmap(imageView.getContext(), itemWidth, itemHeight));
            nameView.setText(shop.name);
            propView.setText(shop.prop);
            descView.setText(shop.desc);
            priceView.setText(shop.getPriceDisplay(1));
            imageView.setOnClickListener(v -> onShopClick(shop, v));
        }
    }

}
