/*
 * Shows menu tiles and section headers from a MenuTileList in a staggered RecyclerView grid and
 * lets the user reorder them by dragging through the advrecyclerview draggable adapter contract.
 * Every count, id, view type and tile lookup is read from the repository, so its order is the grid
 * order, and onMoveItem writes drag moves back into it. Binding reads adapter-wide flags
 * (largeText, expanded, animateTiles) and each holder's drag state, so the flag setters and the
 * drag start and finish callbacks call notifyDataSetChanged to rebind the visible items. The
 * static helpers build rounded outlined backgrounds and cache their pixel sizes across all
 * adapters.
 */
package com.garratro.billet.clientv2.tiles;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.Random;

public class TileGridAdapter extends RecyclerView.Adapter<TileGridAdapter.BaseTileHolder> implements DraggableItemAdapter<TileGridAdapter.BaseTileHolder> {
    private final TileGridAdapter.TileClickListener clickListener;
    private final MenuTileList tileRepository;
    /**
     * Eight dp in pixels; header rows above the first use twice this as top padding.
     */
    private final int tileSpacing;
    /**
     * Primary dark color at alpha 16, used as the fill of tiles shown while another item is being
     * dragged.
     */
    private final int lightTint;
    /**
     * Accent color at alpha 32, used as the fill of the item that is being dragged.
     */
    private final int darkTint;
    private final Random random;
    private boolean animateTiles = false;
    /**
     * Public and mutable; used as the stroke of idle tiles, with a transparent fill.
     */
    public static Integer placeholderColor = Color.argb(56, 192, 192, 192);
    /**
     * Pixel sizes computed once, from the Context of the first call to a background helper, and
     * then shared by every adapter.
     */
    private static Integer strokeWidth;
    private static Integer cornerRadiusSmall;
    private static Integer cornerRadiusLarge;
    private boolean largeText;
    private boolean expanded;

    interface TileClickListener {
        void onTileClick(MenuTile tile);
    }

    /**
     * Reads both theme colors when the adapter is built, so later changes in AppSettings do not
     * reach the two tints.
     */
    public TileGridAdapter(TileClickListener listener, MenuTileList repository) {
        this.tileRepository = repository;
        // Item ids come from MenuTile.id, so each tile in the repository needs an id unique within
        // the list.
        setHasStableIds(true);
        this.clickListener = listener;
        Context context = App.getContext();
        this.tileSpacing = AppUtils.dpToPx(context, 8);
        this.lightTint = Color.argb(16, Color.red(AppSettings.getInstance().getPrimaryDarkColor()), Color.green(AppSettings.getInstance().getPrimaryDarkColor()), Color.blue(AppSettings.getInstance().getPrimaryDarkColor()));
        this.darkTint = Color.argb(32, Color.red(AppSettings.getInstance().getAccentColor()), Color.green(AppSettings.getInstance().getAccentColor()), Color.blue(AppSettings.getInstance().getAccentColor()));
        this.random = new Random();
    }

