package app.state;

/**
 * Holds one integer constant that ViewTreeOwnerKt uses as a View tag key, assigned when the class
 * initializes.
 */
public final class ViewTagIds {
    public static final int viewTreeOwnerTagId;

    static {
        viewTreeOwnerTagId = 2131298222;
    }
}
