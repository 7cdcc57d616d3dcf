/*
 * Shows a dialog for editing a Dash's description, display order and period, and hands the edited
 * object back to the host. The host is found in onAttach, the Dash comes from the arguments in
 * onCreate, and onCreateView binds the fields and schedules the period list to fill after 200 ms.
 * Save writes the fields into the same Dash instance, then calls onDashSaved and dismisses, but
 * only when the description is non-empty and the order parses as an int.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonSpinner;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.Dash;

import enr.transit.maf.R;

import app.chart.Period;

public class DashEditDialog extends DialogFragment
{
    /**
     * Edited in place: save writes into this instance and passes the same object to the listener.
     */
    private Dash dash;
    private CommonText descriptionField;
    private CommonText orderField;
    private CommonSpinner groupingSpinner;
    private CommonSpinner aggregateSpinner;
    private CommonSpinner periodSpinner;
    private CommonSpinner typeSpinner;

    /**
     * Set in onAttach and cleared in onDetach, so save only reports while the dialog is attached.
     */
    private DashEditListener listener = null;

    public interface DashEditListener { void onDashSaved(Dash dash ); }

    public DashEditDialog()
    {
        super();
    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The activity context is checked before the parent fragment; if neither implements the
        // listener, attaching throws, so the dialog cannot run without a receiver for saves.
        Object hostObject = context instanceof DashEditListener ? context : getParentFragment() instanceof DashEditListener ? getParentFragment() : null;
        if( hostObject instanceof DashEditListener ) this.listener = (DashEditListener) hostObject;
        else throw new RuntimeException( this.getClass().getSimpleName() + " can be attached only to " + DashEditListener.class.getSimpleName() + " implementation." );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);
        // The "argCard" key must match the one written in newInstance; with no arguments at all,
        // an empty Dash is edited instead.
        this.dash = (getArguments() != null ? getArguments().getParcelable("argCard") : new Dash());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View result = inflater.inflate(R.layout.dialog_dash_edit, container, false);

        this.descriptionField = result.findViewById(R.id.d_edit_dash_desc );
        this.descriptionField.setText(dash.description );
        // Pressing Next on an empty description marks it as an error and keeps focus; otherwise
        // focus moves on to the order field.
        this.descriptionField.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            if( TextUtils.isEmpty(this.descriptionField.getText()) ) this.descriptionField.applyErrorColors();
            else this.orderField.focusEditText();
        });
        this.typeSpinner = result.findViewById(R.id.d_edit_dash_type);
        this.groupingSpinner = result.findViewById(R.id.d_edit_dash_grouping);
        this.aggregateSpinner = result.findViewById(R.id.d_edit_dash_aggregate );
        this.periodSpinner = result.findViewById(R.id.d_edit_dash_period );
        this.orderField = result.findViewById(R.id.d_edit_dash_order );
        // The int is shown as text, e.g. order 3 becomes "3".
        this.orderField.setText(""+ dash.order);
        this.orderField.setEditorAction(EditorInfo.IME_ACTION_DONE, this::validateOrder);
        ((CommonButtonLight) result.findViewById(R.id.d_edit_dash_btn_save) ).setOnClickListener(saveClickListener );
        ((CommonButtonLightAccent) result.findViewById(R.id.d_edit_dash_btn_cancel) ).setOnClickListener( this::onCancelClick );

        // The period spinner is filled 200 ms later through refreshRunnable rather than inline.
        descriptionField.postDelayed(this.refreshRunnable, 200 );

        return result;
    }

    /**
     * Built when the instance is created, so the same Runnable object is posted each time the view
     * is made.
     */
    private final Runnable refreshRunnable = this::populatePeriods;

    private void populatePeriods()
    {
        // The runnable can fire after the view or context is gone, so it does nothing unless every
        // spinner is bound and the dialog is still attached.
        if( this.groupingSpinner == null || this.aggregateSpinner == null
                || this.periodSpinner == null || this.typeSpinner == null
                || this.getContext() == null ) return;
        this.periodSpinner.setValues(Period.getLabels(this.getContext() ) );
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if( this.listener != null ) this.listener = null;
    }

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Called on the Done action: "42" parses and hides the keyboard, while text that fails to
     * parse is replaced by AppUtils.extractDigits of it, marked as an error, and the keyboard
     * stays up.
     */
    private void validateOrder()
    {
        try { Integer.parseInt(this.orderField.getText() ); }
        catch ( NumberFormatException ex ) {
            this.orderField.setText(AppUtils.extractDigits(this.orderField.getText() ) );
            this.orderField.applyErrorColors();
            return;
        }
        this.orderField.setKeyboardVisible(false );
    }

    private void onCancelClick(View view )
    {
        dismiss();
    }

    /**
     * Checks in this order: attached, non-empty description, then order parse; only when all pass
     * is the listener called and the dialog dismissed.
     */
    private View.OnClickListener saveClickListener = (view) -> {
        if( this.getContext() == null )return;
        if( !TextUtils.isEmpty(this.descriptionField.getText() ) ) {

            dash.description = this.descriptionField.getText();

            // The spinner shows localized labels, so the label is mapped back to a Period and its
            // name() is stored.
            dash.lastPeriod = Period.findByLabel(
                    this.getContext(), this.periodSpinner.getText() ).name();

            // If parsing fails here, description and lastPeriod are already written to dash, but
            // the listener is not called and the dialog stays open.
            try { dash.order = Integer.parseInt(this.orderField.getText() ); }
            catch ( NumberFormatException ex ) {
                this.orderField.setText(AppUtils.extractDigits(this.orderField.getText() ) );
                this.orderField.applyErrorColors();
                return;
            }
            if( listener != null ) listener.onDashSaved( dash );

            this.dismiss();
        }
        else this.descriptionField.applyErrorColors();
    };

    /**
     * Stores the Dash under the same "argCard" key that onCreate reads.
     */
    public static DashEditDialog newInstance( Dash dash )
    {
        DashEditDialog dialog = new DashEditDialog();
        Bundle args = new Bundle();
        args.putParcelable("argCard", dash );
        dialog.setArguments(args );
        return dialog;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }
}
