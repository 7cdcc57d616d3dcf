package app.util;

/**
 * A null s throws from s.length().
 */
public final class StringUtils {
    /**
     * Returns a string whose value is the concatenation of {@code s} repeated {@code count} times.
     * <p>
     * If {@code s} is empty or count is zero then the empty string is returned.
     *
     * @param count number of times to repeat
     * @return A string composed of {@code s} repeated 'count' times or the empty string if count is zero
     * @throws IllegalArgumentException if the {@code count} is negative.
     */
    public static String repeat(String s, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count is negative: " + count);
        }
        int length = s.length();
        if (count == 0 || length == 0) {
            return "";
        }
        if (count == 1) {
            return s;
        }
        // This checks the length-times-count overflow before allocating. For example, a length of
        // 3 repeated 1,000,000,000 times exceeds the limit, since 3 > Integer.MAX_VALUE / count =
        // 2.
        if (s.length() > (Integer.MAX_VALUE / count)) {
            throw new OutOfMemoryError("Repeating " + s.length() + " bytes String " + count +
                    " times will produce a String exceeding maximum size.");
        }
        StringBuilder sb = new StringBuilder(length * count);
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
