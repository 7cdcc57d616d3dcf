/*
 * Draws a full-screen tooltip layer over a parent view: a scrim bitmap into which an
 * AnchorPresenter draws the anchor highlight, content views placed in the largest free area beside
 * the anchor, and show and hide animations. attachTo must run first, since show and its helpers
 * read the parent group. show calls prepareLayout and then enter, which adds the overlay and runs
 * the present animator followed by the content show animations. Dismissal runs the content hide
 * animations, then the dismiss animator, then removes the overlay and releases the bitmap.
 */
package app.tips;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.animation.AnimationType;
import app.presenter.AnchorPresenter;
import app.presenter.DefaultAnchorPresenter;

import java.util.ArrayList;
import java.util.List;

class TooltipOverlay extends RelativeLayout {

    /**
     * Shared presenter used until setAnchor replaces it.
     */
    private static final AnchorPresenter DEFAULT_PRESENTER = new DefaultAnchorPresenter();
    /**
     * Null sentinels that name the missing-content and missing-anchor cases in comparisons.
     */
    private static final TooltipContentFactory NO_CONTENT_FACTORY = null;
    private static final View NO_CONTENT_VIEW = null;

    private static final View NO_ANCHOR = null;

    /**
     * When true, a release inside the anchor, after a press that started and stayed inside it,
     * calls performClick on the anchor.
     */
    private boolean clickable;
    /**
     * initialize sets this to true and nothing here changes it, so any touch release starts the
     * hide animation unless one is already running.
     */
    private boolean dismissOnOutsideTouch;
    private TipAnimator presentAnimation;
    private TipAnimator dismissAnimation;

    /**
     * Single content view made by contentFactory; it is created once and reused if prepareLayout
     * runs again.
     */
    private View contentView;
    private TooltipContentFactory contentFactory;
    private AnimationType contentShowAnimation;
    private AnimationType contentHideAnimation;
    /**
     * The four lists are indexed together: entry i of contentFactories yields entry i of
     * contentViews, animated by entry i of showAnimations and hideAnimations.
     */
    private List<TooltipContentFactory> contentFactories;
    private List<View> contentViews;
    private List<AnimationType> showAnimations;
    private List<AnimationType> hideAnimations;
    private Tooltip.DismissListener dismissListener;

    private View anchor;
    private AnchorPresenter presenter = DEFAULT_PRESENTER;

    /**
     * Set on ACTION_DOWN if the press lands in the anchor and cleared once a move leaves it, so a
     * drag out and back in does not click.
     */
    private boolean touchInside;
    /**
     * Set when hiding starts so further touch releases do not start a second hide.
     */
    private boolean dismissing;

    /**
     * Sized to the parent's measured size; while the parent is unmeasured no bitmap is made and no
     * scrim is drawn.
     */
    private Bitmap backdropBitmap;

    private Tooltip config;
    private Paint paint;
    private int anchorGravity;
    /**
     * 0 left, 1 top, 2 right, 3 bottom, 4 no anchor; starts at 3 until computeAnchorSide runs.
     */
    private int anchorSide;
    private int scrimColor;
    private ViewGroup parentGroup;
    /**
     * Parent child count at attachTo time; enter inserts the overlay at this index, after the
     * children present then.
     */
    private int childIndex;
    /**
     * Only bottomInset.y and rightInset.x are used, as bottom and right margins.
     */
    private Point bottomInset;
    private Point rightInset;

    public TooltipOverlay(Context context, Tooltip tipConfig) {
        super(context);
        initialize(tipConfig);
    }

    /**
     * add tooltip content views
     */
    private void addContentViews() {

        // The content view starts transparent and runShowAnimation makes it visible. It is
        // detached from any previous parent first, because a view can have only one parent and
        // addView would throw.
        if (hasContentFactory()) {
            ViewGroup layout = createContentContainer();
            if (contentView == NO_CONTENT_VIEW) {
                contentView = contentFactory.createView(getContext(), config, layout);
                contentView.setAlpha(0f);
            }
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            layout.addView(contentView);
            addView(layout);
        }
        // Here a view starts transparent only if it has a show animation; the others are visible
        // at once.
        if (hasContentFactories()) {
            ViewGroup childLayout = createInsetLayout();
            for (int i = 0; i < contentFactories.size(); i++) {
                View view = contentFactories.get(i).createView(getContext(), config, childLayout);
                if (showAnimations.get(i) != AnimationType.NONE) {
                    view.setAlpha(0f);
                }
                contentViews.add(view);
                childLayout.addView(view);
            }
            addView(childLayout);
        }
    }

