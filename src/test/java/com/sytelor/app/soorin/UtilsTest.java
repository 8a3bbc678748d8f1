/*
 * Plain JUnit tests of PricesUtils.format and ConvertToEnglish. Prices get comma thousands
 * separators while their sign and decimals stay, and Persian digits and separators are read as
 * numbers. Text that is no number comes back unchanged, and null gives an empty string.
 */
package com.sytelor.app.soorin;

import com.sytelor.app.soorin.utils.ConvertToEnglish;
import com.sytelor.app.soorin.utils.PricesUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The rules of price formatting and digit conversion (plain Java: no Android classes). */
public class UtilsTest {

    @Test
    public void formatGroupsThousandsKeepsTheRestAndNeverThrows() {
        assertEquals("1,250,000", PricesUtils.format("1250000"));
        assertEquals("950", PricesUtils.format("950"));
        assertEquals("", PricesUtils.format(""));
        assertEquals("1,234.50", PricesUtils.format("1234.50"));
        assertEquals("66.6", PricesUtils.format("66.6"));
        assertEquals("-1,500", PricesUtils.format("-1500"));
        assertEquals("1,250,000", PricesUtils.format("1,250,000"));
        assertEquals("1,250,000", PricesUtils.format("۱۲۵۰۰۰۰"));
        assertEquals("1,250,000", PricesUtils.format("۱٬۲۵۰٬۰۰۰"));
        // Each of these is no number, so format gives the input back instead of throwing.
        for (String junk : new String[]{"abc", "12a", "1.2.3", "-", "null", " ", "١٢e٣"})
            assertEquals(junk, PricesUtils.format(junk));
        assertEquals("", PricesUtils.format(null));
        // Format only adds separators, so stripping all but digits yields the same digits before
        // and after.
        for (String price : new String[]{"7", "1000", "123456789", "۹۸۷۶۵۴"})
            assertEquals(ConvertToEnglish.execOnlyNumber(price), ConvertToEnglish.execOnlyNumber(PricesUtils.format(price)));
    }

    @Test
    public void convertMapsPersianAndArabicDigitsAndOnlyNumberKeepsDigits() {
        assertEquals("0123456789", ConvertToEnglish.exec("۰۱۲۳۴۵۶۷۸۹"));
        assertEquals("0123456789", ConvertToEnglish.exec("٠١٢٣٤٥٦٧٨٩"));
        assertEquals("user12@mail.ir کد 09", ConvertToEnglish.exec("user۱٢@mail.ir کد ۰9"));
        assertEquals("", ConvertToEnglish.exec(null));
        assertEquals("1250", ConvertToEnglish.execOnlyNumber("۱,۲۵۰ تومان"));
        // execOnlyNumber also drops signs, brackets, dashes, spaces and letters.
        assertEquals("0912345", ConvertToEnglish.execOnlyNumber("+(٠٩١) 2-3٤٥ abc"));
        assertEquals("", ConvertToEnglish.execOnlyNumber("بدون عدد"));
    }
}
