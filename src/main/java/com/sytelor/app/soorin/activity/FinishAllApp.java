/*
 * Finishes itself and every activity below it in the task with the same affinity as soon as it is
 * created, closing the app's screens.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class FinishAllApp extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
