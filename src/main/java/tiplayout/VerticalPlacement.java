package tiplayout;

/**
 * Places a tip's content below its target when it fits there, else above it.
 */
public class VerticalPlacement {

    /** The top of the content, for a target spanning targetTop..targetBottom in a parent of parentHeight. */
    public int place(int targetTop, int targetBottom, int contentHeight, int parentHeight) {
        if (targetBottom + contentHeight <= parentHeight) {
            return targetBottom;
        }
        return Math.max(0, targetTop - contentHeight);
    }
}
