package time;

import java.util.concurrent.TimeUnit;

/**
 * Whole hours between two instants in milliseconds (the stops cache is reloaded every 3 hours).
 */
public final class TimeDiff {

  private TimeDiff() {
  }

  public static long between(long fromMillis, long toMillis) {
    return TimeUnit.MILLISECONDS.toHours(toMillis - fromMillis);
  }
}
