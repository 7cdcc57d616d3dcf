/*
 * Each row shows one search result as departure and arrival names and times, bus name and price,
 * with a purchase button. getView inflates a row only when the list offers no recycled view. Each
 * row keeps a holder in its tag, so later calls reuse the looked-up child views and only rebind
 * them. A tap on a row's button hands that row's current item to the listener given at
 * construction.
 */
package app.moja;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.data.dtotrain.SearchResultMoja;

import enr.transit.maf.R;

import java.util.List;

class MojaResultAdapter extends ArrayAdapter<SearchResultMoja> {

    /**
     * Receives the item whose purchase button was tapped; the adapter forwards to it without a
     * null check, so a listener must be supplied.
     */
    interface ResultClickListener {
        void onResultChosen(SearchResultMoja item);
    }

    /**
     * Inner rather than static, so the button's click handler can reach the adapter's listener
     * field.
     */
    private class ResultViewHolder {
        final LabeledTextView departureView;
        final LabeledTextView departureTimeView;
        final LabeledTextView destinationView;
        final LabeledTextView destinationTimeView;
        final LabeledTextView busView;
        final LabeledTextView priceView;
        final CommonButtonLightAccent purchaseButton;

        /**
         * Replaced on every bind, so a recycled row reports the item it now shows, not the one it
         * was first built for.
         */
        SearchResultMoja result;

        /**
         * Looks up the child views once per inflated row and wires the button here, not in bind,
         * so recycling adds no new listeners.
         */
        ResultViewHolder(View view) {
            departureView = (LabeledTextView) view.findViewById(R.id.item_moja_result_departure);
            departureTimeView = (LabeledTextView) view.findViewById(R.id.item_moja_result_departure_time);
            destinationView = (LabeledTextView) view.findViewById(R.id.item_moja_result_destination);
            destinationTimeView = (LabeledTextView) view.findViewById(R.id.item_moja_result_destination_time);
            busView = (LabeledTextView) view.findViewById(R.id.item_moja_result_bus);
            priceView = (LabeledTextView) view.findViewById(R.id.item_moja_result_price);
            purchaseButton = view.findViewById(R.id.item_moja_result_btn_purchase);
            purchaseButton.setOnClickListener(this::onPurchaseClick);
        }

        private void onPurchaseClick(View view) {
            resultClickListener.onResultChosen(result);
        }

        /**
         * Must run before the button can be tapped, since the click handler reads the item stored
         * here.
         */
        void bind(SearchResultMoja item) {
            result = item;

            departureView.setText(item.getDepartureName());
            departureTimeView.setText(item.getDateStart());
            destinationView.setText(item.getDestinationName());
            destinationTimeView.setText(item.getDateFinish());
            busView.setText(item.getBusName());
            priceView.setText(item.getPrice());
        }
    }

    private final ResultClickListener resultClickListener;

    /**
     * Passes the row layout to the base adapter, though getView inflates that layout itself rather
     * than relying on the base class.
     */
    MojaResultAdapter(Context context, ResultClickListener listener, List<SearchResultMoja> objects) {
        super(context, R.layout.item_moja_result, objects);
        resultClickListener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ResultViewHolder holder;
        // A null convertView means nothing can be recycled, so a new row and holder are made and
        // the holder is stored in the view's tag for reuse.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_moja_result, null);
            holder = new ResultViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));

        return convertView;
    }
}
