package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.core.SecurePrefs;
import app.transit.ui.ScreenHost;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;

import enr.transit.maf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The about screen and the debug menu.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void fresh() {
        AppStatics.reset();
    }

    @After
    public void close() {
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void aboutShowsItsHeaderWhoseButtonOpensTheMenu() {
        AboutFragment about = new AboutFragment();
        ScreenHost host = ScreenHost.show(about);
        TextView title = about.requireView().findViewById(R.id.header_title);
        assertTrue(title.getText().length() > 0);
        about.requireView().findViewById(R.id.header_button).performClick();
        assertTrue(host.called("onMenuClicked"));
    }

    @Test
    public void debugMenuShowsTheSettingsAndSwitchesTheStudentBadge() {
        DebugMenuFragment debug = DebugMenuFragment.newInstance();
        ScreenHost host = ScreenHost.show(debug);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView config = debug.requireView().findViewById(R.id.f_debug_config);
        assertTrue(config.getText().toString().startsWith("{"));

        CompoundButton student = debug.requireView().findViewById(R.id.switch_student);
        assertFalse(student.isChecked());
        student.setChecked(true);
        assertTrue(SecurePrefs.getBooleanPref("b39"));
        assertTrue(host.called("setSwipeEnabled true"));
        assertTrue(host.called("setItemBadge CARDS_DSK " + R.mipmap.ic_student_dsk_level));
    }
}
