package app.transit;

import android.content.Intent;

/**
 * Pairs a request code with its result Intent; neither changes after construction.
 */
public class ActivityResultHolder {
    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    private Intent resultData;

    public Intent getResultData() {
        return resultData;
    }

    public ActivityResultHolder(int requestCode, Intent resultData) {
        this.requestCode = requestCode;
        this.resultData = resultData;
    }
}
