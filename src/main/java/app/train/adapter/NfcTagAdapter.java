/*
 * Feeds a RecyclerView of NFC tags, using each tag's id as its stable id and letting
 * TagViewFactory choose a view type per tag. Row holders call back through the TagActions methods
 * here, and most of them look the tag up by id with NfcTagQueries before passing it, or just the
 * id, to one NfcTagListener method. The listener is also told which tag is in focus: at
 * construction, when the adapter is attached to the main tags list, and each time that list stops
 * scrolling. Changes to the list are made on the main looper, and adds, removes and replacements
 * hold a lock on the tag list.
 */
package app.train.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.SecurePrefs;
import app.query.NfcTagQueries;
import app.transit.ui.TagViewHolder;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the list of NFC tags.
 */
public final class NfcTagAdapter extends RecyclerView.Adapter<TagViewHolder> implements TagViewHolder.TagActions {

    private final ArrayList<NfcTag> tags;
    /**
     * Holds the holders that are bound and not yet recycled, so onDefaultQr can retint every such
     * row at once.
     */
    private final Set<TagViewHolder> boundHolders;

    private final NfcTagListener listener;
    private boolean selectionMode = false;

    private RecyclerView.OnScrollListener focusScrollListener;

    /**
     * onNfcTag and onQrTag share this window and lastClickTime, so one accepted tap in either
     * blocks taps in both for a second.
     */
    private final long clickDebounceMs = 1000;

    private long lastClickTime = 0;

    private final Bitmap placeholderBitmap;

    /**
     * A null list is replaced by an empty one. The listener is told about the first tag, or null
     * for an empty list, before the adapter is attached to any view.
     */
    public NfcTagAdapter(Context context,
                         NfcTagListener listener,
                         ArrayList<NfcTag> tags) {

        boundHolders = new java.util.HashSet<>();

        this.listener = listener;

        if (tags == null) {
            tags = new ArrayList<>();
        }
        this.tags = tags;

        setHasStableIds(true);

        listener.onTagFocused(tags.size() == 0 ? null : tags.get(0));

        placeholderBitmap = SecurePrefs.getTagLogo(context);
    }

    /**
     * Listener for tag actions.
     */
    public interface NfcTagListener {

        void onAccentChange(NfcTag tag, ImageButtonAccent accent);

        void onTagDeleted(long id);

        void onTagSelected(NfcTag tag);

        void onAccentSelect(NfcTag tag, ImageButtonAccent accent);

        void onTagUnlocked(NfcTag tag);

        void onTagPositionChanged(long id);

        void onTagShared(NfcTag tag);

        void onTagOpened(NfcTag tag);

        void onTagRemoved(long id);

        void onTagFocused(NfcTag tag);

        void onTagMoved(long id);

        String getHintText();

        void onTagRead(NfcTag tag);
    }

    /**
     * Returns the tag at the first visible position reported by the LinearLayoutManager. It
     * returns null when the view, its layout manager or its adapter is missing, or when nothing is
     * visible.
     */
    private NfcTag findCenteredTag(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return null;
        }

