/*
 * Shows a crash dialog and sends support reports by email. onCreate reads the app name and version
 * from the launching intent, falling back to built-in values. Both buttons share onClick, which
 * runs sendCrashReport for the send button and then finishes and exits the process for either
 * button. sendCrashReport builds the body from optional login and device details and can attach a
 * zipped audit log. createAuditLogUri writes that log into app-private storage and exposes it
 * through a FileProvider content URI. No report is sent when no support email is configured.
 */
package com.garratro.billet.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.accounts.AccountStore;

public class ActivityCrash extends Activity implements View.OnClickListener {

    /**
     * Version put into the report. onCreate sets it and onClick reads it, so onClick relies on
     * onCreate having run.
     */
    private String versionName;

    /**
     * Writes the audit events as one JSON entry inside audit_log.zip under files/audit_logs,
     * overwriting any earlier file, and returns a content URI a mail app can read. Directory,
     * write and provider failures all surface as IOException.
     */
    private static Uri createAuditLogUri(Context context) throws IOException {
        File logDir = new File(context.getFilesDir(), "audit_logs");
        if (!logDir.exists() && !logDir.mkdirs()) {
            throw new IOException("Cannot create log file: cannot create log file dir.");
        }
        File logFile = new File(logDir, "audit_log.zip");
        OutputStream baos = null;
        FileOutputStream fos = null;
        ZipOutputStream zipOut = null;
        try {
            // The audit log is zipped in memory first, then written to the file
            baos = new ByteArrayOutputStream();
            zipOut = new ZipOutputStream(baos);
            byte[] json = AuditEvent.exportJson().getBytes(StandardCharsets.UTF_8);
            ZipEntry zipEntry = new ZipEntry("audit_log.json");
            zipEntry.setSize(json.length);
            zipOut.putNextEntry(zipEntry);
            zipOut.write(json);
            zipOut.closeEntry();
            // The zip stream is closed before copying so that the zip's trailing directory is in
            // the buffer. Nulling the reference tells the finally block that this stream is
            // already closed.
            zipOut.close();
            zipOut = null;
            fos = new FileOutputStream(logFile);
            ((ByteArrayOutputStream)baos).writeTo(fos);
            baos.close();
            baos = null;
            fos.close();
            fos = null;
        } catch (IOException e) {
            throw new IOException("Cannot create file", e);
        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (Exception exx) {
                    // Do nothing
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception exx) {
                    // Do nothing
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception exx) {
                    // Do nothing
                }
            }
        }
        try {
            // The authority must match a FileProvider declared by the app whose paths cover
            // files/audit_logs. Otherwise getUriForFile throws IllegalArgumentException, which is
            // rethrown as IOException.
            return FileProvider.getUriForFile(context, "enr.transit.maf.provider", logFile);
        } catch (IllegalArgumentException x) {
            throw new IOException("Cannot create file", x);
        }
    }

    /**
     * The boolean flags choose which optional sections and behaviours apply. A null subject or
     * body becomes an empty string, and three line breaks separate the body from the appended
     * details.
     */
    public static void sendCrashReport(Context context, String subject, String body, String versionName, boolean withLogin, boolean withDeviceInfo, boolean withAttachment, boolean chooseMailApp) {
        if (TextUtils.isEmpty(AppSettings.getInstance().getSupportEmail())) {
            return;
        }
        String content = body == null ? "" : body;
        content += "\n\n\n";
        if (withLogin) {
            try {
                // Any failure while reading the login, including building the store, puts a
                // placeholder login into the body instead.
                AccountStore store = new AccountStore(context);
                content += context.getString(StringIds.reportLogin, store.getLoginName()) + "\n";
            } catch (Exception x) {
                content += context.getString(StringIds.reportLogin, "[no login]") + "\n";
            }
        }
        if (withDeviceInfo) {
            Pair<String, String> city = AppSettings.getInstance().getSelectedCity();
            content += context.getString(
                    StringIds.reportDeviceInfo,
                    versionName == null ? "enr.transit.maf" : versionName,
                    Build.VERSION.SDK_INT + "", Build.MODEL,
                    (city.first == null ? "<none>" : city.first)
                            + " / " +
                            (TextUtils.isEmpty(city.second) ? "<none>" : city.second)
            );
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppSettings.getInstance().getSupportEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // With chooseMailApp, a mailto: selector limits the chooser to email apps while the SEND
        // intent still carries subject, text and attachment. Otherwise the wildcard type lets any
        // share target handle it.
        if (chooseMailApp) {
            Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
            emailSelectorIntent.setData(Uri.parse("mailto:"));
            intent.setSelector(emailSelectorIntent);
        } else {
            intent.setType("*/*");
        }
        // If the attachment can't be created, the mail is still sent without it.
        if (withAttachment) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, createAuditLogUri(context));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (IOException e) {
                // DO Nothing
            }
        }
        context.startActivity(Intent.createChooser(intent, context.getString(StringIds.sendEmail)));
    }

    @Override
    public void onClick(View view) {
        // Only the send button triggers a report. Both buttons then finish the activity and
        // terminate the process.
        if (view.getId() == ResourceIds.sendButton) {
            sendCrashReport(this, null, null, versionName, false, true, true, true);
        }
        finish();
        System.exit(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog don't dismiss it, so the user has to pick close or send.
        setFinishOnTouchOutside(false);
        setContentView(LayoutIds.activityCrash);
        Intent intent = getIntent();
        String appName = intent == null ? null : intent.getStringExtra(App.INTENT_KEY_APP_NAME);
        versionName = intent == null ? null : intent.getStringExtra(App.INTENT_KEY_VERSION_NAME);
        // Missing or empty extras fall back to the app name resource and a fixed version string.
        if (TextUtils.isEmpty(appName)) appName = getString(StringIds.appName);
        if (TextUtils.isEmpty(versionName)) versionName = "26446 v5.16721";

        ((TextView) findViewById(ResourceIds.appNameText)).setText(appName);

        ((Button) findViewById(ResourceIds.closeButton)).setOnClickListener(this);
        ((Button) findViewById(ResourceIds.sendButton)).setOnClickListener(this);
    }
}
