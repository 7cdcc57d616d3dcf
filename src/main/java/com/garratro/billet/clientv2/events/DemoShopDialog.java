/*
 * Dialog that shows one shop item. `onCreate` reads the item id and the add-to-cart flag from the
 * arguments and looks the item up. `onCreateView` fills the text views and starts a worker thread
 * that loads the full-size images. After a 500 ms pause, that thread posts them to the main
 * thread, which hides the progress spinner and fills a horizontal, page-snapping image list. The
 * scroll listener and the prev/next buttons show each arrow only when there is an image in that
 * direction. The host, an activity or a parent fragment, must implement `Listener`; add-to-cart
 * passes it the item id and dismisses.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.List;

public class DemoShopDialog extends androidx.appcompat.app.AppCompatDialogFragment {

    private DemoItemShop item;

    private Listener listener;

    /**
     * Click and scroll handlers are kept as final fields, so the same instances are attached each
     * time the view is created.
     */
    private final View.OnClickListener addToCartClickListener = this::onAddToCartClick;
    /**
     * Lists with fewer than two images leave the arrows alone. When dragging starts, both arrows
     * are hidden once; `isScrolling` stops repeat hiding. On idle, the arrows are chosen from the
     * first visible position. For example, with 3 images, position 0 shows only next, 1 shows
     * both, and 2 shows only prev.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        boolean isScrolling = false;
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (layoutManager.getItemCount() < 2) return;
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isScrolling) {
                AppUtils.animateVisibility(prevContainer, View.INVISIBLE);
                AppUtils.animateVisibility(nextContainer, View.INVISIBLE);
                isScrolling = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    AppUtils.animateVisibility(prevContainer, View.INVISIBLE);
                    AppUtils.animateVisibility(nextContainer, View.VISIBLE);
                } else {
                    int n = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.getItemCount() - 1;
                    AppUtils.animateVisibility(prevContainer, View.VISIBLE);
                    if (n == last) {
                        AppUtils.animateVisibility(nextContainer, View.INVISIBLE);
                    } else {
                        AppUtils.animateVisibility(nextContainer, View.VISIBLE);
                    }
                }
                isScrolling = false;
            }
        }
    };

    /**
     * Replays the idle branch of the scroll listener after a button scroll; see `checkScroll`.
     */
    private final Runnable scrollCheckRunnable = () -> checkScroll();

    private final View.OnClickListener prevClickListener = this::onPrevClick;
    private final View.OnClickListener nextClickListener = this::onNextClick;

    private MessageBar errorBar;
    private RecyclerView bitmapList;
    private ShopImageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FrameLayout prevContainer;
    private FrameLayout nextContainer;
    private ImageButtonAccent prevButton;
    private ImageButtonAccent nextButton;
    private ProgressBar progressBar;
    private boolean showAddToCart;


    private void showBitmaps(List<Bitmap> fullPreviews) {
        adapter.replaceBitmaps(fullPreviews);
    }


    /**
     * The worker thread can finish after the dialog is detached or before its view exists, so it
     * returns early then. The next arrow appears only with more than one image; prev stays hidden
     * because the list starts at image 0.
     */
    private void onBitmapsLoaded(List<Bitmap> fullPreviews) {
        if (getContext() == null || adapter == null) return;
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);
        if (fullPreviews.size() > 1) AppUtils.animateVisibility(nextContainer, View.VISIBLE);
        AppUtils.runOnMainThread(() -> showBitmaps(fullPreviews));
    }


    /**
     * Runs on the worker thread started by `startLoading`, so decoding stays off the main thread.
     * The fixed 500 ms pause comes before the hand-off, and an interruption only cuts the pause
     * short.
     */
    private void loadBitmaps() {
        List<Bitmap> fullPics = item.getFullBitmaps(getContext());
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignore) {
        }
        AppUtils.runOnMainThread(() -> onBitmapsLoaded(fullPics));
    }


    /**
     * `listener` is set in `onAttach`; the id sent is the item looked up in `onCreate`.
     */
    private void onAddToCartClick(View view) {
        listener.onAddToCart(item.id);
        dismiss();
    }


    /**
     * Feeds a synthetic IDLE state so the arrows match the new position even when the programmatic
     * scroll reports no state change.
     */
    private void checkScroll() {
        scrollListener.onScrollStateChanged(bitmapList, RecyclerView.SCROLL_STATE_IDLE);
    }


    /**
     * Ignored while a scroll is in progress. Otherwise it smooth-scrolls back one image and
     * rechecks the arrows 10 ms later.
     */
    private void onPrevClick(View view) {
        if (bitmapList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        int n = layoutManager.findFirstVisibleItemPosition();
        if (n > 0) {
            bitmapList.smoothScrollToPosition(n - 1);
            AppUtils.postToMainDelayed(scrollCheckRunnable, 10);
        }
    }


    /**
     * Unlike prev, this jumps to the next image without animation before the same 10 ms arrow
     * recheck.
     */
    private void onNextClick(View view) {
        if (bitmapList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        int n = layoutManager.findFirstVisibleItemPosition();
        if (n < layoutManager.getItemCount()-1) {
            layoutManager.scrollToPosition(n+1);
            AppUtils.postToMainDelayed(scrollCheckRunnable, 10);
        }
    }


    private void onCancelClick(View view) {
        dismiss();
    }


    private void startLoading() {
        new Thread(this::loadBitmaps).start();
    }


    /**
     * Arguments go in a Bundle, so the id and flag are restored when the system recreates the
     * fragment.
     */
    public static DemoShopDialog newInstance(long itemId, boolean showAddToCart) {
        DemoShopDialog d = new DemoShopDialog();
        Bundle b = new Bundle();
        b.putLong("argItemId", itemId);
        b.putBoolean("argShowAddToCart", showAddToCart);
        d.setArguments(b);
        return d;
    }


    /**
     * The host is looked for first in the attached context, then in the parent fragment. If
     * neither implements `Listener`, attaching throws a `RuntimeException` naming both classes.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        final Object host;
        if (context instanceof Listener) {
            host = context;
        } else if (getParentFragment() instanceof Listener) {
            host = getParentFragment();
        } else {
            String name = getClass().getSimpleName();
            String listener = Listener.class.getSimpleName();
            throw new RuntimeException(name + " can be attached only to " + listener + " implementation.");
        }
        this.listener = (Listener) host;
    }


    /**
     * `item` is set only when arguments exist, and `onCreateView` uses it without a check, so the
     * dialog must be created through `newInstance`.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        if (getArguments() != null) {
            long id = getArguments().getLong("argItemId");
            item = ShopFragment.findShop(getContext(), id);
            showAddToCart = getArguments().getBoolean("argShowAddToCart");
        }
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = R.layout.demo_dialog_display_shop_item;
        View v = inflater.inflate(layoutId, container, false);
        errorBar = v.findViewById(R.id.common_msg_error);
        prevContainer = v.findViewById(R.id.d_shop_item_btn_prev_container);
        prevButton = v.findViewById(R.id.d_shop_item_btn_prev);
        prevButton.setOnClickListener(prevClickListener);
        nextContainer = v.findViewById(R.id.d_shop_item_btn_next_container);
        nextButton = v.findViewById(R.id.d_shop_item_btn_next);
        nextButton.setOnClickListener(nextClickListener);
        progressBar = v.findViewById(R.id.d_shop_item_progress);
        // The spinner tint comes from the colors in app settings rather than from a resource.
        progressBar.setIndeterminateTintList(new ColorStateList(
                new int[][] {
                        new int[] { 0 },
                },
                new int[] {
                        AppSettings.getInstance().getAccentColor(),
                        AppSettings.getInstance().getPrimaryDarkColor()
                }
        ));

        TextView tvPrice = v.findViewById(R.id.item_shop_price);
        // Price for a single unit.
        tvPrice.setText(item.getPriceDisplay(1));

        TextView tvSale = v.findViewById(R.id.item_shop_sale);
        tvSale.setText(item.sale);
        // The sale label is removed from the layout when the item has no sale text.
        if (item.sale == null) tvSale.setVisibility(View.GONE);

        TextView tvText = v.findViewById(R.id.item_shop_text);
        tvText.setText(item.name);

        TextView tvProp = v.findViewById(R.id.item_shop_prop);
        tvProp.setText(item.prop);

        TextView tvDesc = v.findViewById(R.id.item_shop_desc);
        tvDesc.setText(item.desc);

        bitmapList = v.findViewById(R.id.d_display_bitmaps_list);
        bitmapList.addOnScrollListener(scrollListener);
        bitmapList.setItemViewCacheSize(20);

       adapter = new ShopImageAdapter();
       bitmapList.setAdapter(adapter);

       // Horizontal layout plus `PagerSnapHelper`, so each swipe or fling settles on a single
       // image.
       layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
       bitmapList.setLayoutManager(layoutManager);

       androidx.recyclerview.widget.PagerSnapHelper snapper = new androidx.recyclerview.widget.PagerSnapHelper();
       snapper.attachToRecyclerView(bitmapList);

       CommonButtonLightAccent btnCancel = v.findViewById(R.id.d_coach_btn_cancel);
       btnCancel.setOnClickListener(this::onCancelClick);

       CommonButtonLight btnSave = v.findViewById(R.id.d_coach_btn_save);
       // The add-to-cart button exists only when requested; otherwise it is removed from the
       // layout.
       if (showAddToCart) {
           btnSave.setOnClickListener(addToCartClickListener);
       } else {
           btnSave.setVisibility(View.GONE);
       }

       // Loading starts every time the view is created, including after recreation.
       startLoading();

        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps the dialog from holding it after detach.
        listener = null;
    }


    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }


    /**
     * Хост диалога: активити или родительский фрагмент.
     */
    public interface Listener {
        void onAddToCart(long itemId);
    }

}
