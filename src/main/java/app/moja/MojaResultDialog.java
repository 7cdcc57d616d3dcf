/*
 * Dialog that lists bus search results under a header showing the departure name and date and the
 * destination name. newInstance packs the results and header strings into arguments, onCreate
 * reads them back under the same keys, and onCreateView builds the header and schedules the list
 * to fill in two delayed steps. Choosing a row passes the item to the host listener, and every
 * dismissal reports through onDismissed. The listener is taken from the host activity or parent
 * fragment on attach and cleared on detach.
 */
package app.moja;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.google.android.material.color.MaterialColors;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dtotrain.SearchResultMoja;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class MojaResultDialog extends AppCompatDialogFragment implements MojaResultAdapter.ResultClickListener {
    /**
     * Implemented by the activity or parent fragment that shows this dialog; onAttach throws if
     * neither does.
     */
    public interface ResultDialogListener {
        void onDismissed(boolean completed);
        void onResultSelected(SearchResultMoja item);
    }

    private ResultDialogListener listener;
    private List<SearchResultMoja> results;

    private String fromName;
    private String fromDate;
    private String destName;
    private String periodName;

    /**
     * Stays true when the dialog closes through cancel or any other path; only onResultChosen sets
     * it false, and that value is what onDismissed receives.
     */
    private boolean selectionMade = true;
    private MessageBar messageBar;
    private ListView resultList;

    /**
     * Checks the activity before the parent fragment, so an activity that implements the interface
     * takes precedence over a parent fragment that also does.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultDialogListener) {
            listener = (ResultDialogListener) context;
        } else if (getParentFragment() instanceof ResultDialogListener) {
            listener = (ResultDialogListener) getParentFragment();
        } else {
            throw new RuntimeException(
                    this.getClass().getSimpleName()
                            + " can be attached only to "
                            + ResultDialogListener.class.getSimpleName()
                            + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialogWide);

        // Keys must match those written in newInstance; with no arguments every field stays null.
        if (getArguments() != null) {
            results = getArguments().getParcelableArrayList("argResult");
            fromName = getArguments().getString("argFromName");
            fromDate = getArguments().getString("argFromDate");
            destName = getArguments().getString("argDestName");
            periodName = getArguments().getString("argPeriodName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_moja_result, null);
        messageBar = view.findViewById(R.id.common_msg_error);
        LinearLayout header = view.findViewById(R.id.d_train_result_header_sub);
        // In the dark theme the header uses the dialog background attribute, falling back to the
        // app's primary dark color if the attribute is absent; otherwise it always uses that
        // primary dark color.
        int color = SecurePrefs.isDarkTheme(view.getContext()) ?
                MaterialColors.getColor(view.getContext(), R.attr.colorBackgroundDialog,
                        AppSettings.getInstance().getPrimaryDarkColor()) :
                AppSettings.getInstance().getPrimaryDarkColor();
        header.setBackgroundColor(color);

        LabeledTextView departureView = header.findViewById(R.id.d_train_result_departure);
        departureView.setText(fromName);
        departureView.setLabel(fromDate);
        LabeledTextView destinationView = header.findViewById(R.id.d_train_result_destination);
        destinationView.setText(destName);
        // Clears the destination label so the header shows only the destination name.
        destinationView.setLabel("");

        resultList = view.findViewById(R.id.d_train_result_list);

        CommonButtonLightAccent cancel = view.findViewById(R.id.d_train_result_btn_cancel);
        cancel.setOnClickListener(this::onCancelClick);

        // The list is filled roughly 500 ms after the view is built: 200 ms here, then 300 ms more
        // in populateListDelayed.
        view.postDelayed(this::populateListDelayed, 200);

        return view;
    }

    /**
     * The flag is set before dismissing so the onDismiss that dismissal leads to reports false;
     * the listener check covers a dialog already detached.
     */
    @Override
    public void onResultChosen(SearchResultMoja item) {
        selectionMade = false;
        dismiss();
        if (listener != null) {
            listener.onResultSelected(item);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(final DialogInterface di) {
        super.onDismiss(di);
        if (listener != null) {
            listener.onDismissed(selectionMade);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Returns early if the fragment lost its context or view during the delay, so no adapter is
     * set on a list that is no longer shown.
     */
    private void populateList() {
        if (getContext() == null || getView() == null) return;
        // The dialog itself is the adapter's click listener, so a tapped row comes back through
        // onResultChosen.
        resultList.setAdapter(new MojaResultAdapter(getContext(), this, results));
    }

    private void populateListDelayed() {
        if (getContext() == null || getView() == null) return;
        AppUtils.postToMainDelayed(this::populateList, 300);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * The list is copied into an ArrayList because the Bundle stores parcelable lists only as
     * ArrayList.
     */
    public static MojaResultDialog newInstance(List<SearchResultMoja> rs,
                                                 String fromName, String fromDate, String destName, String period) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("argResult", new ArrayList<>(rs));
        args.putString("argFromName", fromName);
        args.putString("argFromDate", fromDate);
        args.putString("argDestName", destName);
        args.putString("argPeriodName", period);
        MojaResultDialog fragment = new MojaResultDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
