/*
 * Builds a date-range picker as a horizontal row: a back arrow, then a panel with five period
 * buttons (year, quarter, month, week, day) above a bold range label, then a forward arrow. Two
 * calendars hold the start and end of the shown range. Choosing a period or a reference date snaps
 * them to that period's bounds through normalizeRange, and the arrows move them one period back or
 * forward. Each of these paths ends in updateLabel, which rewrites the label and passes the
 * listener a new PeriodSelection snapshot. restoreState and the lock and navigation switches let a
 * host reapply a saved range and limit what the user can change.
 */
package com.garratro.billet.clientv2.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.PeriodUnit;
import app.util.AppUtils;
import app.util.DateRanges;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class PeriodSelector extends LinearLayout {

    private final int normalTextColor;
    private final int selectedTextColor;
    private final int normalBackgroundColor;
    private final int selectedBackgroundColor;
    /**
     * Start and end of the shown range, shared by every navigation and label method. Each method
     * that moves one of them also moves the other.
     */
    private final Calendar startCalendar;
    private final Calendar endCalendar;
    private final ImageView previousButton;
    private final LinearLayout periodButtons;
    private final ImageView nextButton;
    private final TextView labelView;

    /**
     * Tracks whether the arrows are active, so setNavigationEnabled can skip repeated calls with
     * the same value.
     */
    private boolean navigationEnabled;

    private PeriodUnit period;
    private PeriodChangeListener changeListener;
    /**
     * One shared instance, so setPeriodButtonsLocked can detach it from the buttons and attach it
     * again later.
     */
    private final View.OnClickListener clickListener = this::onPeriodClick;

    public PeriodSelector(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriodSelector(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);

        navigationEnabled = true;

        // In the layout editor, fixed colors and a sample label stand in for values from
        // AppSettings, and the arrows get no click handlers.
        if(isInEditMode()) {
            normalTextColor = Color.parseColor("#6F6F6F");
            selectedTextColor = Color.parseColor("#175EAA");
            normalBackgroundColor = Color.parseColor("#FFFFFF");
            selectedBackgroundColor = Color.parseColor("#C3D7E9");
        } else {
            // The colors must be assigned before createPeriodButton runs, because each button
            // reads normalTextColor and normalBackgroundColor when it is built.
            normalTextColor = AppSettings.getInstance().getPrimaryDarkColor();
            selectedTextColor=Color.WHITE;
            normalBackgroundColor=Color.WHITE;
            selectedBackgroundColor = AppSettings.getInstance().getPrimaryDarkColor();
        }

        final int iconPadding = AppUtils.dpToPx(context, 8);
        final int iconSize = AppUtils.dpToPx(context, 40);

        // previous button
        {
            final LayoutParams params = new LayoutParams(iconSize, iconSize);
            previousButton = new ImageButton(context);
            previousButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            previousButton.setLayoutParams(params);
            previousButton.setBackground(createHighlightDrawable(AppSettings.getInstance().getAccentColor()));
            previousButton.setColorFilter(AppSettings.getInstance().getAccentColor());
            previousButton.setImageResource(R.drawable.ic_chevron_left_black_24dp);
            addView(previousButton);
        }

        // main panel
        {
            // Width 0 with weight 1 lets the middle panel take all the width the two fixed-size
            // arrows leave free.
            final LayoutParams containerParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            containerParams.weight = 1f;
            final LinearLayout container = new LinearLayout(context);
            container.setOrientation(VERTICAL);
            container.setLayoutParams(containerParams);
            container.setGravity(Gravity.TOP);

            // period buttons
            {
                final LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                periodButtons = new LinearLayout(context);
                periodButtons.setLayoutParams(buttonsParams);
                periodButtons.setOrientation(HORIZONTAL);

                // Each button's tag is its PeriodUnit. onPeriodClick and findPeriodView use that
                // tag to map a view back to its period.
                periodButtons.addView(createPeriodButton(context, PeriodUnit.YEAR));
                periodButtons.addView(createPeriodButton(context, PeriodUnit.QUARTER));
                periodButtons.addView(createPeriodButton(context, PeriodUnit.MONTH));
                periodButtons.addView(createPeriodButton(context, PeriodUnit.WEEK));
                periodButtons.addView(createPeriodButton(context, PeriodUnit.DAY));

                container.addView(periodButtons);
            }

            // period label
            {
                final LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                labelView = new TextView(context);
                labelView.setLayoutParams(labelParams);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                labelView.setTextColor(AppSettings.getInstance().getPrimaryDarkColor());
                labelView.setGravity(Gravity.CENTER);
                labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
                if(isInEditMode())
                    labelView.setText(new Date().toString());
                container.addView(labelView);
            }
            addView(container);
        }

        // next button
        {
            final LayoutParams params = new LayoutParams(iconSize, iconSize);
            nextButton = new ImageButton(context);
            nextButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            nextButton.setLayoutParams(params);
            nextButton.setBackground(createHighlightDrawable(AppSettings.getInstance().getAccentColor()));
            nextButton.setColorFilter(AppSettings.getInstance().getAccentColor());
            nextButton.setImageResource(R.drawable.ic_chevron_right_black_24dp);
            addView(nextButton);
        }

        // DAY is only a starting value that differs from YEAR. setPeriod acts only when the period
        // changes, so this makes setPeriod(YEAR) highlight the button, normalize the range and
        // write the label.
        period = PeriodUnit.DAY;
        // The calendars must exist before setPeriod runs, because normalizeRange and updateLabel
        // read them. No listener is set yet, so this first update notifies no one.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        setPeriod(PeriodUnit.YEAR);

        if (isInEditMode())
            return;

        previousButton.setOnClickListener(this::onPreviousClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    // Aligns the start and end calendars to the bounds of the current period, never starting after today
    private void normalizeRange() {
        if (period == null)
            throw new RuntimeException("Invalid period: null");
        switch (period) {
            case DAY:
                startCalendar.setTime(endCalendar.getTime());
                if (compareDays(endCalendar.getTime(), new Date(System.currentTimeMillis())) > 0) {
                    endCalendar.setTime(new Date(System.currentTimeMillis()));
                    startCalendar.setTime(endCalendar.getTime());
                }
                return;

            case WEEK:
                // Gives Monday=1 through Sunday=7. Adding 7 minus that value moves end to the
                // coming Sunday. For example, a Wednesday has DAY_OF_WEEK 4, so the value is 3,
                // and adding 4 days reaches Sunday. Start is then the Monday 6 days earlier.
                int dayOfWeek = endCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (dayOfWeek == 0) dayOfWeek = 7;
                endCalendar.add(Calendar.DATE, 7 - dayOfWeek);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.add(Calendar.DATE, -6);
                if (compareDays(startCalendar.getTime(), new Date(System.currentTimeMillis())) > 0) {
                    endCalendar.setTime(new Date(System.currentTimeMillis()));
                    dayOfWeek = endCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if (dayOfWeek == 0) dayOfWeek = 7;
                    endCalendar.add(Calendar.DATE, 7 - dayOfWeek);
                    startCalendar.setTime(endCalendar.getTime());
                    startCalendar.add(Calendar.DATE, -6);
                }
                return;

            case MONTH:
                // Adding a month, going to day 1 and stepping back a day gives the last day of the
                // current month. For example, Jan 31 becomes Feb 28 (Feb 29 in a leap year), then
                // Feb 1, then Jan 31.
                endCalendar.add(Calendar.MONTH, 1);
                endCalendar.set(Calendar.DATE, 1);
                endCalendar.add(Calendar.DAY_OF_YEAR, -1);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.set(Calendar.DATE, 1);
                if (compareDays(startCalendar.getTime(), new Date(System.currentTimeMillis())) > 0) {
                    endCalendar.setTime(new Date(System.currentTimeMillis()));
                    endCalendar.add(Calendar.MONTH, 1);
                    endCalendar.set(Calendar.DATE, 1);
                    endCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    startCalendar.setTime(endCalendar.getTime());
                    break;
                }
                return;

            case QUARTER:
                // Setting day 1 before changing the month keeps a day such as 31 from rolling into
                // the next month. For example, Aug 15 becomes Aug 1, then Sep 1, then Oct 1, then
                // Sep 30. Start becomes Jul 30 and then Jul 1.
                endCalendar.set(Calendar.DATE, 1);
                endCalendar.set(Calendar.MONTH, quarterEndMonth(endCalendar));
                endCalendar.add(Calendar.MONTH, 1);
                endCalendar.set(Calendar.DATE, 1);
                endCalendar.add(Calendar.DAY_OF_YEAR, -1);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.add(Calendar.MONTH, -2);
                startCalendar.set(Calendar.DATE, 1);
                // If the quarter starts after today, the range is rebuilt around today. The break
                // skips the return, so the shared last line sets the start to day 1.
                if (compareDays(startCalendar.getTime(), new Date(System.currentTimeMillis())) > 0) {
                    endCalendar.setTime(new Date(System.currentTimeMillis()));
                    endCalendar.set(Calendar.DATE, 1);
                    endCalendar.set(Calendar.MONTH, quarterEndMonth(endCalendar));
                    endCalendar.add(Calendar.MONTH, 1);
                    endCalendar.set(Calendar.DATE, 1);
                    endCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    startCalendar.setTime(endCalendar.getTime());
                    startCalendar.add(Calendar.MONTH, -2);
                    break;
                }
                return;

            case YEAR:
                // Calendar months are 0-based, so 11 is December and 0 is January. The start
                // takes the year of the end.
                endCalendar.set(Calendar.MONTH, 11);
                endCalendar.set(Calendar.DATE, 31);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.set(Calendar.MONTH, 0);
                startCalendar.set(Calendar.DATE, 1);
                // This branch only computes start month 0. The break leads to the shared line
                // below, which completes January 1.
                if (compareDays(startCalendar.getTime(), new Date(System.currentTimeMillis())) > 0) {
                    endCalendar.setTime(new Date(System.currentTimeMillis()));
                    endCalendar.set(Calendar.MONTH, 11);
                    endCalendar.set(Calendar.DATE, 31);
                    startCalendar.setTime(endCalendar.getTime());
                    startCalendar.set(Calendar.MONTH, 0);
                    break;
                }
                return;
            default:
                throw new RuntimeException("Invalid period: " + period.name());
        }
        // Only the MONTH, QUARTER and YEAR branches that moved the range to today reach this line.
        // It finishes their start date as the first day of the month.
        startCalendar.set(Calendar.DATE, 1);
    }

    /**
     * Passes both dates through DateRanges.atDayBoundary with the same flag, then returns the sign
     * of Calendar.compareTo: negative if left is earlier, 0 if equal, positive if later.
     */
    private int compareDays(final Date left, final Date right) {
        Calendar leftCalendar = Calendar.getInstance();
        leftCalendar.setTime(DateRanges.atDayBoundary(left, true));
        Calendar rightCalendar = Calendar.getInstance();
        rightCalendar.setTime(DateRanges.atDayBoundary(right, true));
        return leftCalendar.compareTo(rightCalendar);
    }

    /**
     * Moves the range back one period. Unlike normalizeRange, it does not compare the result with
     * today.
     */
    private void onPreviousClick(final View source) {
        if (period == null)
            throw new RuntimeException("Invalid period: null");
        switch (period) {
            case DAY:
                endCalendar.add(Calendar.DATE, -1);
                startCalendar.add(Calendar.DATE, -1);
                break;
            case WEEK:
                // The new week ends the day before the current start. For a Monday start, that is
                // the Sunday before, and the new start is the Monday 6 days earlier.
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.DATE, -1);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.add(Calendar.DATE, -6);
                break;
            case MONTH:
                endCalendar.set(Calendar.DATE, 1);
                endCalendar.add(Calendar.DATE, -1);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.set(Calendar.DATE, 1);
                break;
            case QUARTER:
                // Day 1 of the start month minus one day is the last day of the previous quarter.
                // For example, a Jul 1 start gives Jun 30, then Apr 30, then Apr 1.
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.set(Calendar.DATE, 1);
                endCalendar.add(Calendar.DATE, -1);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.add(Calendar.MONTH, -2);
                startCalendar.set(Calendar.DATE, 1);
                break;
            case YEAR:
                endCalendar.add(Calendar.YEAR, -1);
                startCalendar.add(Calendar.YEAR, -1);
                break;
            default:
                throw new RuntimeException("Invalid period: " + period.name());
        }
        updateLabel();
    }

    /**
     * Moves the range forward one period. There is no limit at today, so the user can move past
     * the range normalizeRange would allow.
     */
    private void onNextClick(final View source) {
        if (period == null)
            throw new RuntimeException("Invalid period: null");
        switch (period) {
            case DAY:
                endCalendar.add(Calendar.DATE, 1);
                startCalendar.add(Calendar.DATE, 1);
                break;
            case WEEK:
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.add(Calendar.DATE, 1);
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.DATE, 6);
                break;
            case MONTH:
                // Adding two months and then stepping back from day 1 gives the end of the next
                // month. For example, Jan 31 becomes Mar 31, then Mar 1, then Feb 28.
                endCalendar.add(Calendar.MONTH, 2);
                endCalendar.set(Calendar.DATE, 1);
                endCalendar.add(Calendar.DATE, -1);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.set(Calendar.DATE, 1);
                break;
            case QUARTER:
                // For example, Sep 30 plus 4 months is Jan 30, which becomes Jan 1 and then Dec
                // 31. Start goes back 2 months to Oct 31 and is then set to Oct 1.
                endCalendar.add(Calendar.MONTH, 4);
                endCalendar.set(Calendar.DATE, 1);
                endCalendar.add(Calendar.DATE, -1);
                startCalendar.setTime(endCalendar.getTime());
                startCalendar.add(Calendar.MONTH, -2);
                startCalendar.set(Calendar.DATE, 1);
                break;
            case YEAR:
                endCalendar.add(Calendar.YEAR, 1);
                startCalendar.add(Calendar.YEAR, 1);
                break;
            default:
                throw new RuntimeException("Invalid period: " + period.name());
        }
        updateLabel();
    }

    private void onPeriodClick(final View source) {
        // Reads the PeriodUnit that createPeriodButton stored as the tag on the clicked view.
        setPeriod((PeriodUnit) source.getTag());
    }

    /**
     * Builds the label text from the current period and calendars. It then passes any listener a
     * new snapshot, so each navigation step or period change sends one notification.
     */
    private void updateLabel() {
        String label;
        if (period == null)
            throw new RuntimeException("Invalid period: null");
        switch (period) {
            case DAY:
                label = LocaleFormats.formatDate(startCalendar.getTime());
                break;
            case WEEK:
                label = LocaleFormats.formatDate(startCalendar.getTime()) + " - " + LocaleFormats.formatDate(endCalendar.getTime());
                break;
            case MONTH:
                // The LLLL pattern gives the stand-alone month name in the default locale,
                // followed by the four-digit year.
                DateFormat dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
                label = dateFormat.format(startCalendar.getTime());
                break;
            case QUARTER:
                dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
                label = dateFormat.format(startCalendar.getTime()) + " - " + dateFormat.format(endCalendar.getTime());
                break;
            case YEAR:
                dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                label = dateFormat.format(startCalendar.getTime());
                break;
            default:
                throw new RuntimeException("Invalid period: " + period.name());
        }
        labelView.setText(label);
        if (changeListener != null)
            changeListener.onPeriodChanged(new PeriodSelection());
    }

    /**
     * Builds the arrow background. A pressed arrow shows the color at alpha 45 of 255, and every
     * other state is transparent. The pressed state must be added before the empty state set,
     * because the empty set matches any state and StateListDrawable uses the first match. Leaving
     * the pressed state fades out over 250 ms.
     */
    private StateListDrawable createHighlightDrawable(final int color) {
        final StateListDrawable highlight = new StateListDrawable();
        highlight.setExitFadeDuration(250);
        highlight.setAlpha(45);
        highlight.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        highlight.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return highlight;
    }

    private TextView createPeriodButton(final Context context, final PeriodUnit period) {
        final int buttonPadding = AppUtils.dpToPx(context, 6);

        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 gives the five buttons equal shares of the row.
        params.width = 0;
        params.weight = 1f;
        final TextView label = new TextView(context);
        label.setLayoutParams(params);
        label.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(normalTextColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        label.setBackgroundColor(normalBackgroundColor);
        label.setTag(period);
        label.setText(context.getString(period.getLabelRes()));
        if (!isInEditMode())
            label.setOnClickListener(clickListener);

        return label;
    }

    /**
     * Maps a calendar month to the last month of its quarter. For example, May gives June. October
     * through December fall to the default and give December.
     */
    private int quarterEndMonth(final Calendar date) {
        switch (date.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
            case Calendar.MARCH:
                return Calendar.MARCH;
            case Calendar.APRIL:
            case Calendar.MAY:
            case Calendar.JUNE:
                return Calendar.JUNE;
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.SEPTEMBER:
                return Calendar.SEPTEMBER;
            default:
                return Calendar.DECEMBER;
        }
    }

    /**
     * Finds the button whose tag is the given period. Enum constants are single instances, so
     * comparing references matches the right button. Returns null if no button has that tag.
     */
    private TextView findPeriodView(final PeriodUnit period) {
        for (int i = 0; i < periodButtons.getChildCount(); ++i) {
            if ((periodButtons.getChildAt(i).getTag() != null) && (periodButtons.getChildAt(i).getTag() == period))
                return (TextView) periodButtons.getChildAt(i);
        }
        return null;
    }

    private void setPeriodHighlight(final PeriodUnit period, final boolean highlighted) {
        final TextView periodView = findPeriodView(period);
        if (periodView == null)
            return;
        // Switches the button between the selected colors and the normal colors chosen in the
        // constructor.
        periodView.setTextColor(highlighted ? selectedTextColor : normalTextColor);
        periodView.setBackgroundColor(highlighted ? selectedBackgroundColor : normalBackgroundColor);
    }

    /**
     * Each call returns a new snapshot of the range as it is at that moment.
     */
    public PeriodSelection getPeriod() {
        return new PeriodSelection();
    }

    public void setNavigationEnabled(final boolean enabled) {
        // Calls with the current value do nothing, so the visibility animation does not run twice.
        if ((enabled == navigationEnabled) || isInEditMode())
            return;
        if (enabled) {
            previousButton.setOnClickListener(this::onPreviousClick);
            nextButton.setOnClickListener(this::onNextClick);
        } else {
            previousButton.setOnClickListener(null);
            nextButton.setOnClickListener(null);
        }
        // INVISIBLE keeps the arrows' space in the layout, so the middle panel does not change
        // width when the arrows are hidden.
        AppUtils.animateVisibility(previousButton, enabled ? View.VISIBLE : View.INVISIBLE);
        AppUtils.animateVisibility(nextButton, enabled ? View.VISIBLE : View.INVISIBLE);
        navigationEnabled = enabled;
    }

    // When locked, period buttons stop reacting to clicks and all but the selected one are hidden
    public void setPeriodButtonsLocked(final boolean locked) {
        // The selected period's button keeps its visibility. The other buttons become INVISIBLE,
        // so the row keeps its spacing.
        for (final PeriodUnit nextPeriod : PeriodUnit.values()) {
            final TextView periodView = findPeriodView(nextPeriod);
            if (periodView != null) {
                periodView.setOnClickListener(locked ? null : clickListener);
                if (nextPeriod != period)
                    AppUtils.animateVisibility(periodView, locked ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Snaps the range to the current period around the given date. It then updates the label and
     * notifies the listener.
     */
    public void setReferenceDate(final Date date) {
        startCalendar.setTime(date);
        endCalendar.setTime(date);
        normalizeRange();
        updateLabel();
    }

    public void setOnPeriodChangeListener(final PeriodChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Buttons are always unlocked first, even when the period is null or unchanged. The old button
     * loses its highlight before period is replaced, because setPeriodHighlight is called with the
     * old value.
     */
    public void setPeriod(final PeriodUnit newPeriod) {
        setPeriodButtonsLocked(false);
        if((newPeriod != null) && (newPeriod != period)) {
            setPeriodHighlight(period, false);
            setPeriodHighlight(newPeriod, true);
            period = newPeriod;
            normalizeRange();
            updateLabel();
        }
    }

    /**
     * Turns the listener off during the restore so no change is reported, and puts it back at the
     * end. The given bounds replace the normalized ones directly through atDayBoundary, without
     * calling normalizeRange.
     */
    void restoreState(final Date start, final Date end, final PeriodUnit newPeriod, final boolean lockButtons, final boolean disableNavigation) {
        final PeriodChangeListener listener = changeListener;
        changeListener = null;
        setPeriod(newPeriod);
        startCalendar.setTime(DateRanges.atDayBoundary(start, true));
        endCalendar.setTime(DateRanges.atDayBoundary(end, false));
        setPeriodButtonsLocked(lockButtons);
        setNavigationEnabled(!disableNavigation);
        changeListener = listener;
    }

    /**
     * Captures the selector's bounds and period at creation. Later navigation does not change an
     * existing snapshot.
     */
    public class PeriodSelection {
        private final Date start;
        private final Date end;
        private final PeriodUnit period;

        private PeriodSelection() {
            // The start uses atDayBoundary with true and the end with false, the same flags
            // restoreState applies to a saved range.
            start = DateRanges.atDayBoundary(startCalendar.getTime(), true);
            end = DateRanges.atDayBoundary(endCalendar.getTime(), false);
            period = PeriodUnit.valueOf(PeriodSelector.this.period.name());
        }

        public Date getEndDate() {
            return end;
        }

        public PeriodUnit getPeriodUnit() {
            return period;
        }

        public Date getStartDate() {
            return start;
        }
    }

    /**
     * Called from updateLabel after each change of the shown range or period, except during
     * restoreState.
     */
    public interface PeriodChangeListener {
        void onPeriodChanged(final PeriodSelector.PeriodSelection period);
    }
}
