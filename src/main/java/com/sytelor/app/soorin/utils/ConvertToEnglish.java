package com.sytelor.app.soorin.utils;

/**
 * Maps Persian (U+06F0 to U+06F9) and Arabic-Indic (U+0660 to U+0669) digits to 0-9. Null gives "".
 */
public class ConvertToEnglish {

    /**
     * One char for one char, so every other character (letters, @, .) stays where it was.
     */
    public static String exec(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Same mapping, then everything but 0-9 is dropped, e.g. "۱,۲۵۰" gives "1250".
     */
    public static String execOnlyNumber(String s) {
        String converted = exec(s);
        StringBuilder sb = new StringBuilder(converted.length());
        for (int i = 0; i < converted.length(); i++) {
            char c = converted.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
