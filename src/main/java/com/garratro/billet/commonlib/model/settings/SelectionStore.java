/*
 * Holds two texts with how many times a one-character delimiter occurs in each, plus an optional
 * suffix; create sets them all and the getters only read them.
 */
package com.garratro.billet.commonlib.model.settings;

import android.text.TextUtils;

public class SelectionStore {

    private String delimiter;
    private String firstText;
    private int firstCount = 0;
    private String secondText;
    private int secondCount = 0;
    private String suffix;

    static SelectionStore create(String firstText,
                                 String secondText,
                                 String delimiter,
                                 String suffix) {
        SelectionStore store = new SelectionStore();
        // If the delimiter is not exactly one character, both texts stay null and both counts stay
        // 0, though the suffix is still kept. Each count is the length lost when every delimiter
        // is removed: "a,b,c" with "," gives 5 - 3 = 2.
        if (!TextUtils.isEmpty(delimiter) && delimiter.length() == 1) {
            store.delimiter = delimiter;
            if (!TextUtils.isEmpty(firstText)) {
                store.firstText = firstText;
                store.firstCount = firstText.length() - firstText.replace(delimiter, "").length();
            }
            if (!TextUtils.isEmpty(secondText)) {
                store.secondText = secondText;
                store.secondCount = secondText.length() - secondText.replace(delimiter, "").length();
            }
        }
        if (!TextUtils.isEmpty(suffix))
            store.suffix = suffix;

        return store;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public int getFirstCount() {
        return firstCount;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSuffix() {
        return suffix;
    }

}
