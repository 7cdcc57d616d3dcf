/*
 * Tops up an account through Google Pay or, when enabled NFC tags exist, through a chosen linked
 * card. A pay click parses the amount, resolves the account currency and starts a payment request.
 * The result comes back as an ActivityResultHolder event on the EventBus, which this dialog
 * receives only between onStart and onStop. onGooglePayResult then reports success to the
 * TopupListener host and re-enables the pay button. The amount field is written by the click
 * handlers and read again when the payment result or the card delay completes, so both paths
 * report the amount parsed at click time.
 */
package com.garratro.billet.clientv2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import payment.GooglePayHelper;
import app.core.CurrencyUnit;
import app.query.NfcTagQueries;
import app.transit.ActivityResultHolder;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentsClient;

import enr.transit.maf.R;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog for adding top-up to existing account
 */
@Keep
public class DialogAccountTopup extends AppCompatDialogFragment
{
    private static final String ARG_ACCOUNT = "argAccount";

    public interface TopupListener
    {
        void onTopupComplete(Account account, double sum);
    }

    private TopupListener mListener;
    private Account mAccount;

    private MessageBar mError;
    private CommonText mAmount;
    private ImageButton mPay;
    private View       mBanner;
    private TextView   mBannerText;

    /**
     * Amount parsed by the last pay or card click. onGooglePayResult and the delayed card callback
     * read it back instead of parsing the text field again.
     */
    private double amount;

    /**
     * Created on the first pay click and reused for later requests from this dialog instance.
     */
    private PaymentsClient paymentsClient;

