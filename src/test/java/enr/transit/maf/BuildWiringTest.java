/*
 * Checks under Robolectric that the app's R resources resolve, with app_name reading "Transit",
 * and that an AppCompatActivity can be built, set up and given AppTheme while reporting the
 * enr.transit.maf package.
 */
package enr.transit.maf;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {
    @Test
    public void appResourcesAndAppCompatActivityLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Transit", context.getString(R.string.app_name));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        assertEquals("enr.transit.maf", activity.getPackageName());
    }
}
