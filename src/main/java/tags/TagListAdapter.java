/*
 * Backs a RecyclerView of NFC tag cards. Each tag is bound together with the full subscription
 * list, and holder events become TagListListener calls. Tags are looked up again by id through
 * NfcTagQueries before the listener is told. Add, remove and replace requests run on the main
 * thread, where they change the tag list under its own lock and issue the matching item-level
 * notify call. While the adapter is attached, a scroll listener reports the first visible tag each
 * time scrolling stops.
 */
package tags;

import app.ui.binding.TagHolderBinding;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;

import app.query.NfcTagQueries;

import java.util.ArrayList;
import java.util.List;

public final class TagListAdapter extends RecyclerView.Adapter<TagViewHolder2> implements TagViewHolder2.Listener  {

    public interface TagListListener {

        void onTagSelect(NfcTag tag);
        void onTagEdit(NfcTag tag);
        void onTagDelete(NfcTag tag);
        void onEventClick(EventEntry event);
        void onCenteredTagChanged(NfcTag tag);

    }

    @Nullable
    private final TagListListener listener;
    /**
     * The list given to the constructor is stored as is, so the adapter and its creator share it;
     * a null argument gives a private empty list.
     */
    private final List<NfcTag> tags;
    private final List<SubscriptionStub> subscriptions;
    @Nullable
    private RecyclerView.OnScrollListener scrollListener;

    public TagListAdapter(
            @Nullable TagListListener listener,
            @Nullable List<NfcTag> tags,
            @Nullable List<SubscriptionStub> subscriptions) {
        super();
        this.listener = listener;
        this.tags = tags == null ? new ArrayList<>() : tags;
        this.subscriptions = subscriptions == null ? new ArrayList<>() : subscriptions;
        // Stable ids come from getItemId, so tag ids are expected to be unique within the list.
        setHasStableIds(true);
    }

    @Nullable
    private NfcTag findCenteredTag(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Assumes a LinearLayoutManager; any other layout manager type makes this cast throw
            // ClassCastException.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null && recyclerView.getAdapter() != null) {
                // The first visible row, not the geometric centre, counts as the centered tag:
                // with rows 3 to 5 on screen, the tag at index 3 is reported.
                final int position = layoutManager.findFirstVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION) {
                    return getTagAt(position);
                }
            }
        }
        return null;
    }

    private @Nullable NfcTag getTagAt(final int index) {
        // An index out of range gives null instead of throwing.
        if (tags != null && ( index >= 0 && index < tags.size())) {
            return tags.get(index);
        }
        return null;
    }

    private void addTagOnUi(final NfcTag tag) {
        synchronized (tags) {
            tags.add(tag);
            // The appended tag is always at the last index, even if an equal tag is already present.
            notifyItemInserted(tags.size() - 1);
        }
    }

    private void removeTagOnUi(final NfcTag tag) {
        synchronized (tags) {
            if (tag == null || tags.size() == 0)
                return;
            // indexOf matches by equals, and only the first match is removed; for [A, B, C],
            // removing B removes index 1 and notifies position 1.
            final int position = tags.indexOf(tag);
            if (position > -1) {
                tags.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    private void replaceTagOnUi(final NfcTag tag) {
        synchronized (tags) {
            // Only an existing equal tag is replaced, and it keeps its position; an unknown tag is
            // ignored. The tag itself becomes the change payload, which the payload bind reads.
            final int position = tags.indexOf(tag);
            if (position > -1) {
                tags.remove(position);
                tags.add(position, tag);
                notifyItemChanged(position, tag);
            }
        }
    }

    @Override
    public void onBindViewHolder(TagViewHolder2 holder, int position) {
        holder.bind(tags.get(position), subscriptions);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder2 holder, int position, @NonNull List<Object> payloads) {
        // The default implementation does the full bind through the two-argument method.
        super.onBindViewHolder(holder, position, payloads);
        // Only a payload whose first element is an NfcTag leads to the copy below; any other
        // payload stops after the default bind.
        if (position < 0
                || payloads.size() == 0
                || !(payloads.get(0) instanceof NfcTag))
            return;

        final NfcTag tag = (NfcTag) payloads.get(0);
        final NfcTag current = tags.get(position);
        // Only the account id and name are copied onto the stored tag before rebinding.
        current.setAccountId(tag.getAccountId());
        current.setName(tag.getName());
        onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public TagViewHolder2 onCreateViewHolder(ViewGroup parent, int type) {
        TagHolderBinding item = TagHolderBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent, false);
        return new TagViewHolder2(item, this);
    }

    public void postAddTag(final NfcTag tag) {
        // Posting to the main looper defers the insert until the main thread handles the message,
        // even when called from that thread.
        new Handler(Looper.getMainLooper()).post(() -> addTagOnUi(tag));
    }

    public void postRemoveTag(final NfcTag tag) {
        new Handler(Looper.getMainLooper()).post(() -> removeTagOnUi(tag));
    }

    public void postReplaceTag(final NfcTag tag) {
        // Replacement goes through AppUtils.runOnMainThread instead of a posted Handler.
        AppUtils.runOnMainThread(() -> replaceTagOnUi(tag));
    }


    @Override
    public void onTagClicked(long tagId) {
        // The holder's tag id is resolved through NfcTagQueries; an id that is not found, or a
        // missing listener, leads to no call.
        NfcTag tag = NfcTagQueries.findTagById(tagId);
        if (tag != null && listener != null)
            listener.onTagEdit(tag);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public long getItemId(int position) {
        // getId supplies the stable id enabled in the constructor.
        return tags.get(position).getId();
    }

    @Override
    public void onEventClicked(EventEntry entry) {
        if (listener != null)
            listener.onEventClick(entry);
    }

    @Override
    public void onEventsRequested(long tagId) {
        NfcTag tag = NfcTagQueries.findTagById(tagId);
        if (tag != null && listener != null)
            listener.onTagSelect(tag);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // A new scroll listener is created on each attach and kept, so detaching can remove the
        // same instance.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
                // Dragging and settling states are skipped; the listener hears only once scrolling
                // has stopped.
                if (state != RecyclerView.SCROLL_STATE_IDLE)
                    return;

                NfcTag centered = findCenteredTag(recyclerView);
                if (listener != null)
                    listener.onCenteredTagChanged(centered);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        if (listener != null) {
            // Before any scroll, the first tag, or null for an empty list, is reported as
            // centered.
            listener.onCenteredTagChanged(
                    tags != null && tags.size() > 0 ? tags.get(0) : null
            );
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
    }

    @Override
    public void onTagDetailsRequested(long tagId) {
        // The tag is resolved the same way as in onTagClicked and then passed to onTagDelete.
        NfcTag tag = NfcTagQueries.findTagById(tagId);
        if (tag != null && listener != null)
            listener.onTagDelete(tag);
    }


}
