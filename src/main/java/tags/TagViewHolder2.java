/*
 * Shows one recycled list item for a tag group. The main tag comes first, then each tag returned
 * by NfcTagQueries.getTagsByToken for its id, each preceded by a link icon, then the recent events
 * of all of those tags merged. Every tag row is a nested TagViewHolder whose actions come back
 * through TagActionListener and are forwarded to this holder's Listener. tagItems holds the nested
 * holders currently shown and decides whose events are collected.
 */
package tags;

import app.events.EventItemViewHolder;
import app.query.EventQueries;
import app.query.NfcTagQueries;
import app.ui.binding.EventItemBinding2;
import app.ui.binding.ItemTagDskBinding;
import app.ui.binding.TagHolderBinding;
import app.util.AppUtils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TagViewHolder2 extends RecyclerView.ViewHolder implements TagViewHolder.TagActionListener, EventItemViewHolder.OnEventClickListener {

    private final LinearLayout container;
    private final Listener listener;
    private final Set<TagViewHolder> tagItems = new HashSet<>();

    TagViewHolder2(TagHolderBinding pBinding, Listener pListener) {
        super(pBinding.getRoot());
        container = pBinding.tagsContainer;
        this.listener = pListener;
    }

    /**
     * Linear scan that returns the first stub whose tagId matches, or null when no stub matches,
     * which the tag row receives as it is.
     */
    private SubscriptionStub findSubscription(List<SubscriptionStub> pStubs, long pId) {
        for (SubscriptionStub s : pStubs) {
            if (s.tagId == pId) {
                return s;
            }
        }
        return null;
    }

    /**
     * The link icon is a 24dp square centered horizontally, and it is added before the child tag's
     * row. Call this only after the main row is added, so the icon sits between tags.
     */
    public void addTagRow(NfcTag pTag, SubscriptionStub pStub) {
        int imageSize = AppUtils.dpToPx(container.getContext(), 24);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ImageViewAccent linkView = new ImageViewAccent(container.getContext());
        linkView.setLayoutParams(imageLayoutParams);
        linkView.setImageResource(R.mipmap.ic_link_black_120);
        container.addView(linkView);

        ItemTagDskBinding childBinding = ItemTagDskBinding.
                inflate(LayoutInflater.from(container.getContext()));
        TagViewHolder vh = new TagViewHolder(childBinding, this);
        vh.bind(pTag, pStub);
        container.addView(childBinding.getRoot());
        tagItems.add(vh);
    }

    void bind(NfcTag pTag, List<SubscriptionStub> pStubs) {
        // The holder is recycled, so the old rows and nested holders are removed before the new
        // group is built.
        tagItems.clear();
        container.removeAllViews();
        ItemTagDskBinding binding =
                ItemTagDskBinding.inflate(LayoutInflater.from(container.getContext()));
        TagViewHolder vh = new TagViewHolder(binding, this);
        tagItems.add(vh);
        vh.bind(pTag, findSubscription(pStubs, pTag.getId()));
        container.addView(binding.getRoot());

        List<NfcTag> children = NfcTagQueries.getTagsByToken(pTag.getId());
        for (NfcTag child : children) {
            addTagRow(child, findSubscription(pStubs, child.getId()));
        }

        // Newest 20 events over all tags of the group
        List<EventEntry> events = new ArrayList<>();
        for (TagViewHolder tvh : tagItems) {
            // Each tag gives at most 20 events. With 3 tags this collects up to 60, and only 20
            // are kept below.
            events.addAll(EventQueries.findRecentEvents(tvh.getTagId(), 20));
        }

        // Sorted by EventEntry's natural order and then reversed, so the first 20 taken are from
        // the far end of that order. Fewer than 20 events are all kept.
        Collections.sort(events);
        Collections.reverse(events);
        List<EventEntry> subList = events.subList(0, Math.min(20, events.size()));

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (EventEntry eventEntry : subList) {
            // Inflated directly into the container, so event rows follow all the tag rows.
            EventItemBinding2 eb = EventItemBinding2.inflate(inflater, container, true);
            new EventItemViewHolder(eb, this, false, false).bind(eventEntry);
        }
    }

    @Override
    public void onEventClicked(EventEntry pEvent) {
        listener.onEventClicked(pEvent);
    }

    @Override
    public void onEditCard(long pId) {
        listener.onTagClicked(pId);
    }

    @Override
    public void onSetActive(long pTagId) {
        listener.onEventsRequested(pTagId);
    }

    @Override
    public void onDeleteTag(long pTagId) {
        listener.onTagDetailsRequested(pTagId);
    }

    /**
     * Implemented by the owner of the list, which receives every action from the tag rows and
     * event rows of this item.
     */
    public interface Listener {
        void onTagClicked(long pId);

        void onEventClicked(EventEntry pEntry);

        void onEventsRequested(long pTagId);

        void onTagDetailsRequested(long pTagId);
    }
}
