/*
 * Renders train search results as expandable cards with a purchase button. Each row holder binds a
 * TrainTrip: transfer count, seat count, coach classes with free seats, endpoints, prices per
 * class, total duration, and a details area rebuilt with one view per segment and a transfer view
 * between segments. The details button animates that area between zero and its measured height,
 * and bind always resets it to collapsed. Purchase taps go through notifyTrainChosen to
 * TrainResultListener with the trip the holder last bound.
 */
package app.train.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.clientv2.control.TripPointDot;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.data.dtotrain.TCoach;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;
import com.garratro.billet.commonlib.data.dtotrain.TrainTrip;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TrainResultAdapter extends ArrayAdapter<TrainTrip> {

    private final TrainResultListener listener;

    public TrainResultAdapter(Context context, TrainResultListener listener, List<TrainTrip> items) {
        super(context, R.layout.item_train_result, items);
        this.listener = listener;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        TrainResultViewHolder holder;
        // When the item is null, bind is skipped and the row is returned as it is.
        TrainTrip item = getItem(index);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_train_result, parent, false);
            holder = new TrainResultViewHolder(convertView);
        } else {
            holder = (TrainResultViewHolder) convertView.getTag();
        }
        if (item != null) {
            holder.bind(item);
        }
        convertView.setTag(holder);
        return convertView;
    }

    private class TrainResultViewHolder {

        private final CommonButtonLightAccent purchaseButton;
        private final TextView transferLabel;
        private final TextView seatsLabel;
        private final LabeledTextView trainNumber;
        private final LabeledTextView trainClass;
        private final LabeledTextView departure;
        private final LabeledTextView destination;
        private final LabeledTextView price;
        private final LabeledTextView time;
        private final LinearLayout detailsContainer;
        /**
         * Whether details are open; toggled by the details button and reset to false on every
         * bind.
         */
        private boolean expanded;
        /**
         * The trip last bound, read by the purchase handler.
         */
        private TrainTrip item;

        private TrainResultViewHolder(View view) {
            transferLabel = view.findViewById(R.id.item_travel_label_transfer);
            seatsLabel = view.findViewById(R.id.item_travel_seats_available);

            trainNumber = view.findViewById(R.id.item_travel_train_number_fwd);
            trainClass = view.findViewById(R.id.item_travel_train_class_fwd);
            departure = view.findViewById(R.id.item_travel_departure);
            destination = view.findViewById(R.id.item_travel_destination);
            price = view.findViewById(R.id.item_travel_price);
            // Prices are joined one class per line in bind, so up to five classes fit.
            price.setTextMaxLines(5);
            time = view.findViewById(R.id.item_travel_time);

            detailsContainer = view.findViewById(R.id.item_travel_container_details);

            purchaseButton = view.findViewById(R.id.item_travel_btn_purchase);
            // Listeners are set once per holder; they read the item and expanded fields, which
            // bind refreshes.
            purchaseButton.setOnClickListener(this::onPurchaseClick);

            CommonButtonLightAccent showDetails = view.findViewById(R.id.item_travel_btn_details);
            showDetails.setOnClickListener(this::onDetailsClick);
        }

        private void onPurchaseClick(View view) {
            notifyTrainChosen(item);
        }

        private void onDetailsClick(View view) {
            expanded = !expanded;
            animateDetails(detailsContainer, expanded);
        }

        private void animateDetails(View targetView, boolean expand) {
            // Measuring at the container's current width with an unspecified height yields the
            // full height of the step views, the end point of the expand animation.
            targetView.measure(View.MeasureSpec.makeMeasureSpec(detailsContainer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int finalHeight = targetView.getMeasuredHeight();

            ValueAnimator mAnimator;
            if (expand) {
                mAnimator = ValueAnimator.ofInt(0, finalHeight);
            } else {
                // Collapsing runs from the measured height down to 0, so a 300 px details area
                // shrinks to 0 over the 250 ms set below.
                mAnimator = ValueAnimator.ofInt(finalHeight, 0);
            }
            mAnimator.setDuration(250);
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.addUpdateListener(animation -> setAnimatedHeight(targetView, animation));
            mAnimator.start();
        }

        private static void setAnimatedHeight(View targetView, ValueAnimator animator) {
            // Each frame writes the animated value into the layout params and requests layout, so
            // the container grows or shrinks on screen.
            targetView.getLayoutParams().height = (int) animator.getAnimatedValue();
            targetView.requestLayout();
        }

        private void bind(TrainTrip item) {
            this.item = item;
            // A trip with n segments has n minus 1 transfers, so 3 segments show a count of 2.
            if (item.getSegmentsCopy().size() > 1) {
                transferLabel.setVisibility(View.VISIBLE);
                transferLabel.setText(transferLabel
                        .getContext()
                        .getString(R.string.item_travel_transfers_count, item.getSegmentsCopy().size() - 1));
            } else {
                transferLabel.setVisibility(View.GONE);
            }
            // Null means the seat count is unknown; the label is hidden and purchase stays
            // enabled.
            if (item.getMinAvailableSeats() != null) {
                seatsLabel.setText(seatsLabel.getContext().getString(R.string.item_travel_seats_count, item.getMinAvailableSeats()));
                seatsLabel.setVisibility(View.VISIBLE);
            } else {
                seatsLabel.setVisibility(View.GONE);
            }
            // A recycled holder may have been left expanded; the details height is set to 0
            // further down to match.
            expanded = false;

            // Only the first segment supplies the train name, the coach classes and the prices.
            trainNumber.setText(item.getSegmentsCopy().get(0).trainName);

            // per coach class: summed seat count, or -1 when the count is unknown
            List<String> coachesList = new ArrayList<>();
            Map<String, Integer> coachesMap = new HashMap<>();
            for (TCoach coach : item.getSegmentsCopy().get(0).coaches) {
                if (coach.coachClassName == null) {
                    continue;
                }
                // Classes accumulate across coaches. Once any coach of a class is not normal the
                // value becomes -1 and stays there, because the != -1 test sends every later coach
                // of that class to the else branch.
                Integer val = coachesMap.get(coach.coachClassName);
                if (val == null) {
                    val = 0;
                }
                if (coach.isNormal() && val != -1) {
                    val += coach.countAvailableSeats();
                } else {
                    val = -1;
                }
                coachesMap.put(coach.coachClassName, val);
            }
            // Traced: normal coaches of one class with 5 and 3 free seats give "name (8)"; a class
            // that reached -1 shows its name alone; a class summing to 0 is left out.
            for (Map.Entry<String, Integer> e : coachesMap.entrySet()) {
                String key;
                if (e.getValue() > 0) {
                    key = e.getKey() + " (" + e.getValue() + ")";
                } else if (e.getValue() == -1) {
                    key = e.getKey();
                } else {
                    continue;
                }
                coachesList.add(key);
            }
            // When no coach has a class name the list is empty and the field is set to an empty
            // string.
            trainClass.setText(String.join(", ", coachesList));

            departure.setText(item.getFirstFromPoint().getLocalizedName());
            departure.setLabel(item.getDepartureLabel());
            destination.setText(item.getLastToPoint().getLocalizedName());
            destination.setLabel(item.getArrivalLabel());

            // Amounts use the fraction digits and symbol of the currency named by the trip's
            // currency code.
            CurrencyUnit currency = CurrencyUnit.of(item.currency);
            List<String> priceList = new ArrayList<>();
            // One line per coach class: the class name, a space and the formatted amount.
            for (Map.Entry<String, Double> e : item.getSegmentsCopy().get(0).coachPrices().entrySet()) {
                priceList.add(e.getKey() + " " + LocaleFormats.formatDecimalWithUnit(e.getValue(),
                        currency.getFractionDigits(),
                        currency.getSymbol()));
            }
            price.setText(String.join("\n", priceList));

            // duration is in minutes; 135 gives 2 and 15, shown as "2h 15m" with the minutes
            // zero-padded.
            int timeMinutes = item.duration;
            int hours = timeMinutes / 60;
            int minutes = timeMinutes % 60;
            time.setText(String.format(Locale.getDefault(),"%dh %02dm", hours, minutes));

            // Collapses the details so a recycled card never opens expanded; the step views are
            // rebuilt into it right after.
            detailsContainer.getLayoutParams().height = 0;
            addSteps(detailsContainer, item);

            // Enabled when the seat count is unknown or at least 1; a count of 0 disables
            // purchase.
            purchaseButton.setEnabled(item.getMinAvailableSeats() == null || item.getMinAvailableSeats() > 0);
        }

        private void addSteps(LinearLayout container, TrainTrip item) {
            // Removes the views left by a previous trip before this trip's steps are added.
            container.removeAllViews();
            addStepView(container, item.getSegmentsCopy().get(0));
            // Segments A, B, C produce A, transfer A to B, B, transfer B to C, C; a single segment
            // produces just its step.
            for (int i = 1; i < item.getSegmentsCopy().size(); i++) {
                addTransferView(container, item.getSegmentsCopy().get(i - 1), item.getSegmentsCopy().get(i));
                addStepView(container, item.getSegmentsCopy().get(i));
            }
        }

        private void addStepView(ViewGroup root, TripSegment stepItem) {
            // Inflated with no parent, so the view's layout params come from addView below rather
            // than from the XML root.
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(root.getContext()).inflate(R.layout.content_step_details, null);
            TripPointDot dotTop = view.findViewById(R.id.content_step_details_dot_departure);
            dotTop.setColor(AppSettings.getInstance().getAccentColor());
            dotTop.setSize(AppUtils.dpToPx(root.getContext(), 16));
            dotTop.setLinePlace(TripPointDot.LinePlace.BOTTOM);

            TripPointDot dotBottom = view.findViewById(R.id.content_step_details_dot_destination);
            dotBottom.setColor(AppSettings.getInstance().getAccentColor());
            dotBottom.setSize(AppUtils.dpToPx(root.getContext(), 16));
            dotBottom.setLinePlace(TripPointDot.LinePlace.TOP);

            LabeledTextView departure = view.findViewById(R.id.content_step_details_station_departure);
            departure.setLabel(stepItem.getDepartureLabel());
            departure.setText(stepItem.fromPoint.getLocalizedName());
            TextView duration = view.findViewById(R.id.content_step_details_duration);

            // Integer division truncates, so a leg of 95 minutes 59 seconds, 5,759,000 ms, shows
            // "1h 35m".
            long diffInMillies = stepItem.arrivalDate.getTime() - stepItem.departureDate.getTime();
            long durationMinutes = diffInMillies / 60000;
            long hours = durationMinutes / 60;
            long minutes = durationMinutes % 60;

            duration.setText(String.format(Locale.getDefault(),"%dh %02dm", hours, minutes));
            LabeledTextView destination = view.findViewById(R.id.content_step_details_station_destination);
            destination.setLabel(stepItem.getArrivalLabel());
            destination.setText(stepItem.toPoint.getLocalizedName());
            LabeledTextView train = view.findViewById(R.id.content_step_details_train);
            train.setLabel(stepItem.trainName);

            // The intermediate stations are joined with commas into the field labelled with the
            // train name.
            List<String> nameList = new ArrayList<>(stepItem.stepStations);
            StringBuilder nameSb = new StringBuilder();
            if (nameList.size() > 0) {
                nameSb.append(nameList.get(0));
                for (int i = 1; i < nameList.size(); i++) {
                    nameSb.append(", ");
                    nameSb.append(nameList.get(i));
                }
            }
            train.setText(nameSb.toString());
            train.setTextMaxLines(5);

            root.addView(view);
        }

        private void addTransferView(ViewGroup root, TripSegment stepItemPrev, TripSegment stepItem) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(root.getContext()).inflate(R.layout.content_transfer_details, null);

            LabeledTextView duration = view.findViewById(R.id.content_transfer_details_duration);
            // The wait is the next departure minus the previous arrival; arriving at 14:10 and
            // leaving at 14:55 shows "0h 45m".
            long diffInMillies = stepItem.departureDate.getTime() - stepItemPrev.arrivalDate.getTime();
            long durationMinutes = diffInMillies / 60000;
            long hours = durationMinutes / 60;
            long minutes = durationMinutes % 60;
            duration.setText(String.format(Locale.getDefault(),"%dh %02dm", hours, minutes));

            TripPointDot dot = view.findViewById(R.id.content_transfer_details_dot);
            // Transfer dots use the primary dark colour and no connecting line, unlike the
            // accent-coloured segment dots.
            dot.setColor(AppSettings.getInstance().getPrimaryDarkColor());
            dot.setSize(AppUtils.dpToPx(root.getContext(), 16));
            dot.setLinePlace(TripPointDot.LinePlace.NONE);
            root.addView(view);
        }
    }

    /**
     * Called from a holder's purchase tap; the listener is used without a null check, so it has to
     * be set.
     */
    public void notifyTrainChosen(TrainTrip item) {
        listener.onTrainChosen(item);
    }

    public interface TrainResultListener {

        void onTrainChosen(TrainTrip item);
    }

}
