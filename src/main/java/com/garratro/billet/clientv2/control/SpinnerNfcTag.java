/*
 * Spinner of NFC tags whose rows are built in code. Each row has a type icon, the tag name and a
 * bold balance aligned to the end. NfcTagViewHolder looks the children up by the fixed ids that
 * createItemView assigns. bind picks the icon from the tag's kind, looks up the linked account
 * through AccountQueries for the balance, and colours the background and title according to
 * isDesign and the current selection.
 */
package com.garratro.billet.clientv2.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.query.AccountQueries;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

public class SpinnerNfcTag
        extends LabeledSpinner<NfcTag>
{
    /**
     * The ids only need to differ inside one row, because they are assigned in createItemView and
     * read back in the holder.
     */
    private final int iconViewId = 2016;
    private final int titleViewId = 7;
    private final int accentViewId = 3;


    public SpinnerNfcTag(Context context)
    {
        // A code-only constructor that passes null attributes down the same chain as the XML
        // constructors.
        this(context, null);
    }

    public SpinnerNfcTag(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("SetTextI18n")
    public SpinnerNfcTag(Context context,
                         AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent, boolean isDesign)
    {
        int paddingVertical = AppUtils.dpToPx(getContext(), 4);
        int padding = AppUtils.dpToPx(getContext(), 8);
        // The icon box is six times the 4dp value, so a 24dp square.
        int iconHeight = paddingVertical * 6;

        final LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isDesign)
        {
            container.setPadding(padding, padding, padding, padding);
        }
        else
        {
            // There is no start padding here, about 20dp at the end, and 4dp above and below.
            container.setPadding(0, paddingVertical, paddingVertical * 5, paddingVertical);
        }

        container.setOrientation(LinearLayout.HORIZONTAL);
        // The row centres its children vertically, and each child also sets CENTER_VERTICAL in its
        // own layout params.
        container.setGravity(Gravity.CENTER_VERTICAL);

        // Image
        LinearLayout.LayoutParams iconLP = new LinearLayout
                .LayoutParams(iconHeight, iconHeight);

        // The icon is given a fixed square size, and CENTER_INSIDE shrinks larger drawables to fit
        // it.
        iconLP.gravity = Gravity.CENTER_VERTICAL;
        final ImageViewAccent iconView = new ImageViewAccent(getContext());
        iconView.setLayoutParams(iconLP);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setId(iconViewId);
        container.addView(iconView);

        // Title
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8dp start margin keeps the name from touching the icon.
        titleLP.setMarginStart(AppUtils.dpToPx(getContext(), 8));
        titleLP.gravity = Gravity.CENTER_VERTICAL;

        final TextView titleView = new TextView(getContext());
        titleView.setLayoutParams(titleLP);
        titleView.setId(titleViewId);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setMaxLines(1);
        container.addView(titleView);


        // Accent
        LinearLayout.LayoutParams accentLP = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        accentLP.setMarginStart(AppUtils.dpToPx(getContext(), 16));
        // Unlike the title, the balance has zero width and weight 1. It takes the rest of the row,
        // and its END gravity pushes the text to the far edge.
        accentLP.weight = 1;
        accentLP.gravity = Gravity.CENTER_VERTICAL;

        final TextViewAccent accentView = new TextViewAccent(getContext());
        accentView.setLayoutParams(accentLP);
        accentView.setGravity(Gravity.END);
        accentView.setId(accentViewId);
        accentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        accentView.setTypeface(accentView.getTypeface(), Typeface.BOLD);
        accentView.setMaxLines(1);
        container.addView(accentView);
        return container;
    }


    @Override
    protected NfcTag getDesignItem()
    {
        // The sample tag has a name, the type "transport_card" and account id 0, so bind shows a
        // balance only if AccountQueries finds an account for that id.
        NfcTag nfcTag = new NfcTag();
        nfcTag.setName("Some tag");
        nfcTag.setType("transport_card");
        nfcTag.setAccountId(0L);
        return nfcTag;
    }

    @Override
    protected NfcTagViewHolder createViewHolder(View view, boolean isDesign)
    {
        return new NfcTagViewHolder(view);
    }

    protected class NfcTagViewHolder
            extends SpinnerNfcTag.ItemViewHolder
    {
        final View itemView;
        final ImageViewAccent iconView;
        final TextView titleView;
        final TextViewAccent accentView;


        private NfcTagViewHolder(View view)
        {
            itemView = view;
            iconView = view.findViewById(iconViewId);
            titleView = view.findViewById(titleViewId);
            accentView = view.findViewById(accentViewId);
        }

        @Override
        protected void bind(NfcTag item, int position, boolean isDesign)
        {
            // The checks run in this order and the first match wins. A tag that is both a token
            // and a bank card, for example, gets the thin card icon.
            if (item.isVirtualCard())
            {
                iconView.setImageResource(R.mipmap.ic_nfc_black_128);
            }
            else if (item.isToken()|| item.isEWallet())
            {
                iconView.setImageResource(R.drawable.ic_credit_card_thin_black_24);
            }
            else if (item.isBankCard())
            {
                iconView.setImageResource(R.drawable.ic_credit_card_black_24dp);
            }
            else if (item.isTransportCard())
            {
                iconView.setImageResource(R.mipmap.ic_transport_black_128);
            }
            else if (item.isQr())
            {
                iconView.setImageResource(R.drawable.ic_qr_code_black_24);
            }
            else
            {
                // Tags of any other kind get no image. The 24dp slot still stays in the row
                // because the view is not hidden.
                iconView.setImageDrawable(null);
            }

            // The account is looked up again on every bind, so the balance shown reflects the
            // lookup at bind time.
            Account account = AccountQueries.findAccountById(item.getAccountId());
            // The balance is hidden when no account is found and also for e-wallets, even if an
            // account exists.
            if (account == null || item.isEWallet())
            {
                accentView.setText(null);
            }
            else
            {
                accentView.setText(account.formatBalancePlain());
            }

            // In design mode, only the row at the spinner's selected position gets the accent
            // colour. Every other case falls back to hintColor, so the title colour is set on
            // every path.
            if (isDesign)
            {
                itemView.setBackgroundColor(labelColor);

                if (position == spinner.getSelectedItemPosition())
                {
                    titleView.setTextColor(AppSettings.getInstance().getAccentColor());
                }
                else
                {
                    titleView.setTextColor(hintColor);
                }
            }
            else
            {
                itemView.setBackgroundColor(Color.TRANSPARENT);
                titleView.setTextColor(hintColor);
            }

            // The name is set last, after the icon, balance and colours.
            titleView.setText(item.getName());
        }
    }
}