    public static DialogAccountTopup newInstance(Account account)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, account);

        DialogAccountTopup dialog = new DialogAccountTopup();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Unparsable text and exactly zero are rejected by marking the amount field: "0.00" parses to
     * 0 and is rejected just like "abc".
     */
    private final View.OnClickListener listenerPay = view ->
    {
        try
        {
            amount = Double.parseDouble(mAmount.getText());
            if (amount == 0d) throw new NumberFormatException();
        }
        catch (NumberFormatException nfe)
        {
            mAmount.applyErrorColors();
            return;
        }

        if (paymentsClient == null) paymentsClient = GooglePayHelper.createPaymentsClient(getActivity());
        // The button stays unclickable until onGooglePayResult runs or the currency lookup fails,
        // which keeps a second request from starting while one is pending.
        view.setClickable(false);

        // A null currency code, or one that CurrencyUnit.of does not accept, ends here with a
        // message naming the code and the button made clickable again.
        CurrencyUnit currency;
        try {
            currency = CurrencyUnit.of(mAccount.getCurrency());
        } catch (NullPointerException | IllegalArgumentException e)
        {
            showError(getString(R.string.err_unknown_currency, mAccount.getCurrency()));
            view.setClickable(true);
            return;
        }
        GooglePayHelper.requestPayment(getActivity(), paymentsClient, amount, currency);
    };

    /**
     * Guards calls made before onCreateView has bound the error bar.
     */
    private void showError(String msg)
    {
        if (null != mError)
            mError.setText(msg);
    }

    /**
     * Takes the listener from the activity when it implements TopupListener, otherwise from the
     * parent fragment, and throws a RuntimeException when neither does.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Object host = context;
        if (!(context instanceof TopupListener))
        {
            if (!(getParentFragment() instanceof TopupListener))
            {
                throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " + TopupListener.class.getSimpleName() + " implementation.");
            }
            host = getParentFragment();
        }
        mListener = (TopupListener) host;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null)
        {
            mAccount = getArguments().getParcelable(ARG_ACCOUNT);

            // A null parcel is replaced by a new account marked valid, so the account line and the
            // currency lookup have an object to read.
            if (mAccount == null)
            {
                mAccount = new Account();
                mAccount.setValid(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_account_topup, null);

        TextView tvHeader = (TextView) v.findViewById(R.id.d_account_topup_header);
        mError = (MessageBar) v.findViewById(R.id.common_msg_error);

        TextView tvAccountInfo = (TextView) v.findViewById(R.id.d_account_topup_name);
        tvAccountInfo.setText(mAccount.getName() + ", " + mAccount.formatBalance());

        mAmount = (CommonText) v.findViewById(R.id.d_account_topup_sum);
        // Done applies the same non-zero number check as the pay button but only hides the
        // keyboard; no payment starts here.
        mAmount.setEditorAction(EditorInfo.IME_ACTION_DONE, () ->
        {
            try
            {
                if (Double.parseDouble(mAmount.getText()) == 0d) throw new NumberFormatException();
            }
            catch (NumberFormatException nfe)
            {
                mAmount.applyErrorColors();
                return;
            }
            mAmount.setKeyboardVisible(false);
        });

        final View.OnClickListener listenerClose = v1 -> dismiss();
        CommonButtonLightAccent btnClose = (CommonButtonLightAccent) v.findViewById(R.id.d_account_topup_btn_cancel);
        btnClose.setOnClickListener(listenerClose);

        mPay = (ImageButton) v.findViewById(R.id.d_account_topup_btn_gpay);
        mPay.setOnClickListener(listenerPay);

        mBanner = v.findViewById(R.id.common_banner);
        mBannerText = (TextView) v.findViewById(R.id.common_banner_text);
        mBannerText.setText("verifying payment...");

        LinearLayout cardContainer = (LinearLayout) v.findViewById(R.id.d_account_topup_card_container);

        // With no enabled tags the whole card section is hidden, and its button never gets a
        // listener.
        List<NfcTag> tags = NfcTagQueries.getEnabledTags();
        if (tags.size() == 0)
        {
            cardContainer.setVisibility(View.GONE);
        }
        else
        {
            SpinnerNfcTag spinner = (SpinnerNfcTag) v.findViewById(R.id.d_account_topup_cards);
            spinner.setItems(tags);
            spinner.setLabel("Choose linked card to top-up from");

            CommonButtonLightAccent btnCard = (CommonButtonLightAccent) v.findViewById(R.id.d_account_topup_card_action);
            // After the same amount check the button is disabled and the banner shown. Completion
            // runs after 1000 plus a random value below 2000 milliseconds, so somewhere from 1000
            // to 2999 ms later.
            btnCard.setOnClickListener(v2 ->
            {
                try
                {
                    amount = Double.parseDouble(mAmount.getText());
                    if (amount == 0d) throw new NumberFormatException();
                } catch (NumberFormatException nfe)
                {
                    mAmount.applyErrorColors();
                    return;
                }
                btnCard.setEnabled(false);
                AppUtils.animateVisibility(mBanner, View.VISIBLE);

                // waiting
                AppUtils.postToMainDelayed(() ->
                {
                    // The dialog may have been detached during the delay. In that case getContext
                    // or mListener is null, and nothing is dismissed or reported.
                    if (getContext() != null && mListener != null)
                    {
                        dismiss();
                        mListener.onTopupComplete(mAccount, amount);
                    }
                }, new Random().nextInt(2000) + 1000);
            });
        }

        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs on the main thread because of the subscription mode. RESULT_ERROR logs the status code
     * when a status is present and shows the error bar. RESULT_OK reports the stored amount and
     * dismisses. Any other code only reaches the line that makes the pay button clickable again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGooglePayResult(ActivityResultHolder result)
    {
        switch (result.getResultCode())
        {
            case AutoResolveHelper.RESULT_ERROR:
                Status status = AutoResolveHelper.getStatusFromIntent(result.getResultData());
                if (status != null)
                {
                    AppUtils.logDebug("loadPaymentData failed" + String.format(Locale.getDefault(), "Error code: %d", status.getStatusCode()));
                }
                showError(getString(R.string.d_topup_error_pay));
                break;

            case Activity.RESULT_OK:
                if (mListener != null)
                    mListener.onTopupComplete(mAccount, amount);
                dismiss();
                break;
        }
        mPay.setClickable(true);
    }

    /**
     * Registration here and removal in onStop mean that payment results posted while the dialog is
     * stopped are not delivered to it.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }
}
