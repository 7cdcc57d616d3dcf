/*
 * Shows a dialog of train trips between two named stations, narrowed by coach-class and day-period
 * tags and ordered by a sort spinner, and reports the pick or the dismissal to a FilterListener
 * host. newInstance packs the trips and labels into arguments and onCreate unpacks them.
 * onCreateView builds the view and posts resetTags, which fills the tags and, after a further
 * delay, posts the first listing. Only after that first listing are the tag and spinner listeners
 * attached. From then on each tag or sort change rebuilds the list into a new adapter.
 */
package app.seats;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.core.SecurePrefs;
import app.theme.ThemeColorUtils;
import app.ui.binding.TrainResultDialogBinding;
import app.train.adapter.TrainResultAdapter;
import app.util.AppUtils;
import app.util.NullSafePair;

import com.garratro.billet.clientv2.control.TagList;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.data.dto.ParcelBytes;
import com.garratro.billet.commonlib.data.dtotrain.TCoach;
import com.garratro.billet.commonlib.data.dtotrain.TrainTrip;
import com.garratro.billet.commonlib.data.dtotrain.TripSegment;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrainFilterDialog extends AppCompatDialogFragment implements TrainResultAdapter.TrainResultListener {
    /**
     * Argument keys written by newInstance and read back in onCreate; the trips travel as the long
     * array built by ParcelBytes.saveList.
     */
    private static final String ARG_RESULT = "argResult";
    private static final String ARG_FROM_NAME = "argFromName";
    private static final String ARG_FROM_DATE = "argFromDate";
    private static final String ARG_DEST_NAME = "argDestName";
    /**
     * firstTags holds the coach-class tags and secondTags the day-period tags; refreshTrains reads
     * the selected tags of both.
     */
    private TagList firstTags, secondTags;
    /**
     * Full trip list from the arguments; filterTrains only reads it and builds a fresh result
     * list, so sorting never reorders this list.
     */
    private List<TrainTrip> trains;
    private ListView listView;
    private MessageBar messageBar;
    private String fromName, fromDate, destName;
    private SpinnerString sortSpinner;
    private FilterListener listener;
    /**
     * Passed to onFilterDismissed; it stays true for a cancel or any other dismissal and is
     * cleared only in onTrainChosen.
     */
    private boolean selectionMade = true;

    // tag change listener handler
    private final TagList.OnTagStateChangeListener tagChangeListener = this::refreshTrains;

    /**
     * The tag and selected arguments are ignored: the list is rebuilt from the current selections
     * of both tag lists with strict set to false, then sorted and shown through a new adapter.
     */
    private void refreshTrains(final String tag, final boolean selected) {
        Set<String> coachNames = firstTags.getSelectedTags(true);
        Set<String> timeNames = secondTags.getSelectedTags(true);
        List<TrainTrip> tripList = filterTrains(getContext(), coachNames, timeNames, false);
        this.listView.setAdapter(new TrainResultAdapter(getContext(), this, sortTrains(tripList)));
    }

    private final LabeledSpinner.OnSelectListener<String> sortChangeListener = this::onSortChanged;
    /**
     * Reuses the tag listener so a sort change reruns the same filter and sort; the null tag is
     * harmless because refreshTrains never reads it.
     */
    private void onSortChanged(final String newValue) {
        tagChangeListener.onTagStateChanged(null, true);
    }

    /**
     * The four comparators sort ascending: earliest departure, lowest starting price, fewest
     * segments (one before two), shortest duration.
     */
    private static int compareByDeparture(TrainTrip lhs, TrainTrip rhs) {
        // Long comparison
        return Long.compare(lhs.departureDate.getTime(), rhs.departureDate.getTime());
    }
    private static int compareByPrice(TrainTrip lhs, TrainTrip rhs) {
        // Double comparison
        return Double.compare(lhs.startingPrice, rhs.startingPrice);
    }
    private static int compareByTransfers(TrainTrip lhs, TrainTrip rhs) {
        // Integer comparison
        return (lhs.getSegmentsCopy().size() < rhs.getSegmentsCopy().size()) ? -1 : ((lhs.getSegmentsCopy().size() == rhs.getSegmentsCopy().size()) ? 0 : 1);
    }
    private static int compareByDuration(TrainTrip lhs, TrainTrip rhs) {
        // Integer comparison
        return (lhs.duration < rhs.duration) ? -1 : ((lhs.duration == rhs.duration) ? 0 : 1);
    }
    private void onCancelClick(View v) {
        dismiss();
    }
    /**
     * Runs from a delayed post, so the fragment may be detached or its view gone, and then it does
     * nothing. The first listing uses every coach class with strict set to true, and listeners are
     * attached only afterwards.
     */
    private void showFilteredTrains(Set<String> coachNamesDistinctSet) {
        if (getContext() == null || getView() == null)
            return;
        List<TrainTrip> tripList = filterTrains(getContext(), coachNamesDistinctSet, this.secondTags.getSelectedTags(true), true);
        this.listView.setAdapter(new TrainResultAdapter(getContext(), this,
                sortTrains(tripList)));
        firstTags.setOnTagStateChangeListener(tagChangeListener);
        secondTags.setOnTagStateChangeListener(tagChangeListener);
        sortSpinner.setOnSelectListener(sortChangeListener);

    }
    /**
     * Listeners are removed before clear and the adds, so rebuilding the tags cannot call
     * refreshTrains on a half-built set.
     */
    private void resetTags() {
        if (getContext() == null || getView() == null)
            return;
        firstTags.setOnTagStateChangeListener(null);
        firstTags.clear();
        firstTags.setSingleValue(false);
        // The coach set is a HashSet, so tag order follows set iteration, not trip order.
        Set<String> coachNamesDistinctSet = collectCoachNames();
        for (String coachClassName : coachNamesDistinctSet) {
            firstTags.addUniqueTag(coachClassName, false);
        }
        secondTags.setOnTagStateChangeListener(null);
        secondTags.clear();
        secondTags.setSingleValue(false);
        secondTags.addTags(DayPeriod.labels(getContext()), false);
        // The same coach set is handed to the first listing, which runs 300 ms later on the main
        // thread.
        AppUtils.postToMainDelayed(()-> showFilteredTrains(coachNamesDistinctSet), 300);
    }

    /**
     * Picks a comparator by matching the spinner's current text against the four sort strings;
     * with no match the list keeps the order filterTrains produced. Sorting is in place on the
     * given list, which is returned, and Collections.sort is stable, so equal trips keep their
     * filtered order.
     */
    private List<TrainTrip> sortTrains(List<TrainTrip> trains) {
        Comparator<TrainTrip> comparator = null;
        String selectedSort = this.sortSpinner.getItem();
        if (getString(R.string.train_sort_mode_departure).equals(selectedSort)) {
            comparator = TrainFilterDialog::compareByDeparture;
        } else if (getString(R.string.train_sort_mode_price).equals(selectedSort)) {
            comparator = TrainFilterDialog::compareByPrice;
        } else if (getString(R.string.train_sort_mode_transfer).equals(selectedSort)) {
            comparator = TrainFilterDialog::compareByTransfers;
        } else if (getString(R.string.train_sort_mode_duration).equals(selectedSort)) {
            comparator = TrainFilterDialog::compareByDuration;
        }
        if (comparator != null) {
            Collections.sort(trains, comparator);
        }
        return trains;
    }

    /**
     * Implemented by the hosting activity or parent fragment, as onAttach demands;
     * onFilterDismissed gets false when a train was delivered through onTrainSelected.
     */
    public interface FilterListener {
        void onTrainSelected(TrainTrip selectedTrain);
        void onFilterDismissed(boolean ordered);
    }

    /**
     * Return collection of coach class names available in this train result.
     */
    public Set<String> collectCoachNames() {
        // Walks the coaches of every segment of every trip, skipping null or empty class names;
        // duplicates collapse, and no trips give an empty set.
        Set<String> coachNamesDistinctSet = new HashSet<>();
        for (TrainTrip train : this.trains) {
            for (TripSegment segment : train.getSegmentsCopy()) {
                for (TCoach coach : segment.coaches) {
                    if (!TextUtils.isEmpty(coach.coachClassName)) {
                        coachNamesDistinctSet.add(coach.coachClassName);
                    }
                }
            }
        }
        return coachNamesDistinctSet;
    }

    /**
     * Collects the trips matching the selected coach classes and day periods.
     */
    public List<TrainTrip> filterTrains(Context context, Set<String> coachNames, Set<String> timeNames, boolean strict) {
        List<TrainTrip> result = new ArrayList<>();
        // Each day-period label becomes a start and end hour pair; labels DayPeriod does not
        // recognise are dropped, and the set removes duplicate ranges.
        Set<NullSafePair<Integer, Integer>> timeRanges = new HashSet<>();
        for (String timeName : timeNames) {
            DayPeriod dayPeriod = DayPeriod.fromLabel(context, timeName);
            if (dayPeriod != null) {
                timeRanges.add(NullSafePair.of(dayPeriod.getStartHour(), dayPeriod.getEndHour()));
            }
        }
        // Each trip's own filter decides what it contributes, and the results are appended in trip
        // order.
        for (TrainTrip trainTrip : this.trains) {
            result.addAll(trainTrip.filter(coachNames, timeRanges, strict));
        }
        return result;
    }

    /**
     * Clears selectionMade before dismiss so onFilterDismissed reports false, then hands the trip
     * to the listener if one is still attached.
     */
    @Override
    public void onTrainChosen(TrainTrip trainTrip) {
        // a train was chosen
        selectionMade = false;
        dismiss();
        if (listener != null) {
            listener.onTrainSelected(trainTrip);
        }
    }

    public TrainFilterDialog() {
    }

    /**
     * Arguments survive fragment recreation, so the trips and labels are stored here rather than
     * in fields.
     */
    public static TrainFilterDialog newInstance(List<TrainTrip> trips, String fromName, String fromDate, String destName) {
        Bundle args = new Bundle();
        args.putLongArray(ARG_RESULT, ParcelBytes.saveList(trips));
        args.putString(ARG_FROM_NAME, fromName);
        args.putString(ARG_FROM_DATE, fromDate);
        args.putString(ARG_DEST_NAME, destName);
        TrainFilterDialog fragment = new TrainFilterDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity is checked first, then the parent fragment; if neither implements
     * FilterListener, attaching fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FilterListener listener = null;
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        } else {
            if ((getParentFragment() instanceof FilterListener)){
                listener = (FilterListener) getParentFragment();
            }
        }
        if (listener == null) {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " +
                    FilterListener.class.getSimpleName() + " implementation.");
        }
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle must run before the dialog is created, so it is called here rather than in
        // onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);
        if (getArguments() != null) {
            this.trains = ParcelBytes.loadList(getArguments().getLongArray(ARG_RESULT), TrainTrip.CREATOR);
            this.fromName = getArguments().getString(ARG_FROM_NAME);
            this.fromDate = getArguments().getString(ARG_FROM_DATE);
            this.destName = getArguments().getString(ARG_DEST_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TrainResultDialogBinding binding = TrainResultDialogBinding.inflate(inflater);
        this.messageBar = binding.errorBar;
        // In the dark theme the header takes the dialog background attribute, falling back to the
        // primary dark color; otherwise it uses the primary dark color directly.
        int colorDialogTitleBackground = SecurePrefs.isDarkTheme(inflater.getContext()) ?
                ThemeColorUtils.resolveAttrColor(inflater.getContext(), R.attr.colorBackgroundDialog,
                        AppSettings.getInstance().getPrimaryDarkColor()
                ) :
                AppSettings.getInstance().getPrimaryDarkColor();

        binding.headerSub.setBackgroundColor(colorDialogTitleBackground);


        binding.departureField.setText(this.fromName);
        binding.departureField.setLabel(this.fromDate);
        binding.destinationField.setText(this.destName);
        binding.destinationField.setLabel("");

        this.listView = binding.resultList;
        this.firstTags = binding.classTags;
        // multiple tag selection always
        this.firstTags.setSingleValue(false);
        this.firstTags.setBgColorSelected(AppSettings.getInstance().getAccentColor());
        this.firstTags.setForeColorNormal(AppSettings.getInstance().getAccentColor());
        this.secondTags = binding.timeTags;
        this.secondTags.setSingleValue(false);
        this.secondTags.setBgColorSelected(AppSettings.getInstance().getPrimaryDarkColor());
        this.secondTags.setForeColorNormal(AppSettings.getInstance().getPrimaryDarkColor());
        this.secondTags.setTagPadding(1, 6);
        this.sortSpinner = binding.orderSpinner;
        // Each entry must equal a string sortTrains compares against, or choosing it leaves the
        // filtered order unsorted.
        List<String> sortItems = new ArrayList<>();
        sortItems.add(getString(R.string.train_sort_mode_departure));
        sortItems.add(getString(R.string.train_sort_mode_duration));
        sortItems.add(getString(R.string.train_sort_mode_transfer));
        sortItems.add(getString(R.string.train_sort_mode_price));

        this.sortSpinner.setItems(sortItems);
        binding.cancelButton.setOnClickListener(this::onCancelClick);
        // Tags are filled 200 ms after the view is returned; resetTags checks that the view still
        // exists.
        AppUtils.postToMainDelayed(this::resetTags, 200);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a dismissal after detach skips the callback.
        listener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null) {
            this.listener.onFilterDismissed(selectionMade);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
