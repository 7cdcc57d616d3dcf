package app.parcel;

/**
 * The three setting levels of FlaggedSetting, numbered from 1; index i stands for level i + 1.
 */
final class SettingLevel {
    private static final int[] VALUES = {1, 2, 3};

    private SettingLevel() {
    }

    /**
     * The level at the given index; an index outside the list gives the first level.
     */
    static int resolve(int index) {
        for (int value : VALUES) {
            if (value - 1 == index) {
                return value;
            }
        }
        return 1;
    }
}
