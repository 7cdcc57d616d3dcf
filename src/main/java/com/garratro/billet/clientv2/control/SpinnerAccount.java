/*
 * Spinner of accounts whose item rows are built in code rather than inflated. createItemView lays
 * out a horizontal row of a title, a star mark and a subtitle, giving each a fixed id.
 * AccountViewHolder finds those children again by the same ids and fills them from an Account in
 * bind. The isDesign flag changes both steps: the layout gets full width and even padding, and the
 * binding paints the labelColor background instead of a transparent one. getDesignItem supplies a
 * sample account with a balance, currency and id.
 */
package com.garratro.billet.clientv2.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.data.dto.Account;

import enr.transit.maf.R;

public class SpinnerAccount
        extends LabeledSpinner<Account>
{
    /**
     * These ids only need to differ from each other inside one row. createItemView assigns them
     * and AccountViewHolder looks the same children up by them, so a changed value must stay
     * distinct from the other two.
     */
    private final int accentViewId = 2016;
    private final int titleViewId = 6;
    private final int subtitleViewId = 3;

    public SpinnerAccount(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public SpinnerAccount(Context context,
                          AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent, boolean isDesign)
    {
        // Sizes are converted from dp on every call. The non-design end padding below is five
        // times the 4dp value, about 20dp.
        int paddingVertical = AppUtils.dpToPx(getContext(), 4);
        int padding = AppUtils.dpToPx(getContext(), 8);
        int itemHeight = AppUtils.dpToPx(getContext(), 24);

        final LinearLayout container = new LinearLayout(getContext());
        // With isDesign the row spans the parent's width; otherwise it only wraps its three
        // children.
        container.setLayoutParams(new ViewGroup.LayoutParams(isDesign ?
                ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isDesign)
        {
            container.setPadding(padding, padding, padding, padding);
        }
        else
        {
            // There is no start padding here. The end gets about 20dp, and the top and bottom get
            // 4dp each.
            container.setPadding(0, paddingVertical, paddingVertical * 5, paddingVertical);
        }

        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // Title
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView titleView = new TextView(getContext());
        titleView.setLayoutParams(titleLP);
        titleView.setId(titleViewId);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setMaxLines(1);
        // The title keeps the inherited hintColor set at creation, because bind changes only its
        // text.
        titleView.setTextColor(hintColor);
        container.addView(titleView);

        // Accessory
        LinearLayout.LayoutParams currentLP = new LinearLayout.LayoutParams(itemHeight, itemHeight);
        // The star sits in a 24dp square with an 8dp gap after the title. CENTER_INSIDE shrinks
        // the image only if it is larger than that box.
        currentLP.setMargins(padding, 0, 0, 0);

        final ImageViewAccent accentMark = new ImageViewAccent(getContext());
        accentMark.setLayoutParams(currentLP);
        accentMark.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        accentMark.setId(accentViewId);
        accentMark.setImageResource(R.drawable.ic_star_black_32dp);
        container.addView(accentMark);

        // Subtitle
        LinearLayout.LayoutParams subtitleLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        subtitleLP.setMargins(padding, 0, 0, 0);
        // bind puts the formatted balance in this view. It is colored with
        // colorControlContentActive instead of hintColor.
        final TextView currencyView = new TextView(getContext());
        currencyView.setLayoutParams(subtitleLP);
        currencyView.setId(subtitleViewId);
        currencyView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorControlContentActive));
        currencyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        currencyView.setMaxLines(1);
        container.addView(currencyView);
        return container;
    }

    @Override
    protected Account getDesignItem()
    {
        // Sample item with a fixed balance, currency and id. Its current flag and name are left
        // unset.
        Account account = new Account();
        account.setBalance(483.31);
        account.setCurrency("USD");
        account.setId(123L);
        return account;
    }

    @Override
    protected AccountViewHolder createViewHolder(View view, boolean isDesign)
    {
        // isDesign is not needed here, because AccountViewHolder.bind receives it on every call.
        return new AccountViewHolder(view);
    }

    protected class AccountViewHolder
            extends SpinnerAccount.ItemViewHolder
    {
        final View itemView;
        final ImageViewAccent accentView;
        final TextView titleView;
        final TextView subtitleView;

        private AccountViewHolder(View view)
        {
            itemView = view;
            // Each lookup depends on the matching setId in createItemView. A view built without
            // those ids leaves these fields null.
            accentView = view.findViewById(accentViewId);
            titleView = view.findViewById(titleViewId);
            subtitleView = view.findViewById(subtitleViewId);
        }

        @Override
        protected void bind(Account item, int position, boolean isDesign)
        {
            // Visibility is set in both branches on every bind, so the star never carries over
            // from an earlier item. GONE also removes its 24dp slot, which moves the subtitle up
            // against the title.
            if (item.isCurrent())
            {
                accentView.setVisibility(View.VISIBLE);
            }
            else
            {
                accentView.setVisibility(View.GONE);
            }

            if (isDesign)
            {
                itemView.setBackgroundColor(labelColor);
            }
            else
            {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // The title takes the account name, and the subtitle takes formatBalance rather than
            // formatBalancePlain, which SpinnerNfcTag uses.
            titleView.setText(item.getName());
            subtitleView.setText(item.formatBalance());
        }
    }
}
