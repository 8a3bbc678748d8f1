package com.sytelor.app.soorin.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PricesUtils {

    static final Pattern NUMBER = Pattern.compile("(-?)(\\d+)(\\.\\d*)?");

    /**
     * Groups thousands with "," and keeps any decimal part: "1250000" gives "1,250,000" and
     * "66.6" stays "66.6". Input that is already grouped or uses Persian digits is read the same
     * way. "" stays "", and text that is not a number comes back unchanged. The digits are never
     * changed, so ConvertToEnglish.execOnlyNumber of the result gives back the input's digits.
     */
    public static String format(String price) {
        if (price == null)
            return "";
        String s = ConvertToEnglish.exec(price.trim())
                .replace('\u066B', '.')
                .replace(",", "")
                .replace("\u066C", "")
                .replace("\u060C", "");
        Matcher m = NUMBER.matcher(s);
        if (!m.matches())
            return price;
        String digits = m.group(2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
        String decimals = m.group(3) == null ? "" : m.group(3);
        return m.group(1) + sb + decimals;
    }
}
