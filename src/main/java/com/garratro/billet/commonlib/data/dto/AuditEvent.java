/*
 * Stores diagnostic events in the ObjectBox store returned by App.getBoxStore(). log and
 * logException record a message tagged with the calling class, method and line, clearEvents prunes
 * events, and exportJson and importJson move them as JSON. Each event records its creation time
 * and the creating thread's id in the private constructor.
 */
package com.garratro.billet.commonlib.data.dto;

import android.text.TextUtils;

import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public final class AuditEvent {
    public static final String DESC_LOG = "log";
    public static final String DESC_NET = "net";
    public static final String DESC_NFC = "nfc";

    @Id
    public long id;
    public Date date;
    public String source;
    public String description;
    public String text;
    /**
     * Holds the id of the thread that created the event, not a process id.
     */
    public long pid;

    public AuditEvent() {

    }

    /**
     * Used by the logging methods to stamp the current time and thread id. The public no-argument
     * constructor leaves both for the store or importJson to fill.
     */
    private AuditEvent(String source, String description, String text) {
        this.source = source;
        this.description = description;
        this.text = text;

        this.date = new Date();
        this.pid = Thread.currentThread().getId();
    }

    // Removes all events, or only those older than two days.
    public static void clearEvents(boolean all) {
        if (all)
            App.getBoxStore().boxFor(AuditEvent.class).removeAll();
        else {
            // Two days in milliseconds: 1000 × 60 × 60 × 24 × 2 = 172,800,000. This still fits in
            // an int before it is subtracted from the long time.
            Date from = new Date(new Date().getTime() - 1000 * 60 * 60 * 24 * 2);
            App.getBoxStore().boxFor(AuditEvent.class).query()
                    .less(AuditEventEntityInfo.dateProperty, from)
                    .build().remove();
        }
    }

    public static String exportJson() {
        JSONArray ar = new JSONArray();
        // Ordered by ascending date, so the export reads oldest first.
        List<AuditEvent> events = App.getBoxStore().boxFor(AuditEvent.class).query()
                .order(AuditEventEntityInfo.dateProperty)
                .build().find();

        for (AuditEvent event : events) {
            JSONObject json = new JSONObject();

            try {
                // If a JSONException is thrown, filling this object stops, but the object is still
                // added, possibly with only some of its keys.
                json.put("date", LocaleFormats.formatShortTimestamp(event.date));
                json.put("code", event.source);
                json.put("desc", event.description != null ? event.description : "");
                json.put("text", event.text != null ? event.text : "");
                json.put("pid", "" + event.pid);
            } catch (JSONException e) {
                // no op
            }

            ar.put(json);
        }

        try {
            // Indents with two spaces. If serialization fails, the caller gets an empty JSON array
            // string.
            return ar.toString(2);
        } catch (JSONException e) {
            return "[]";
        }
    }

    private static String callerLocation() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // The frames below index 4 belong to the stack capture, this method and the log method
        // that called it, so index 4 is the code that asked for the entry. A shorter stack yields
        // a fixed placeholder.
        if (stack.length > 4) {
            StackTraceElement caller = stack[4];
            String source = caller.getClassName() + "." + caller.getMethodName() +
                    ", line " + caller.getLineNumber();
            return source;
        } else {
            return "source unavailable";
        }
    }

    public static void log(String desc, String text) {
        String source = callerLocation();
        App.getBoxStore().boxFor(AuditEvent.class).put(
                new AuditEvent(source, desc, text));
    }

    public static void logException(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String text = sw.toString();
        // The description reads "Exception <class name> <message>". For a RequestException with
        // non-empty details, those details follow on a new line. The full stack trace goes into
        // text.
        String description = "Exception " + t.getClass().getName() + " " + t.getMessage();
        if (t instanceof RequestException) {
            RequestException re = ((RequestException) t);
            if (!TextUtils.isEmpty(re.details)) {
                description += "\n" + re.details;
            }
        }

        String source = callerLocation();
        App.getBoxStore().boxFor(AuditEvent.class).put(
                new AuditEvent(source, description, text));
    }

    // Debug events are not recorded.
    public static void logDebug(String desc, String text) {
    }

    public static void importJson(String json) {
        try {
            AuditEvent event = new AuditEvent();
            JSONObject jso = new JSONObject(json);
            event.description = jso.optString("description");
            event.text = jso.optString("text");
            // optLong returns 0 for a missing or non-numeric date, which gives the start of the
            // epoch.
            event.date = new Date(jso.optLong("date"));
            // For a missing pid, optString returns an empty string, so parseLong throws. The catch
            // below then records the failure instead of storing the event.
            event.pid = Long.parseLong(jso.optString("pid"));
            event.source = jso.optString("source");
            App.getBoxStore().boxFor(AuditEvent.class).put(event);
        } catch (Exception e) {
            // The raw input is logged with the error, so the rejected JSON can still be read in
            // the audit log itself.
            String message = "ERROR LOG JSON: " + e.getMessage() + ", " + json;
            log(DESC_LOG, message);
        }
    }
}
