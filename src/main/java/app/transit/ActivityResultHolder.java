/*
 * Holds one activity result as a request code, a result code and an Intent, set only through the
 * constructors and read through getters.
 */
package app.transit;

import android.content.Intent;

/**
 * Pairs a request code with its result code and Intent; neither changes after construction.
 */
public class ActivityResultHolder {
    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    private Intent resultData;

    public Intent getResultData() {
        return resultData;
    }

    /**
     * Leaves resultCode at its default of 0, so only the request code and data are meaningful
     * here.
     */
    public ActivityResultHolder(int requestCode, Intent resultData) {
        this.requestCode = requestCode;
        this.resultData = resultData;
    }

    public ActivityResultHolder(int requestCode, int resultCode, Intent resultData) {
        // Delegates first so the request code and data are set before the result code is added.
        this(requestCode, resultData);
        this.resultCode = resultCode;
    }
}
