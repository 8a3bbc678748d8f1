/*
 * Shows the session user's past orders, fetched from the site endpoint. onCreate builds the layout
 * and calls LoadServer. LoadServer posts action getUserOrders with the user id and maps each
 * element of the JSON array reply to an OrderData holding the id, items array, status, total, name
 * and downloadable flag. The rows go to an OrdersAdapter in a vertical list. A JSON error or a
 * network failure dismisses the loading view and shows an error whose retry calls LoadServer
 * again.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.OrdersAdapter;
import com.sytelor.app.soorin.data.OrderData;
import com.sytelor.app.soorin.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLastOrders extends BaseActivity {

    RecyclerView last_orders_recycler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_last_orders);
        last_orders_recycler=findViewById(R.id.last_orders_recycler);

        setupToolbar(this,getString(R.string.last_orders));

        setupDrawer();

        LoadServer();
    }

    /**
     * An empty reply array still installs an adapter with no rows; this screen has no separate
     * empty-state view.
     */
    void LoadServer(){
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dissmissAll();
                try {
                    final List<OrderData> datas = new ArrayList<>();
                    JSONArray array = new JSONArray(s);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        OrderData orderData = new OrderData();
                        orderData.id = object.get("order_id").toString();
                        // items stays a raw JSONArray for the adapter to read. getJSONArray throws
                        // if the field is missing or is not an array, which sends the whole load
                        // to the retry error.
                        orderData.items = object.getJSONArray("items");
                        orderData.status = object.get("status").toString();
                        orderData.price = object.get("total").toString();
                        orderData.ordername = object.get("order_name").toString();
                        // The flag is kept as text whatever JSON type the server sends, so readers
                        // compare strings.
                        orderData.isDownloadable=object.get("is_downloadable").toString();

                        datas.add(orderData);
                    }

                    last_orders_recycler.setLayoutManager(new LinearLayoutManager(ActivityLastOrders.this, RecyclerView.VERTICAL, false));
                    last_orders_recycler.setAdapter(new OrdersAdapter(ActivityLastOrders.this, datas));

                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            LoadServer();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissmissAll();
                showError(new Runnable() {
                    @Override
                    public void run() {
                        LoadServer();
                    }
                });
            }
        }) {
            // Volley posts these as form fields: the action name and the session's user id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getUserOrders");
                params.put("userId", session.getUserId());
                return params;
            }
        };
        // Caching is off, so each load or retry asks the server again instead of using a stored
        // reply.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);

    }
}
