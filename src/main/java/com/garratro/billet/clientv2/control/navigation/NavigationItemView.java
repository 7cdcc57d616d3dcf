/*
 * Builds one row of a navigation list in code: a plain item with an icon, a title and end badges,
 * a 1dp divider, or a social-network link. A caller creates the view and then calls bind or
 * bindSocial, which adds the children and sets the click handler. The badge setters only act after
 * bind has built a non-divider layout, because the badge views stay null until then. Clicks go to
 * the ItemListener given at bind time: plain items pass the view itself, and social items pass
 * their SocialNetwork.
 */
package com.garratro.billet.clientv2.control.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.TintedButton;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

class NavigationItemView extends RelativeLayout {
    private ItemType itemType;
    private ItemListener listener;
    private ImageViewAccent badgeIcon;
    private TextView badgeCounter;
    /**
     * Stays null until buildLayout runs, so setDotVisible does nothing for dividers and social
     * items.
     */
    private ImageView badgeDot = null;

    /**
     * Start and end inset for the icon and the badges: 8dp, converted to pixels once at
     * construction.
     */
    private final int margin;
    /**
     * Held in a field so bind attaches this same listener object, which forwards to onItemClick.
     */
    private final View.OnClickListener clickListener = this::onItemClick;

    public NavigationItemView(Context context) {
        this(context, null);
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Padding is 8dp on all four sides, converted with AppUtils.dpToPx.
        final int padding = AppUtils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        margin = AppUtils.dpToPx(context, 8);
    }

    /**
     * Adds five children to the RelativeLayout: the main icon at the start, the badge icon at the
     * end, the title between them, a red dot over the start icon area, and a count bubble in the
     * same end slot as the badge icon. The fixed ids 123 and 124 let the title's END_OF and
     * START_OF rules refer to the two icons, so the title is held between them.
     */
    private void buildLayout(int iconResId, String title) {
        LayoutParams lp;

        int iconWidth = AppUtils.dpToPx(getContext(), 24);
        int counterSize = AppUtils.dpToPx(getContext(), 20);
        int dotSize = AppUtils.dpToPx(getContext(), 8);

        lp = new LayoutParams(iconWidth, iconWidth);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_START);
        lp.setMarginStart(margin);

        ImageViewAccent iconView = new ImageViewAccent(getContext());
        iconView.setId(123);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setLayoutParams(lp);
        iconView.setImageResource(iconResId);
        addView(iconView);

