package app.datastore;

import android.content.Context;

import java.io.File;

import od.k_2;

public final class DataStoreFilesKt {
    public static final File dataStoreFile(Context context, String fileName) {
        k_2.f(context, "<this>");
        k_2.f(fileName, "fileName");
        // Uses the application context, so any Context of the app gives the same files directory.
        return new File(context.getApplicationContext().getFilesDir(), k_2.m("datastore/", fileName));
    }
}
