/*
 * Lets the user turn a subscription into a monitor tile. newInstance packs the subscription list
 * and the tile into arguments, and onCreate reads them back. onCreateView then fills a spinner, a
 * description field and two switches from the tile. On Add, the inputs are checked, and the chosen
 * subscription and the switch flags are written into the same tile. The host, resolved from the
 * activity or the parent fragment in onAttach, then receives the tile through MonitorCallback.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class AddMonitorDialog extends AppCompatDialogFragment {

    interface MonitorCallback {
        void onMonitorAdded(MenuTile tile);
    }

    private MessageBar messageBar;
    private SpinnerSubscription subscriptionSpinner;
    private CommonText descriptionField;
    private SwitchAccent autoSwitch;
    private SwitchAccent notifySwitch;
    private List<SubscriptionStub> subscriptions;
    private MonitorCallback listener;
    private MenuTile tile;

    /**
     * The list is copied into an ArrayList, which is the type putParcelableArrayList takes. The
     * keys argTickets and argTile must match the ones read in onCreate.
     */
    public static AddMonitorDialog newInstance(List<SubscriptionStub> subscriptions, MenuTile tile) {
        Bundle args = new Bundle();
        AddMonitorDialog fragment = new AddMonitorDialog();

        args.putParcelableArrayList("argTickets", new ArrayList<>(subscriptions));
        args.putParcelable("argTile", tile);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the stub's display percentage, a bitmap tinted by its percent value, and its fare,
     * tag and ticket ids (id1 to id3) into the tile in place, so callers see the change through
     * their own reference.
     */
    static void applyStub(Context context, MenuTile tile, SubscriptionStub stub) {
        // update properties
        tile.percentDisplay = stub.percentDisplay;
        tile.setBitmap(MenuTile.createTintedBitmap(context, stub.percentValue));
        tile.id1 = stub.fareId;
        tile.id2 = stub.tagId;
        tile.id3 = stub.ticketId;
    }

    /**
     * Does nothing until onCreateView has set messageBar, or while the fragment has no context.
     */
    private void showError(int stringId) {
        if (messageBar != null && getContext() != null) {
            messageBar.setText(stringId);
        }
    }

    private void onAddClick(View v) {
        if (getContext() == null) return;

        // The subscription is checked before the description. Each failure shows one message and
        // returns before the tile is touched.
        if (subscriptionSpinner.getItem() == null) {
            showError(R.string.err_subscription_not_selected);
            return;
        }

        if (TextUtils.isEmpty(descriptionField.getText())) {
            showError(R.string.err_tile_description_empty);
            descriptionField.requestFocus();
            descriptionField.setKeyboardVisible(true);
            return;
        }

        // set monitor settings
        tile.actionType = MenuTile.ActionType.SUBSCRIPTION_MONITOR.name();
        tile.description = descriptionField.getText();
        // update properties
        applyStub(descriptionField.getContext(), tile, subscriptionSpinner.getItem());

        // update monitor flags
        tile.id4 = 0L;
        // id4 holds flag bits: 1 for auto and 2 for notify. Both checked gives 3 and neither gives
        // 0.
        if (autoSwitch.isChecked()) tile.id4 |= 1L;
        if (notifySwitch.isChecked()) tile.id4 |= 2L;

        // The callback receives the tile read from the arguments, now carrying the
        // SUBSCRIPTION_MONITOR action and the new settings.
        dismiss();
        listener.onMonitorAdded(tile);
    }

    private final View.OnClickListener addListener = this::onAddClick;

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);

        if (context instanceof MonitorCallback) {
            listener = (MonitorCallback) context;
        } else if (getParentFragment() instanceof MonitorCallback) {
            listener = (MonitorCallback) getParentFragment();
        } else {
            // Attaching fails at once when neither the activity nor the parent fragment implements
            // MonitorCallback, because onAddClick calls the listener without a null check.
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                    MonitorCallback.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        // Without arguments, subscriptions and tile stay null and onCreateView would fail on them,
        // so the dialog relies on being built through newInstance.
        if (getArguments() != null) {
            subscriptions = getArguments().getParcelableArrayList("argTickets");
            tile = getArguments().getParcelable("argTile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialog_add_monitor, null);

        messageBar = content.findViewById(R.id.common_msg_error);
        subscriptionSpinner = content.findViewById(R.id.d_add_monitor_subscription);
        subscriptionSpinner.setItems(subscriptions);
        // try to select subscription for tile
        for (SubscriptionStub stub : subscriptions) {
            // Selects the first subscription whose ticket id equals the tile's id3, so reopening a
            // monitor shows its subscription. If nothing matches, no item is selected here.
            if (stub.ticketId == tile.id3) {
                subscriptionSpinner.selectItem(stub);

                break;
            }
        }

        descriptionField = content.findViewById(R.id.d_add_monitor_desc);
        descriptionField.setText(tile.description);

        autoSwitch = content.findViewById(R.id.d_add_monitor_switch_auto);
        // The switches are restored from the same bits onAddClick writes, so a tile with id4 = 3
        // opens with both switches on.
        autoSwitch.setChecked((tile.id4 & 1L) > 0L);
        notifySwitch = content.findViewById(R.id.d_add_monitor_switch_notify);
        notifySwitch.setChecked((tile.id4 & 2L) > 0L);

        CommonButtonLight addButton = content.findViewById(R.id.d_add_monitor_btn_add);
        addButton.setOnClickListener(addListener);

        CommonButtonLightAccent cancelButton = content.findViewById(R.id.d_add_monitor_btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);

        return content;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host that is going away.
        listener = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
