/*
 * Reformats an EditText's contents as a price while the user types: each change is passed through
 * ConvertToEnglish.execOnlyNumber and then PricesUtils.format, and the result replaces the text.
 */
package com.sytelor.app.soorin.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SoorinTextWatcherPrice implements TextWatcher {
    EditText editText;

    public SoorinTextWatcherPrice(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        // Detaching first stops the setText calls below from re-entering this method; the watcher
        // is attached again at the end.
        editText.removeTextChangedListener(this);
        String text = s.toString();

        if (text.length() > 0) {

            String formatted = PricesUtils.format(ConvertToEnglish.execOnlyNumber(
                    text));

            editText.setText(formatted);

            // Puts the caret after the formatted text.
            editText.setSelection(formatted.length());

        } else
            editText.setText("");

        editText.addTextChangedListener(this);

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {

    }
}
