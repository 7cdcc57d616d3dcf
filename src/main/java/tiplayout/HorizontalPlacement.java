package tiplayout;

/**
 * Centres a tip's content on its target, kept inside the parent.
 */
public class HorizontalPlacement {

    /** The left of the content, for a target spanning targetLeft..targetRight in a parent of parentWidth. */
    public int place(int targetLeft, int targetRight, int contentWidth, int parentWidth) {
        int left = (targetLeft + targetRight - contentWidth) / 2;
        return Math.max(0, Math.min(left, parentWidth - contentWidth));
    }
}
