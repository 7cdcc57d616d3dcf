/*
 * Checks formatting and helper methods against fixed inputs under Robolectric. Each test starts
 * with AppStatics.reset and ends by closing the ObjectBox store and deleting its files, so no
 * state is shared between tests. The date tests set the default time zone to UTC before
 * formatting, and in the second test before Calendar.getInstance, which uses the default zone. The
 * QR test feeds a generated bitmap back through ZXing's reader. The digit test covers converting
 * between Arabic-Indic and ASCII digits, pulling digits out of card numbers and validating card
 * numbers.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.CurrencyUnit;

/** Amounts and dates as the app shows them, and the AppUtils logic that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FormatsAndUtilsTest {

    @Before
    public void freshStatics() {
        AppStatics.reset();
    }

    @After
    public void close() {
        // ObjectBox deletes a store's files only when the store is closed, so close has to come
        // first.
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void formatsAmountsAndDates() {
        CurrencyUnit kes = CurrencyUnit.of("KES");
        // toMajor(123450) gives 1234.50 for KES, which has two minor digits; the amount is
        // formatted with grouping as 1,234.50 KES, and toMinor(1234.5) turns it back into 123450.
        assertEquals("1,234.50 KES", LocaleFormats.formatAmount(kes, kes.toMajor(123450)));
        assertEquals(123450.0, kes.toMinor(1234.5), 0.0001);
        // the app's own codes beyond ISO 4217
        assertEquals("10.00 PhP", LocaleFormats.formatAmount(CurrencyUnit.of("PhP"), 10));

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        Date date = c.getTime();
        // The date was built in UTC, and the default zone is set to UTC before formatting, so both
        // formatters print 14:07:09 on March 5 with no local offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("05/03/2024", LocaleFormats.formatDateDayMonthYear(date));
        assertEquals("2024-03-05T14:07:09", LocaleFormats.formatIsoSeconds(date));
    }

    @Test
    public void aFareOfSeveralPeriodsEndsWithItsLastPeriod() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        c.clear();
        // This Calendar takes the UTC default set just above, so every expected midnight below is
        // a UTC midnight.
        c.set(2024, Calendar.FEBRUARY, 10, 9, 30, 0);
        Date bought = c.getTime();

        // two months bought on Feb 10: Feb 1 to the end of March
        NullSafePair<Date, Date> months = DateRanges.getPeriodsFrom(DateRanges.DatePeriod.MONTH, bought, 2);
        c.clear();
        c.set(2024, Calendar.FEBRUARY, 1);
        assertEquals(c.getTime(), months.first);
        c.set(2024, Calendar.APRIL, 1);
        // The end lies 1 ms before April 1 midnight, so the two months cover all of February and
        // March.
        assertEquals(c.getTimeInMillis() - 1, months.second.getTime());

        // one month from a chosen start: that day's midnight to the end of the day before, a month on
        NullSafePair<Date, Date> chosen = DateRanges.getPeriodsCovering(DateRanges.DatePeriod.MONTH, bought, 1);
        // For getPeriodsCovering the start keeps the chosen day, Feb 10 at midnight, and the end
        // is 1 ms before Mar 10 at midnight.
        c.set(2024, Calendar.FEBRUARY, 10);
        assertEquals(c.getTime(), chosen.first);
        c.set(2024, Calendar.MARCH, 10);
        assertEquals(c.getTimeInMillis() - 1, chosen.second.getTime());
    }

    @Test
    public void qrBitmapReadsBack() throws Exception {
        // 300 is passed as the image size; decoding the pixels must give back exactly TICKET:42.
        Bitmap bitmap = AppUtils.createQrBitmap("TICKET:42", 300);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("TICKET:42", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void digitsAndCardNumbers() {
        // U+0660 to U+0663 are the Arabic-Indic digits zero to three and map to 0123; the next
        // line mixes in U+06F7 and U+06F0 from the extended block, while + and the space are kept.
        assertEquals("0123", AppUtils.normalizeDigits("\u0660\u0661\u0662\u0663"));
        assertEquals("+254 700", AppUtils.normalizeDigits("+\u0662\u0665\u0664 \u06F7\u06F0\u06F0"));
        // extractDigits drops the spaces and the hyphen and keeps all 16 digits.
        assertEquals("4111111111111111", AppUtils.extractDigits("4111 1111-1111 1111"));
        assertEquals("\u0661\u0662 min", AppUtils.toArabicIndicDigits("12 min"));

        // The accepted and refused numbers differ only in their last digit, so validation depends
        // on the digits themselves, not just on length and characters. A letter and a four-digit
        // string are refused too.
        assertTrue(AppUtils.isValidCardNumber("4111 1111 1111 1111"));
        assertFalse(AppUtils.isValidCardNumber("4111 1111 1111 1112"));
        assertFalse(AppUtils.isValidCardNumber("4111 1111 1111 111a"));
        assertFalse(AppUtils.isValidCardNumber("0000"));
    }
}
