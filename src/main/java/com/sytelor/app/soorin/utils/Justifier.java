package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.widget.TextView;

/**
 * Justifies through the view, not the text, so spans, links and images stay and a later setText
 * of the same text (ImageGetterAndroid) is still justified. Below API 26 the text is left as is.
 */
public class Justifier {

    public static void justify(Context context, TextView textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
}
