package app.parcel;

/**
 * The six setting types of FlaggedSetting, numbered from 1; index i stands for type i + 1.
 */
final class SettingType {
    private static final int[] VALUES = {1, 2, 3, 4, 5, 6};

    private SettingType() {
    }

    /**
     * The type at the given index; an index outside the list gives the first type.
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
