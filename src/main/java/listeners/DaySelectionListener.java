package listeners;

import java.util.Date;

/**
 * A day was picked in a calendar page.
 */
public interface DaySelectionListener {
    void onDaySelected(Date date);
}