        var lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null || recyclerView.getAdapter() == null) {
            return null;
        }

        int pos = lm.findFirstVisibleItemPosition();

        return pos != RecyclerView.NO_POSITION ? getTagAt(pos) : null;
    }

    /**
     * Bounds-checked, so NO_POSITION or any other out-of-range position yields null rather than an
     * exception.
     */
    private NfcTag getTagAt(int position) {
        return (tags != null && position >= 0 && position < tags.size())
                ? tags.get(position)
                : null;
    }

    /**
     * Appends at the end and notifies only that one position, so existing rows keep their views.
     */
    private void addTag(final NfcTag item) {
        synchronized (tags) {
            tags.add(item);
            notifyItemInserted(tags.size() - 1);
        }
    }

    /**
     * Removes by equals. A null tag, an empty list or a tag not found in the list leaves
     * everything unchanged.
     */
    private void removeTag(final NfcTag tag) {
        synchronized (tags) {
            if (tag == null || tags.size() == 0) return;
            int indexToRemove = tags.indexOf(tag);
            if (indexToRemove > -1) {
                tags.remove(indexToRemove);
                notifyItemRemoved(indexToRemove);
            }
        }
    }

    /**
     * Puts the given instance at the index of its equal and notifies with the tag as payload,
     * which sends the rebind through the payload branch of onBindViewHolder.
     */
    private void replaceTag(final NfcTag tag) {
        synchronized (tags) {
            int ix = tags.indexOf(tag);
            if (ix > -1) {
                tags.remove(ix);
                tags.add(ix, tag);
                notifyItemChanged(ix, tag);
            }
        }
    }

    @Override
    public String getAccountName() {
        // Reads the string preference under key s41 and formats it as a phone number for display.
        return AppUtils.formatPhoneNumber(App.getContext(), SecurePrefs.getStringPref("s41"));
    }

    /**
     * Looks the tag up by id and, only when it is found, reports it through onTagRead.
     */
    @Override
    public void onDeleteTag(long id) {
        var tag = NfcTagQueries.findTagById(id);
        if (tag == null) return;
        if (this.listener != null) {
            this.listener.onTagRead(tag);
        }
    }

    /**
     * Ids below 1 are ignored. The tag from the lookup, which may be null, goes to onTagSelected.
     */
    @Override
    public void onUnblockTag(long id) {
        if (id >= 1 && this.listener != null) {
            var tag = NfcTagQueries.findTagById(id);
            this.listener.onTagSelected(tag);
        }
    }

    @Override
    public void onSubscribe(long id) {
        if (listener != null) {
            listener.onTagPositionChanged(id);
        }
    }

    @Override
    public void onDefaultQr(long id) {
        for (TagViewHolder h : boundHolders) {
            h.updateDefaultQrTint(id);
        }
        if (this.listener != null) {
            this.listener.onTagMoved(id);
        }
    }

    @Override
    public void onBlockTag(long id) {
        if (id >= 1 && this.listener != null) {
            var tag = NfcTagQueries.findTagById(id);
            this.listener.onTagOpened(tag);
        }
    }

    @Override
    public void onTopUp(long id) {
        if (id >= 1 && this.listener != null) {
            var tag = NfcTagQueries.findTagById(id);
            this.listener.onTagUnlocked(tag);
        }
    }

    /**
     * Debounced by wall-clock time. If a tap is accepted at 5000 ms, one at 5800 ms is dropped and
     * one at 6000 ms passes, since 1000 is not below the 1000 ms window. lastClickTime moves only
     * when the listener is called, so taps rejected for a low id do not restart the window.
     */
    @Override
    public void onNfcTag(long id, ImageButtonAccent accent) {
        long now = new Date().getTime();
        if (now - lastClickTime < clickDebounceMs) {
            return;
        }
        if (id >= 1 && this.listener != null) {
            var tag = NfcTagQueries.findTagById(id);
            this.listener.onAccentSelect(tag, accent);
            lastClickTime = now;
        }
    }

    @Override
    public String getBalance() {
        return listener.getHintText();
    }

    /**
     * Uses the same debounce and timestamp as onNfcTag, but reports through onAccentChange.
     */
    @Override
    public void onQrTag(long id, ImageButtonAccent accent) {
        long now = new Date().getTime();
        if (now - lastClickTime < clickDebounceMs) {
            return;
        }
        if (id >= 1 && this.listener != null) {
            var tag = NfcTagQueries.findTagById(id);
            this.listener.onAccentChange(tag, accent);
            lastClickTime = now;
        }
    }

    @Override
    public void onSystemUnblock(long id) {
        if (this.listener != null) {
            listener.onTagRemoved(id);
        }
    }

    @Override
    public void onEditTag(long id) {
        if (id >= 1 && this.listener != null) {
            var tag = NfcTagQueries.findTagById(id);
            this.listener.onTagShared(tag);
        }
    }

    @Override
    public void onInfoTag(long id) {
        listener.onTagDeleted(id);
    }

    @Override
    public Bitmap getBrandingLogo() {
        return this.placeholderBitmap;
    }

    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = TagViewFactory.createTagView(parent, viewType);

        return new TagViewHolder(view, this);
    }

    /**
     * Records the holder so onDefaultQr can reach it, then binds the tag with the current
     * selection mode.
     */
    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        NfcTag tag = tags.get(position);
        boundHolders.add(holder);
        holder.bind(tag, selectionMode);
    }

    /**
     * With an NfcTag payload, copies the account id and name from the payload onto the stored tag
     * and then rebinds the row fully. Other payloads and empty payload lists get no further
     * handling here.
     */
    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (position < 0 || payloads.size() == 0) return;

        if (payloads.get(0) instanceof NfcTag) {

            NfcTag updatedTag = (NfcTag) payloads.get(0);
            NfcTag existingTag = tags.get(position);

            existingTag.setAccountId(updatedTag.getAccountId());
            existingTag.setName(updatedTag.getName());

            onBindViewHolder(holder, position);
        }
    }

    /**
     * Dropping recycled holders stops onDefaultQr from retinting views that are no longer bound to
     * a tag.
     */
    @Override
    public void onViewRecycled(@NonNull TagViewHolder holder) {
        boundHolders.remove(holder);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Tag ids must be unique within the list for the stable ids set in the constructor to identify
     * rows.
     */
    @Override
    public long getItemId(int position) {
        return tags.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return TagViewFactory.tagType(tags.get(position));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The focus listener is attached only to the main tags list, so other lists using this
        // adapter get no focus reports from scrolling. On attach, the first tag, or null, is
        // reported again because nothing has scrolled yet.
        if (recyclerView.getId() == R.id.ac_main_tags_list) {
            focusScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Focus is reported only when a scroll comes to rest, so a fling produces one
                    // report rather than one per frame.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return;

                    NfcTag centeredTag = findCenteredTag(recyclerView);

                    if (listener != null) {
                        listener.onTagFocused(centeredTag);
                    }
                }
            };
            recyclerView.addOnScrollListener(focusScrollListener);
            if (listener != null) {
                listener.onTagFocused(
                        (tags != null && tags.size() > 0) ? tags.get(0) : null
                );
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Removes the scroll listener added on attach before the detach is passed on.
        if (focusScrollListener != null) {
            recyclerView.removeOnScrollListener(focusScrollListener);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Always posts, so the insert runs on the main looper later, even when called from that
     * thread.
     */
    public void postAddTag(final NfcTag item) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> addTag(item));
    }

    public void postRemoveTag(final NfcTag item) {
        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        Runnable myRunnable = () -> removeTag(item);

        mainHandler.post(myRunnable);
    }

    /**
     * Acts only on a real change of mode. It then replaces and rebinds only the first visible tag
     * with the new mode, so other rows that are already bound keep the old mode until they are
     * rebound.
     */
    public void setSelectionMode(boolean allow, RecyclerView recyclerView) {
        if (selectionMode != allow) {
            selectionMode = allow;
            NfcTag centered = findCenteredTag(recyclerView);
            if (centered != null)
                postReplaceTag(centered);
        }
    }

    /**
     * Hands the replacement to AppUtils.runOnMainThread instead of posting it directly.
     */
    public void postReplaceTag(final NfcTag item) {
        AppUtils.runOnMainThread(() -> replaceTag(item));
    }
}
