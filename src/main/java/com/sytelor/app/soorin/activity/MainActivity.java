/*
 * Builds the home screen. It starts ServerService, then fills a vertical RecyclerView from a JSON
 * array kept in the session, using a background colour also taken from the session. If the array
 * is empty or not valid JSON, it shows a setup message and offers a retry that recreates the
 * activity.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.MainPageAdapter;
import com.sytelor.app.soorin.services.ServerService;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseActivity {

    LinearLayout linearLayout;
    RecyclerView recyclerMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_main);
        setupDrawer();
        setupToolbar(this,session.getAppName());


        linearLayout = findViewById(R.id.full_LL);
        recyclerMain = findViewById(R.id.recycler_main);
        // Any exception from starting the service is ignored, so the page still builds.
        Intent service = new Intent(MainActivity.this, ServerService.class);
        try {
            startService(service);
        } catch (Exception e) {

        }

        try {
            setupUi();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.admin_doesnt_setup), Toast.LENGTH_SHORT).show();
            showError(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.recreate();
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The drawer is rebuilt when an existing instance receives a new intent, since onCreate
        // does not run again.
        setupDrawer();
    }

    private void setupUi() throws JSONException {
        String app_bg = session.getMainPageBG();
        String bg_color = app_bg;
        // Values shorter than six characters fall back to white. For example, "" or "abc" gives
        // "ffffff", while "ff0000" is used as given.
        if (app_bg.length() < 6) {
            bg_color = "ffffff";
        }
        linearLayout.setBackgroundColor(Color.parseColor("#" + bg_color));
        JSONArray jsonArray = new JSONArray(session.getIndex());
        // Both an empty array and a parse failure in onCreate end in the same message and a retry
        // that recreates the activity.
        if (jsonArray.length() == 0) {
            Toast.makeText(MainActivity.this, getString(R.string.admin_doesnt_setup), Toast.LENGTH_SHORT).show();
            showError(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.recreate();
                }
            });

        } else {
            MainPageAdapter adapter = new MainPageAdapter(this, jsonArray);
            recyclerMain.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerMain.setAdapter(adapter);
            // Keeps up to 20 offscreen item views ready, so they are not rebound when scrolled
            // back into view.
            recyclerMain.setItemViewCacheSize(20);
            recyclerMain.setDrawingCacheEnabled(true);
            recyclerMain.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }
    }


}
