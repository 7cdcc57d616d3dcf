/*
 * Binds NewsItem objects to list rows. getView reuses or inflates a row, caches its child views in
 * a ViewHolder stored as the row's tag, and bind styles the row by the item's read state. A tap on
 * a row's click target forwards the item id to the ItemClickListener given at construction.
 * markRead flips the read flag of the matching item and asks the list to redraw, so that row loses
 * its accent mark and bold text.
 */
package app.news;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.List;

import app.util.LocaleFormats;

/**
 * Adapter with news items
 */
class NewsAdapter extends ArrayAdapter<NewsItem> {

    /**
     * Looks up the row's child views once per inflated row, so recycled rows skip findViewById on
     * every bind.
     */
    private class ViewHolder {
        private final View clickTarget;
        private final View readMark;
        private final TextView title;
        private final TextView date;
        private final TextView content;

        ViewHolder(View view) {
            readMark = view.findViewById(R.id.read_mark);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            content = view.findViewById(R.id.content);
            clickTarget = view.findViewById(R.id.click_target);
        }

        private void onClick(NewsItem item, View view) {
            listener.onItemClick(item.id);
        }

        /**
         * Unread items get an accent-colored mark and bold title and date; read items get color 0
         * (fully transparent) and normal weight. Rows are recycled, so every field is reset here,
         * including clearing the content text and replacing the click listener, so nothing carries
         * over from the item previously shown in the row.
         */
        void bind(NewsItem item) {
            readMark.setBackgroundColor(item.read ? 0 : AppSettings.getInstance().getAccentColor());
            title.setText(item.normalizedTitle);
            title.setTypeface(Typeface.defaultFromStyle(item.read ? Typeface.NORMAL : Typeface.BOLD));
            date.setText(LocaleFormats.formatDateTime(item.startDate));
            date.setTypeface(Typeface.defaultFromStyle(item.read ? Typeface.NORMAL : Typeface.BOLD));
            content.setText(null);
            clickTarget.setOnClickListener(v -> onClick(item, v));
        }
    }

    private final ItemClickListener listener;

    /**
     * Mark news as read.
     *
     * @param newsId    news identifier
     */
    void markRead(long newsId) {
        // Linear scan by id that stops at the first match, so a later item with the same id stays
        // unchanged. When no item matches, nothing changes and no redraw is requested.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).id == newsId) {
                getItem(i).read = true;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and given a fresh holder as its tag; a recycled row already
        // carries one, so the cast below finds a holder on both paths.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            final ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        NewsItem dto = getItem(position);
        holder.bind(dto);
        return convertView;
    }

    interface ItemClickListener {
        void onItemClick(long newsId);
    }

    NewsAdapter(Context ctx, ItemClickListener listener, List<NewsItem> newsDtos) {
        // getView inflates its own row layout, so rows come from that layout rather than from the
        // one passed here.
        super(ctx, android.R.layout.simple_list_item_1, newsDtos);
        this.listener = listener;
    }
}
