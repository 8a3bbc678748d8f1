/*
 * Lists the downloadable products for the session's user, fetched from the site endpoint. onCreate
 * sets up the layout, toolbar and drawer, then calls getDataFromWeb. getDataFromWeb posts action
 * downloadProducts with the user id and parses the JSON array reply into DownloadItem rows. An
 * empty array shows the no-downloads text instead of the list. A parse failure or a network error
 * shows an error whose retry sends the same request again.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.DownloadItemsAdapter;
import com.sytelor.app.soorin.data.DownloadItem;
import com.sytelor.app.soorin.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDownloads extends BaseActivity {
    RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.downloads_activity);
        setupToolbar(this, getString(R.string.downloads));
        setupDrawer();

        recyclerView = findViewById(R.id.recyclerView);
        getDataFromWeb();
    }

    /**
     * Every call, including each retry, builds a new request; each successful reply sets a new
     * layout manager and adapter.
     */
    private void getDataFromWeb() {
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dissmissAll();
                try {
                    List<DownloadItem> items = new ArrayList<>();
                    JSONArray array = new JSONArray(s);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // get(...).toString() turns any JSON value into text. A missing key
                        // throws, which leads to the error view with a retry.
                        String download_name = obj.get("download_name").toString();
                        String product_name = obj.get("product_name").toString();
                        String product_id = obj.get("product_id").toString();
                        String url = obj.get("url").toString();
                        // The DownloadItem constructor takes the product name first, then the
                        // download name, the url and the product id.
                        items.add(new DownloadItem(product_name, download_name, url, product_id));
                    }
                    // A reply of "[]" gives zero items, so the list is hidden and only the
                    // no-downloads text shows.
                    if (items.size() == 0) {
                        findViewById(R.id.no_dl_tv).setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.no_dl_tv).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ActivityDownloads.this, RecyclerView.VERTICAL, false));
                        recyclerView.setAdapter(new DownloadItemsAdapter(ActivityDownloads.this, items));
                    }
                } catch (Exception ex) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromWeb();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showError(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromWeb();
                    }
                });
            }
        }) {
            // Volley sends these as form-encoded POST parameters.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "downloadProducts");
                params.put("userId", session.getUserId());
                return params;
            }
        };
        // Caching is off, so each request goes to the server rather than reusing an earlier reply.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }
}
