/*
 * Replaces the JVM security manager so that System.exit throws Exited, which hands control back to
 * the test. exits() runs a step and fails unless that step ended the process, so the uncaught
 * exception and the send click must each act and exit. The test first sets a support address in
 * the active settings by reflection and sets the crash data. It then follows the started intents:
 * from the default handler to ActivityCrash, and from the send button to an outer intent that
 * wraps an ACTION_SEND mail.
 */
package com.garratro.billet.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * An uncaught exception hands over to ActivityCrash, whose send button offers the report by mail
 * with the audit log attached. The app ends its process after each step: the test stops that exit.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Thrown instead of the process exit. */
    static class Exited extends SecurityException {
    }

    @Before
    @SuppressWarnings("removal")
    public void blockExit() {
        // Clears cached singletons, so the settings edited below belong to this test's App.
        AppStatics.reset();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Every exit status becomes Exited, so no code path can end the test JVM.
                throw new Exited();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void allowExit() {
        // Puts back the JVM's default, so exits in later tests behave normally.
        System.setSecurityManager(null);
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    private static void exits(Runnable step) {
        try {
            step.run();
        } catch (Exited expected) {
            return;
        }
        throw new AssertionError("the process was not ended");
    }

    @Test
    public void uncaughtExceptionOpensCrashScreenThatSendsTheReport() throws Exception {
        // activeSettings is private and its type holds supportEmail, so both are opened by
        // reflection; the address set here is what the mail's EXTRA_EMAIL must carry.
        Field active = AppSettings.class.getDeclaredField("activeSettings");
        active.setAccessible(true);
        Field email = active.getType().getDeclaredField("supportEmail");
        email.setAccessible(true);
        email.set(active.get(AppSettings.getInstance()), "support@example.org");
        App.setCrashData("Transit", "1.0 (7)");

        // Calls the handler that the App installed directly on the test thread, so its started
        // activity can be read right after.
        exits(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent crash = app.getNextStartedActivity();
        // The crash intent is checked by what the package manager resolves it to, not by its
        // component field.
        assertEquals(ActivityCrash.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(crash, 0).activityInfo.name);

        ActivityCrash screen = Robolectric.buildActivity(ActivityCrash.class, crash).setup().get();
        assertEquals("Transit", ((TextView) screen.findViewById(ResourceIds.appNameText)).getText().toString());
        exits(() -> screen.findViewById(ResourceIds.sendButton).performClick());

        // The send button's intent wraps the mail in EXTRA_INTENT, so the ACTION_SEND intent is
        // read from there.
        Intent mail = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // EXTRA_STREAM carries the attachment's URI; only its presence is checked.
        assertNotNull(mail.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