    /**
     * Creates the bitmap the backdrop is drawn into, sized to the parent group.
     */
    private void createBackdrop() {
        // An old bitmap is recycled before a new one is made at the parent's measured size.
        if (backdropBitmap != null) {
            backdropBitmap.recycle();
        }
        if (parentGroup.getMeasuredWidth() > 0 && parentGroup.getMeasuredHeight() > 0)
        backdropBitmap = Bitmap.createBitmap(
                parentGroup.getMeasuredWidth(),
                parentGroup.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
    }

    /*
     * SYSTEM METHODS
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each frame refills the bitmap with the scrim color, lets the presenter draw over it, and
        // paints it beneath the children, so content stays above the scrim.
        if (backdropBitmap != null) {
            backdropBitmap.eraseColor(scrimColor);

            // The presenter draws only when the present or dismiss animator is something other
            // than NONE.
            if (presenter != null && (presentAnimation != TipAnimator.NONE || this
                    .dismissAnimation != TipAnimator.NONE)) {
                Canvas backdropCanvas = new Canvas(backdropBitmap);
                presenter.draw(backdropCanvas);
            }
            canvas.drawBitmap(backdropBitmap, 0, 0, paint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * compute anchor side: the side with the most free space
     * (0 left, 1 top, 2 right, 3 bottom, 4 without anchor)
     *
     * @param layout    parent group
     * @param presenter anchor presenter
     */
    private void computeAnchorSide(ViewGroup layout, AnchorPresenter presenter) {
        // Free space on each side is the gap between the presenter's anchor edge and the matching
        // layout edge. Example: layout 0..1080 by 0..1920 and anchor 100,300 to 500,400 give 100,
        // 300, 580 and 1520, so side 3. Because of >=, a tie goes to the later side: equal left
        // and right gives right.
        if (anchor == NO_ANCHOR) {
            anchorSide = 4;
        } else {
            int[] sides = new int[4];
            sides[0] = (presenter.anchorLeft() - layout.getLeft());
            sides[1] = (presenter.anchorTop() - layout.getTop());
            sides[2] = (layout.getRight() - presenter.anchorRight());
            sides[3] = (layout.getBottom() - presenter.anchorBottom());

            int largestSide = 0;
            for (int i = 1; i < sides.length; i++) {
                if (sides[i] >= sides[largestSide]) {
                    largestSide = i;
                }
            }

            anchorSide = largestSide;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After each layout pass the factories get onLayout so they can finish state-based setup.
        super.onLayout(changed, l, t, r, b);
        if (this.contentFactory != NO_CONTENT_FACTORY) {
            this.contentFactory.onLayout();
        }
        for (TooltipContentFactory factory : this.contentFactories) {
            factory.onLayout();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every branch returns true, so the overlay takes all touches and views beneath it get
        // none; the anchor is reached only through performClick.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchInside = presenter.isInsideAnchor(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!this.presenter.isInsideAnchor(ev)) {
                    this.touchInside = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Hiding starts before the click check and the click still goes through, but only
                // if touchInside held since the press and the release point is inside the anchor
                // too.
                if (dismissOnOutsideTouch && !dismissing) {
                    this.runHideAnimation(true);
                }
                if (anchor != null && clickable && touchInside) {
                    if (this.presenter.isInsideAnchor(ev)) {
                        anchor.performClick();
                    }
                }

                return true;
            default:
                return true;
        }
    }

    /*
     * PUBLIC METHODS
     */
    public View getContentView() {
        return contentView;
    }

    /*
     * PRIVATE METHODS
     */
    private void releaseBackdrop() {
        // Also drops parentGroup and config, so a later removeFromParent does nothing and the
        // overlay needs attachTo again before showing.
        if (backdropBitmap != null) {
            backdropBitmap.recycle();
        }
        backdropBitmap = null;
        parentGroup = null;
        config = null;
    }

    private void finishDismiss(boolean cancel) {
        removeFromParent();
        releaseBackdrop();
        // The listener is told only for cancel dismissals; touch releases pass true, and
        // removeAndRelease never reaches here.
        if (cancel && dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private boolean hasContentFactories() {
        return !contentFactories.isEmpty();
    }

    private boolean hasContentFactory() {
        return contentFactory != NO_CONTENT_FACTORY;
    }

    private RelativeLayout createInsetLayout() {
        // Spans the parent's current size, kept clear of the top, bottom and right insets by
        // margins.
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(this.parentGroup
                .getWidth(), this.parentGroup.getHeight());
        RelativeLayout childLayout = new RelativeLayout(getContext());

        childParams.topMargin = DisplayInsets.topInset(getContext());
        childParams.bottomMargin = this.bottomInset.y;
        childParams.rightMargin = this.rightInset.x;
        childLayout.setLayoutParams(childParams);
        return childLayout;
    }

    /**
     * Prepare the layout to impose a tooltip in the side of the anchor
     *
     * @return FrameLayout
     */
    private FrameLayout createContentContainer() {
        RelativeLayout.LayoutParams layoutParams;

        int rule = 0;
        int width = 0;
        int height = 0;

        // Size and alignment depend on anchorSide. Example for side 1: anchor top 600, parent top
        // 0 and top inset 72 give height 528, aligned to the parent top and pushed down 72 by the
        // margin, so it ends at the anchor's top edge.
        switch (this.anchorSide) {
            case 1: {
                // most room above the anchor
                width = this.parentGroup.getWidth();
                height = this.presenter.anchorTop() - this.parentGroup.getTop() - DisplayInsets.topInset
                        (getContext());
                rule = RelativeLayout.ALIGN_PARENT_TOP;
            }
            break;
            case 0: {
                // most room left of the anchor (left layer)
                width = this.presenter.anchorLeft() - this.parentGroup.getLeft();
                height = this.parentGroup.getHeight() - DisplayInsets.topInset(getContext());
                rule = RelativeLayout.ALIGN_PARENT_LEFT;
            }
            break;
            case 2: {
                // most room right of the anchor (right layer)
                width = this.parentGroup.getRight() - this.rightInset.x - this.presenter.anchorRight();
                height = this.parentGroup.getHeight() - DisplayInsets.topInset(getContext());
                rule = RelativeLayout.ALIGN_PARENT_RIGHT;
            }
            break;
            case 3: {
                // most room below the anchor
                width = this.parentGroup.getWidth();
                // Height is the gap from the anchor's bottom to the parent's bottom less the
                // bottom inset.
                height = this.parentGroup.getBottom() - this.bottomInset.y
                        - this.presenter.anchorBottom()
                ;
                rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
            }
            break;
            case 4: {
                // no anchor
                width = this.parentGroup.getWidth() - this.rightInset.x;
                height = this.parentGroup.getHeight() - this.bottomInset.y - DisplayInsets.topInset(getContext());
                rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
            }
            break;
        }

        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(rule);

        // These margins apply to every side, so each container clears the top inset and the bottom
        // and right insets.
        layoutParams.topMargin = DisplayInsets.topInset(getContext());
        layoutParams.bottomMargin = this.bottomInset.y;
        layoutParams.rightMargin = this.rightInset.x;

        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * Initializes this overlay.
     *
     * @param config The tip this overlay belongs to.
     */
    private void initialize(Tooltip config) {
        // MATCH_PARENT lets the overlay and its scrim cover the whole parent group.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        this.config = config;
        this.dismissOnOutsideTouch = true;
        dismissing = false;

        this.showAnimations = new ArrayList<>();
        this.hideAnimations = new ArrayList<>();

        this.contentFactory = NO_CONTENT_FACTORY;
        this.contentView = NO_CONTENT_VIEW;
        this.contentFactories = new ArrayList<>();
        this.contentViews = new ArrayList<>();
        // Default scrim color until setBackgroundColor replaces it.
        this.scrimColor = 0xcc000000;
        this.anchorGravity = 0;
        this.anchorSide = 3;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bottomInset = DisplayInsets.bottomInset(getContext());
        this.rightInset = DisplayInsets.rightInset(getContext());
    }

    /**
     * Runs the dismiss animator of this tip. Upon completion of the animation, the tip
     * is dismissed.
     */
    private void runDismissAnimation(boolean cancel) {
        // Only the dismiss animator is queued; with NONE the tip finishes at once.
        List<Animator> queue = new ArrayList<>();
        if (this.dismissAnimation != TipAnimator.NONE) {
            queue.add(this.dismissAnimation.createDismissAnimator(this, this.presenter));
        }

        AnimatorSet anim = new AnimatorSet();
        if (queue.isEmpty()) {
            finishDismiss(cancel);
        } else {
            anim.playSequentially(queue);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also follows a cancel of the set, so finishing still happens
                    // then.
                    finishDismiss(cancel);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        }
    }

    /**
     * Adds the overlay to the parent group, runs the present animator and then the show animation.
     */
    private void enter() {
        // The overlay must be in the parent before the present animator runs; with no animator,
        // presentImmediately sets the presenter's final state and the content shows at once.
        parentGroup.addView(this, childIndex);
        if (presentAnimation != TipAnimator.NONE) {
            presentAnimation.createPresentAnimator(this, presenter, new TipAnimator.EndListener() {
                @Override
                public void onEnd() {
                    runShowAnimation();
                }
            }).start();
        } else {
            presenter.presentImmediately();
            runShowAnimation();
        }
    }

    /**
     * Runs the appropriate show animation for this tip's tip.
     */
    private void runShowAnimation() {
        // Content show animators run together; with none, every transparent content view is made
        // visible directly.
        List<Animator> possible = new ArrayList<>();

        if (this.contentShowAnimation != AnimationType.NONE) {
            possible.add(this.contentShowAnimation.createAnimator(contentView));
        }
        if (!showAnimations.isEmpty()) {
            for (int i = 0; i < contentFactories.size(); i++) {
                AnimationType animationType = showAnimations.get(i);
                if (animationType != AnimationType.NONE) {
                    possible.add(animationType.createAnimator(contentViews.get(i)));
                }
            }
        }
        AnimatorSet anim = new AnimatorSet();
        if (possible.isEmpty()) {

            if (hasContentFactory()) {
                View childView = this.getContentView();
                childView.setAlpha(1f);
            }

            for (View view : contentViews) {
                view.setAlpha(1f);
            }

        } else {
            anim.playTogether(possible);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // When the animations end, the content view is made visible if it had no show
                    // animation, and so is each list view whose animation is NONE.
                    if (hasContentFactory() && contentShowAnimation == AnimationType.NONE) {
                        View childView = getContentView();
                        childView.setAlpha(1f);
                    }
                    for (int i = 0; i < showAnimations.size(); i++) {
                        if (showAnimations.get(i) == AnimationType.NONE) {
                            contentViews.get(i).setAlpha(1f);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            anim.start();
        }
    }

    /**
     * Remove instance from parent container.
     */
    private void removeFromParent() {
        if (parentGroup != null) {
            parentGroup.removeView(this);
        }
    }

    /**
     * Attach the tip to the parent group.
     *
     * @param parent the group.
     */
    public void attachTo(View parent) {
        this.parentGroup = (ViewGroup) parent;
        this.childIndex = parentGroup.getChildCount();
    }


    /**
     * Sets the TipAnimators to use with this tip. Animators are used when showing/hiding the tip.
     *
     * @param presentAnimation The TipAnimator to use when showing the tip.
     * @param dismissAnimation The TipAnimator to use when hiding the tip.
     */
    public void setAnimators(TipAnimator presentAnimation, TipAnimator dismissAnimation) {
        this.presentAnimation = presentAnimation;
        this.dismissAnimation = dismissAnimation;
    }

    public void setAnchor(View anchor, AnchorPresenter presenter, int anchorGravity, boolean
            clickable) {
        this.anchor = anchor;
        this.presenter = presenter;
        this.anchorGravity = anchorGravity;
        this.clickable = clickable;
    }

    /**
     * Prepares the layout and shows the associated tip using the configured animations.
     */
    public void show() {
        this.prepareLayout();
        this.enter();
    }

    /**
     * Order matters: the presenter must know the anchor before computeAnchorSide reads its edges,
     * anchorSide must be set before addContentViews sizes the container, and the backdrop is sized
     * last from the parent's measured size.
     */
    public void prepareLayout() {
        this.presenter.prepare(this.anchor, this.parentGroup,
                this.anchorGravity, getContext());
        this.computeAnchorSide(this.parentGroup, this.presenter);
        this.addContentViews();
        this.createBackdrop();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides the View method so the color goes to the scrim bitmap rather than the view
        // background.
        this.scrimColor = color;
    }

    void runHideAnimation(final boolean cancel) {
        dismissing = true;
        // Content hide animators run together and the dismiss animator follows when they end; with
        // none, the views are hidden at once and dismissal goes straight on.
        List<Animator> possible = new ArrayList<>();

        if (this.contentHideAnimation != AnimationType.NONE) {
            possible.add(this.contentHideAnimation.createAnimator(contentView));
        } else if (this.hasContentFactory()) {
            // Without a hide animation the single content view is hidden immediately.
            contentView = getContentView();
            contentView.setAlpha(0f);
        }

        if (!hideAnimations.isEmpty()) {
            for (int i = 0; i < contentFactories.size(); i++) {
                AnimationType animationType = hideAnimations.get(i);
                if (animationType != AnimationType.NONE) {
                    possible.add(animationType.createAnimator(contentViews.get(i)));
                }
            }
        }

        AnimatorSet anim = new AnimatorSet();
        if (possible.isEmpty()) {
            for (View view : contentViews) {
                view.setAlpha(0f);
            }

            runDismissAnimation(cancel);
        } else {
            anim.playTogether(possible);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    runDismissAnimation(cancel);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        }
    }

    public void configureAnimations(TooltipContentFactory contentFactory,
                                    AnimationType showAnimation,
                                    AnimationType hideAnimation) {
        this.contentFactory = contentFactory;
        this.contentShowAnimation = showAnimation;
        this.contentHideAnimation = hideAnimation;
    }

    public void setDismissListener(Tooltip.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Immediate removal: no animations run and the dismiss listener is not called.
     */
    void removeAndRelease() {
        removeFromParent();
        releaseBackdrop();
    }


}