    @Override
    public BaseTileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // View type 1 marks a header and selects the header layout; any other type gets the tile
        // layout and a GridTileHolder.
        View view = LayoutInflater.from(context).inflate(viewType == 1 ? R.layout.item_grid_header : R.layout.item_grid_tile, parent, false);
        BaseTileHolder gridTileHolder = viewType == 1 ? new HeaderTileHolder(view, viewType) : new GridTileHolder(view, viewType);
        if (viewType == 1) {
            // The cast assumes the parent RecyclerView is laid out by a
            // StaggeredGridLayoutManager; full span makes a header take a whole row across all
            // columns.
            StaggeredGridLayoutManager.LayoutParams headerFullSpan = (StaggeredGridLayoutManager.LayoutParams)gridTileHolder.itemView.getLayoutParams();
            headerFullSpan.setFullSpan(true);
        }
        return gridTileHolder;
    }

    @Override
    public void onBindViewHolder(BaseTileHolder holder, final int position) {
        MenuTile tile = this.tileRepository.getTile(position);
        Context context = holder.itemView.getContext();
        holder.titleText.setText(tile.description);
        // The id is stored so a click finds the tile by id rather than by a position that a drag
        // may have changed.
        holder.tileId = tile.id;
        holder.container.setOnClickListener((View v) -> {
            TileGridAdapter.this.onTileItemClick(holder, v);
        });
        // Text size in sp (unit 2): headers 20 or 16, tiles 18 or 12, depending on largeText.
        float currentSize = holder.viewType == 1 ? (this.largeText ? 20.0f : 16.0f) : (this.largeText ? 18.0f : 12.0f);
        holder.titleText.setTextSize(2, currentSize);
        holder.titleText.setMaxLines(this.expanded ? 5 : 2);
        DraggableItemState state = holder.getDragState();
        if (holder.viewType == 0) {
            GridTileHolder tileHolder = (GridTileHolder)holder;
            tileHolder.imageView.setImageBitmap(tile.decodeBitmap());
            // Subscription monitor tiles show their percent label in a themed rounded badge; other
            // tiles hide it, so recycled views drop a badge from an earlier tile.
            if (tile.getActionType() == MenuTile.ActionType.SUBSCRIPTION_MONITOR) {
                tileHolder.percentText.setVisibility(View.VISIBLE);
                tileHolder.percentText.setText(tile.percentDisplay);
                tileHolder.percentText.setBackground(TileGridAdapter.createBadgeBackground(holder.container.getContext()));
            } else {
                tileHolder.percentText.setVisibility(View.GONE);
            }
            // Subscription monitor tiles are never tinted. A tintColor of 0 means the tile has no
            // color of its own and takes the theme tint from getTintColor.
            if (tile.canColorize && tile.getActionType() != MenuTile.ActionType.SUBSCRIPTION_MONITOR) {
                if (tile.tintColor == 0) {
                    tileHolder.imageView.setColorFilter(this.getTintColor(holder.titleText.getContext()));
                } else {
                    tileHolder.imageView.setColorFilter(tile.tintColor);
                }
            } else {
                tileHolder.imageView.clearColorFilter();
            }
            // Backgrounds are only replaced when the drag state reports a change, so a holder
            // keeps its previous background between drag state updates.
            if (state.isUpdated()) {
                if (state.isActive()) {
                    holder.container.setBackground(TileGridAdapter.createTileBackground(context, this.darkTint, AppSettings.getInstance().getAccentColor()));
                    holder.container.setForeground(null);
                } else if (state.isDragging()) {
                    holder.container.setBackground(TileGridAdapter.createTileBackground(context, this.lightTint, AppSettings.getInstance().getPrimaryDarkColor()));
                } else {
                    holder.container.setBackground(TileGridAdapter.createTileBackground(context, 0, placeholderColor));
                    // The ripple foreground is added only when absent, because the active branch
                    // above clears it; this avoids resolving the theme attribute on every bind.
                    if (holder.container.getForeground() == null) {
                        TypedValue outValue = new TypedValue();
                        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        Drawable drawable = ContextCompat.getDrawable(context, outValue.resourceId);
                        holder.container.setForeground(drawable);
                    }
                }
            }
            // Runs on each tile bind, so while animateTiles is true every rebind restarts the
            // animation with a new random delay.
            this.updateJellyAnimation(tileHolder, this.animateTiles);
        } else {
            // Only the first adapter position gets no top gap; later headers get 16 dp of top
            // padding to separate sections.
            if (position != 0) {
                holder.itemView.setPadding(0, this.tileSpacing * 2, 0, 0);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
            }
            if (state.isUpdated()) {
                if (state.isActive()) {
                    holder.container.setBackground(TileGridAdapter.createTileBackground(holder.itemView.getContext(), this.darkTint, AppSettings.getInstance().getAccentColor()));
                } else {
                    holder.container.setBackground(null);
                }
            }
        }
    }

    /**
     * Returns the view of the grid tile with the lowest adapter position among those the layout
     * manager reports first visible in each span, or null when none is found.
     */
    public View findFirstVisibleTileView(StaggeredGridLayoutManager layoutManager, RecyclerView recyclerView) {
        // One position per span; a span with no visible item reports -1 and is skipped.
        int[] firstVisibleItem = layoutManager.findFirstVisibleItemPositions(null);
        if (firstVisibleItem == null || firstVisibleItem.length == 0) {
            return null;
        }
        int nextFirstVisible = -1;
        for (int arrayPosition : firstVisibleItem) {
            if (arrayPosition == -1) continue;
            int glanceIndex = arrayPosition;
            // Skip non-tile holders (headers) until the first tile of this span; -1 if none is bound
            while (true) {
                // Stops with -1 when the index runs past the end or no bound holder exists there.
                // Example: spans report 0 and 1, position 0 is a header and 1 a tile; span 0
                // advances to 1, span 1 stays at 1, and the minimum 1 is returned.
                if (glanceIndex < this.getItemCount() && recyclerView.findViewHolderForAdapterPosition(glanceIndex) != null) {
                    if (!(recyclerView.findViewHolderForAdapterPosition(glanceIndex) instanceof GridTileHolder)) {
                        glanceIndex++;
                        continue;
                    }
                } else {
                    glanceIndex = -1;
                }
                break;
            }
            if (glanceIndex == -1) continue;
            if (nextFirstVisible == -1) {
                nextFirstVisible = glanceIndex;
                continue;
            }
            nextFirstVisible = Math.min(glanceIndex, nextFirstVisible);
        }
        if (nextFirstVisible == -1) {
            return null;
        }
        return layoutManager.findViewByPosition(nextFirstVisible);
    }

    @Override
    public void onItemDragFinished(int positionStart, int itemCount, boolean payload) {
        // Rebinds all items so their holders pick up the drag state that ended, restoring the idle
        // backgrounds.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.tileRepository.getCount();
    }

    @Override
    public long getItemId(int position) {
        return this.tileRepository.getTile(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return this.tileRepository.getTile(position).isHeader ? 1 : 0;
    }

    public int getPosition(MenuTile tile) {
        return this.tileRepository.indexOfTile(tile);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        AppUtils.logDebug("fromPosition = " + fromPosition + ", toPosition = " + toPosition);
        this.tileRepository.moveTile(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinds all items so every holder picks up the new drag state and shows the dragging or
        // active background.
        this.notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int source, int target) {
        // Any item may be dropped on any position, headers included.
        return true;
    }

    @Override
    public boolean onCheckCanStartDrag(BaseTileHolder item, int source, int target, int finish) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(BaseTileHolder lookup, int position) {
        // The whole list is draggable; with an empty repository the range is 0 to -1.
        return new ItemDraggableRange(0, this.getItemCount() - 1);
    }

    public void scrollToTile(MenuTile tile) {
        // A negative position from the repository skips the notifyItemRemoved call. The same check is made in
        // removeTile below.
        int position = this.tileRepository.removeTile(tile);
        if (position > -1) {
            this.notifyItemRemoved(position);
        }
    }

    /**
     * Hands the tile to the repository's replaceTile and rebinds the returned position, which is
     * also passed back to the caller.
     */
    public int removeTile(MenuTile tile) {
        int position = this.tileRepository.replaceTile(tile);
        if (position > -1) {
            this.notifyItemChanged(position);
        }
        return position;
    }

    public int insertTile(MenuTile tile) {
        int position = this.tileRepository.addTile(tile);
        // The returned position is notified without a range check, so the repository must return a
        // valid insert index.
        this.notifyItemInserted(position);
        return position;
    }

    /**
     * A null listener makes clicks do nothing.
     */
    private void dispatchTileClick(MenuTile tile) {
        TileClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onTileClick(tile);
        }
    }

    private void onTileItemClick(BaseTileHolder holder, View view) {
        // Looks the tile up by the id stored at bind time, so a click after a reorder still
        // reaches the tile that was drawn.
        MenuTile tile = this.tileRepository.findTileById(holder.tileId);
        this.dispatchTileClick(tile);
    }

    @SuppressLint(value={"NotifyDataSetChanged"})
    public void refreshTiles() {
        // Reloads the repository before the full rebind so the counts and ids reported to
        // RecyclerView match the new data.
        this.tileRepository.reload();
        this.notifyDataSetChanged();
    }

    @SuppressLint(value={"NotifyDataSetChanged"})
    void setAnimateTiles(boolean animateTiles) {
        // Each setter rebinds everything only when its flag actually changes, avoiding full
        // refreshes for repeated calls with the same value.
        if (animateTiles != this.animateTiles) {
            this.animateTiles = animateTiles;
            this.notifyDataSetChanged();
        }
    }

    void setLargeText(boolean largeText) {
        if (this.largeText != largeText) {
            this.largeText = largeText;
            this.notifyDataSetChanged();
        }
    }

    void setExpanded(boolean isExpanded) {
        if (this.expanded != isExpanded) {
            this.expanded = isExpanded;
            this.notifyDataSetChanged();
        }
    }

    /**
     * The animator is inflated on the first start and then reused by the holder. Stopping cancels
     * a running animation and restores the image scale to 1, since a cancel can leave it part way
     * through.
     */
    private void updateJellyAnimation(GridTileHolder holder, boolean start) {
        if (holder.jellyAnimator == null && start) {
            holder.jellyAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(holder.imageView.getContext(), R.animator.jelly_anim);
            holder.jellyAnimator.setTarget(holder.imageView);
        } else if (holder.jellyAnimator != null && holder.jellyAnimator.isStarted() && !start) {
            holder.jellyAnimator.cancel();
            holder.imageView.setScaleX(1.0f);
            holder.imageView.setScaleY(1.0f);
        }
        if (start) {
            // A delay of 0 to 299 ms so tiles do not all animate in step.
            holder.jellyAnimator.setStartDelay(this.random.nextInt(300));
            holder.jellyAnimator.start();
        }
    }

    /**
     * Accent color in dark theme, primary dark color otherwise; the same choice colors the
     * progress bar and the badge stroke.
     */
    private int getTintColor(Context context) {
        if (SecurePrefs.isDarkTheme(context)) {
            return AppSettings.getInstance().getAccentColor();
        }
        return AppSettings.getInstance().getPrimaryDarkColor();
    }

    /**
     * Builds a new drawable on each call so holders never share one drawable instance.
     */
    public static GradientDrawable createBadgeBackground(Context context) {
        int fillColor;
        int strokeColor;
        if (strokeWidth == null) {
            strokeWidth = AppUtils.dpToPx(context, 1);
        }
        if (cornerRadiusLarge == null) {
            cornerRadiusLarge = AppUtils.dpToPx(context, 12);
        }
        // The fill is chosen by theme so the badge contrasts with the current background, and the
        // stroke uses the theme tint color.
        if (SecurePrefs.isDarkTheme(context)) {
            strokeColor = AppSettings.getInstance().getAccentColor();
            fillColor = -16777216;
        } else {
            strokeColor = AppSettings.getInstance().getPrimaryDarkColor();
            fillColor = -1;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth.intValue(), strokeColor);
        // Eight values, an x and y radius for each of the four corners, all set to the 12 dp
        // radius.
        gradientDrawable.setCornerRadii(new float[]{cornerRadiusLarge.intValue(), cornerRadiusLarge.intValue(), cornerRadiusLarge.intValue(), cornerRadiusLarge.intValue(), cornerRadiusLarge.intValue(), cornerRadiusLarge.intValue(), cornerRadiusLarge.intValue(), cornerRadiusLarge.intValue()});
        gradientDrawable.setColor(fillColor);
        return gradientDrawable;
    }

    /**
     * Shares the cached stroke width with createBadgeBackground but uses a smaller 4 dp corner
     * radius; fill 0 leaves the inside transparent.
     */
    public static GradientDrawable createTileBackground(Context context, int fillColor, int strokeColor) {
        if (strokeWidth == null) {
            strokeWidth = AppUtils.dpToPx(context, 1);
        }
        if (cornerRadiusSmall == null) {
            cornerRadiusSmall = AppUtils.dpToPx(context, 4);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(strokeWidth.intValue(), strokeColor);
        gradientDrawable.setCornerRadii(new float[]{cornerRadiusSmall.intValue(), cornerRadiusSmall.intValue(), cornerRadiusSmall.intValue(), cornerRadiusSmall.intValue(), cornerRadiusSmall.intValue(), cornerRadiusSmall.intValue(), cornerRadiusSmall.intValue(), cornerRadiusSmall.intValue()});
        gradientDrawable.setColor(fillColor);
        return gradientDrawable;
    }

    public static class HeaderTileHolder
    extends BaseTileHolder {
        public HeaderTileHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    /**
     * Extends the header holder, so binding code treats it as a header holder with an image, a
     * percent label and a progress bar.
     */
    public static class GridTileHolder
    extends HeaderTileHolder {
        final ImageView imageView;
        final TextView percentText;
        final ProgressBar progressBar;
        AnimatorSet jellyAnimator;
        boolean progressVisible = false;

        public GridTileHolder(View view, int viewType) {
            super(view, viewType);
            this.imageView = (ImageView)view.findViewById(R.id.tile_grid_item_image);
            this.percentText = (TextView)view.findViewById(R.id.tile_grid_item_percent);
            this.progressBar = (ProgressBar)view.findViewById(R.id.tile_grid_item_progress);
            // The progress bar tint is fixed from the theme when the holder is created and is not
            // refreshed on rebind.
            this.progressBar.setIndeterminateTintList(ColorStateList.valueOf(SecurePrefs.isDarkTheme(this.progressBar.getContext()) ? AppSettings.getInstance().getAccentColor() : AppSettings.getInstance().getPrimaryDarkColor()));
        }

        /**
         * Animates only when the requested state differs from the stored one; 0 and 4 are
         * View.VISIBLE and View.INVISIBLE, so a hidden bar keeps its layout space.
         */
        void setProgressVisible(boolean animate) {
            if (this.progressVisible != animate) {
                this.progressVisible = animate;
                AppUtils.animateVisibility(this.progressBar, animate ? 0 : 4);
            }
        }
    }

    /**
     * Holds the views found in both layouts: the clickable container and the title, which both
     * layouts give the id android.R.id.text1.
     */
    public static class BaseTileHolder
    extends AbstractDraggableItemViewHolder {
        final LinearLayout container;
        final TextView titleText;
        /**
         * Set on each bind and read by the click handler.
         */
        long tileId;
        /**
         * Fixed at creation and used during binding to pick the tile or header path without asking
         * the repository again.
         */
        final int viewType;

        public BaseTileHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            this.titleText = (TextView)view.findViewById(android.R.id.text1);
            this.container = (LinearLayout)view.findViewById(R.id.tile_grid_item_container);
        }
    }
}