        lp = new LayoutParams(iconWidth, iconWidth);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_END);
        lp.setMarginEnd(margin);
        badgeIcon = new ImageViewAccent(getContext());
        badgeIcon.setId(124);
        badgeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        badgeIcon.setLayoutParams(lp);
        badgeIcon.setVisibility(INVISIBLE);
        addView(badgeIcon);

        final TextView tv;
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title keeps an 8dp gap (dotSize) from each icon.
        lp.setMarginStart(dotSize);
        lp.setMarginEnd(dotSize);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(END_OF, 123);
        lp.addRule(START_OF, 124);
        tv = new TextView(getContext());
        tv.setId(125);
        tv.setLayoutParams(lp);
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(title);
        addView(tv);

        // The dot uses the same start alignment and margin as the main icon and is added after it,
        // so it is drawn over the left part of the icon.
        lp = new LayoutParams(dotSize, dotSize);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_START);
        lp.setMarginStart(margin);
        badgeDot = new ImageView(getContext());
        badgeDot.setLayoutParams(lp);
        badgeDot.setImageResource(R.drawable.bg_circle_red);
        badgeDot.setScaleType(ImageView.ScaleType.FIT_CENTER);
        badgeDot.setId(3062016);
        badgeDot.setVisibility(INVISIBLE);
        addView(badgeDot);

        // The 20dp counter shares the end slot with badgeIcon. Both start INVISIBLE, and
        // setBadgeCount and setBadgeIcon each hide the other when they show theirs, so at most one
        // of the two is visible.
        lp = new LayoutParams(counterSize, counterSize);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_END);
        lp.setMarginEnd(margin);
        badgeCounter = new TextView(getContext());
        badgeCounter.setLayoutParams(lp);
        badgeCounter.setVisibility(INVISIBLE);
        // DIP units ignore the system font scale, so the count text keeps a fixed size relative to
        // the 20dp circle.
        badgeCounter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        badgeCounter.setTypeface(badgeCounter.getTypeface(), Typeface.BOLD);
        badgeCounter.setMaxLines(1);
        badgeCounter.setGravity(android.view.Gravity.CENTER);
        badgeCounter.setTextColor(0xFFFFFFFF);
        badgeCounter.setBackgroundResource(R.drawable.bg_circle_red);
        addView(badgeCounter);
    }

    /**
     * Lays out only an icon and a title for a social link. AppSettings.isSocialLinksColored picks
     * both the button type and the image: a TintedButton with the colored mipmap when true,
     * otherwise an ImageButtonAccent with the plain one. The icon is made non-clickable so taps
     * fall through to this row's own click listener.
     */
    private void buildSocialLayout(SocialNetwork social) {
        LayoutParams lp;

        int iconWidth = AppUtils.dpToPx(getContext(), 24);
        // This local shadows the field: the icon's start margin uses this.margin and the title's
        // margins use the local. Both are 8dp.
        int margin = AppUtils.dpToPx(getContext(), 8);

        lp = new LayoutParams(iconWidth, iconWidth);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_START);
        lp.setMarginStart(this.margin);

        final AppCompatImageButton iconView;
        if (AppSettings.getInstance().isSocialLinksColored()) {
            iconView = new TintedButton(getContext());
        } else {
            iconView = new ImageButtonAccent(getContext());
        }
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setImageResource(AppSettings.getInstance().isSocialLinksColored() ? social.coloredIconResId : social.iconResId);
        iconView.setLayoutParams(lp);
        iconView.setId(123);
        iconView.setClickable(false);
        addView(iconView);

        final TextView tv;
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(margin);
        lp.setMarginEnd(margin);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(END_OF, 123);
        tv = new TextView(getContext());
        tv.setLayoutParams(lp);
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(social.title);
        addView(tv);

    }

    /**
     * Does nothing when bind was given a null listener.
     */
    private void onItemClick(View v) {
        if (listener != null) {
            listener.onItemSelected(this);
        }
    }

    /**
     * The view argument is unused; the social item comes from the lambda set in bindSocial.
     */
    private void onSocialClick(final SocialNetwork social, View v) {
        listener.onSocialSelected(social);
    }

    public ItemType getItemType() {
        return itemType;
    }

    //region package interface

    void setBadgeIcon(Integer iconResId) {
        // A null resource id hides the icon and leaves the counter as it is. Any id shows the icon
        // and hides the counter. Both branches do nothing before buildLayout has run.
        if (badgeIcon != null && iconResId == null) {
            badgeIcon.setVisibility(INVISIBLE);
        } else if (badgeIcon != null) {
            badgeIcon.setImageResource(iconResId);
            badgeIcon.setVisibility(VISIBLE);
            if (badgeCounter != null) {
                badgeCounter.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Counts below 1 hide the bubble. Any larger count shows it, hides the badge icon and caps the
     * text at two characters: 3 shows "3" and 12 shows "9+".
     */
    void setBadgeCount(int count) {
        if (badgeCounter != null && count < 1) {
            badgeCounter.setVisibility(INVISIBLE);
        } else if (badgeCounter != null) {
            badgeCounter.setText(count > 9 ? "9+" : "" + count);
            badgeCounter.setVisibility(VISIBLE);
            if (badgeIcon != null) {
                badgeIcon.setVisibility(INVISIBLE);
            }
        }
    }

    void setDotVisible(boolean visible) {
        if (badgeDot != null) {
            // Hiding uses GONE, while the layout starts the dot INVISIBLE. No sibling is
            // positioned relative to the dot, so either value leaves the title where it is.
            badgeDot.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Dividers get a full-width 1dp line in the inactive decor color and a null click listener.
     * Every other type builds the icon and title layout from the type's resources and gets
     * clickListener. Children are added without removing earlier ones, so binding the same view
     * twice stacks two layouts.
     */
    void bind(ItemType type, ItemListener listener) {
        this.itemType = type;
        this.listener = listener;

        OnClickListener onClick = null;
        if (type == ItemType.DIVIDER) {
            int height = AppUtils.dpToPx(getContext(), 1);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);

            final View divider = new View(getContext());
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorControlDecorInactive));
            addView(divider);
        } else {
            buildLayout(type.iconResId, getContext().getString(type.titleRes));
            onClick = this.clickListener;
        }
        setOnClickListener(onClick);
    }

    /**
     * The click lambda captures social, so onSocialClick reports the item this row was built for.
     */
    void bindSocial(final SocialNetwork social, ItemListener listener) {
        buildSocialLayout(social);
        this.listener = listener;
        setOnClickListener((v) -> onSocialClick(social, v));
    }
    //endregion

    interface ItemListener {
        void onItemSelected(NavigationItemView item);

        void onSocialSelected(SocialNetwork item);
    }
}
