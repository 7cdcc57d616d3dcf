/*
 * An IntentParcel written to a Parcel and read back through CREATOR gives an Intent with the same
 * action and int extra.
 */
package ipc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntentParcelTest {
    @Test
    public void intentParcelReadsBackItsIntent() {
        Parcel parcel = Parcel.obtain();
        new IntentParcel(new Intent("enr.transit.maf.PING").putExtra("n", 3)).writeToParcel(parcel, 0);
        // Rewound to the start so CREATOR reads from the first byte written.
        parcel.setDataPosition(0);
        IntentParcel read = IntentParcel.CREATOR.createFromParcel(parcel);
        // Recycled once the read copy exists; the assertions use only that copy.
        parcel.recycle();

        assertEquals("enr.transit.maf.PING", read.getIntent().getAction());
        assertEquals(3, read.getIntent().getIntExtra("n", 0));
    }
}
