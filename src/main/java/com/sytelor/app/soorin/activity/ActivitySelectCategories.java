/*
 * Shows a store's or blog's product categories as a list that can be stepped into and back out of,
 * loaded from the site with one POST request. onCreate picks the shop or blog settings, then
 * getDataFromWeb fetches the "categories" array. The first successful response is also stored as a
 * fixed top-level snapshot, HomeCat. Each response goes to setCategories, which rebuilds the list
 * through makeAdapter. Back navigation, from the system back button or the return card, compares
 * the adapter's current list with that snapshot to decide whether to step up a level or leave the
 * activity.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.SelectCatAdapter;
import com.sytelor.app.soorin.data.ProductCatDataModel;
import com.sytelor.app.soorin.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySelectCategories extends BaseActivity {
    LinearLayout cat_title_LL;
    TextView current_cat_name_tv;
    CardView return_card;
    JSONArray categories;
    RecyclerView recyclerView;
    List<ProductCatDataModel> HomeCat;

    String taxonomy, post_type;
    boolean isWoo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout(R.layout.activity_select_categories);
        Bundle bundle = getIntent().getExtras();
        // The "isWoo" extra decides whether shop or blog settings are used for the toolbar title,
        // post type and taxonomy.
        isWoo = bundle.getBoolean("isWoo");
        if (isWoo) {
            // The "xxxx" placeholder in the title string is replaced with the chosen display name.
            setupToolbar(this, getString(R.string.categories_shop).replace("xxxx", session.getShopDisplayName()));
        } else
            setupToolbar(this, getString(R.string.categories_shop).replace("xxxx", session.getBlogDisplayName()));

        setupDrawer();
        recyclerView = findViewById(R.id.recyclerView);

        cat_title_LL = findViewById(R.id.cat_title_LL);
        current_cat_name_tv = findViewById(R.id.current_cat_name_tv);
        return_card = findViewById(R.id.return_card);
        if (isWoo) {
            // These fields must be set before getDataFromWeb runs, because getParams reads them
            // when the request is sent.
            post_type = session.getShopPostType();
            taxonomy = session.getShopTaxonomy();
        } else {
            post_type = session.getBlogPostType();
            taxonomy = session.getBlogTaxonomy();
        }

        getDataFromWeb();
    }

    private void getDataFromWeb() {
        showLoading();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                response -> {
                    dissmissAll();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray data = jsonObject.getJSONArray("categories");
                        // HomeCat is filled only from the first successful response, so a later
                        // reload refreshes the shown list but keeps the snapshot that back
                        // navigation compares against.
                        if (HomeCat == null) {
                            setupHomeCats(data);
                        }

                        setCategories(data);
                    } catch (Exception e) {
                        // A missing "categories" key or malformed JSON shows the same retry prompt
                        // as a network error, and retrying sends the whole request again.
                        showError(() -> getDataFromWeb());
                    }
                }, error -> {
            showError(() -> getDataFromWeb());
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getShopCategories");
                params.put("post_type", post_type);
                params.put("taxonomy", taxonomy);
                return params;
            }
        };

        // Caching is turned off so every load goes to the server.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
        General.getInstance().addToRequestQueue(stringRequest);
    }

    private void setupHomeCats(JSONArray data) {
        HomeCat = new ArrayList<>();
        try {
            // A synthetic "all" entry with id "-2" and no children always comes first; makeAdapter
            // adds the same entry, so both lists line up index by index.
            HomeCat.add(new ProductCatDataModel(getString(R.string.all_of), "", "-2", "", null, ""));
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                HomeCat.add(new ProductCatDataModel(jsonObject.get("title").toString(),
                        jsonObject.get("slug").toString(),
                        jsonObject.get("id").toString(),
                        jsonObject.get("image").toString(),
                        jsonObject.getJSONArray("children"),
                        jsonObject.get("count").toString())
                );
            }
        } catch (Exception ignored) {
        }
    }

    public void setCategories(JSONArray categories) {
        this.categories = categories;
        makeAdapter();
    }

    public void makeAdapter() {
        List<ProductCatDataModel> data = new ArrayList<>();
        try {
            // Any missing key in a category throws, and the catch then skips setting the adapter,
            // so the previous list stays on screen.
            data.add(new ProductCatDataModel(getString(R.string.all_of), "", "-2", "", null, ""));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject jsonObject = categories.getJSONObject(i);
                data.add(new ProductCatDataModel(jsonObject.get("title").toString(),
                        jsonObject.get("slug").toString(),
                        jsonObject.get("id").toString(),
                        jsonObject.get("image").toString(),
                        jsonObject.getJSONArray("children"),
                        jsonObject.get("count").toString())
                );
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(new SelectCatAdapter(ActivitySelectCategories.this, data, isWoo));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // When myBackFunction reports the top level, or fails, the activity's normal back handling
        // runs.
        if (!myBackFunction()) {
            super.onBackPressed();
        }
    }

    public void makeTopCatLL(String catName) {
        // A null name hides the header; otherwise the header shows the name and the return card
        // takes the same step back as the back button.
        if (catName == null) {
            cat_title_LL.setVisibility(View.GONE);
        } else {
            cat_title_LL.setVisibility(View.VISIBLE);
            current_cat_name_tv.setText(catName);
            return_card.setOnClickListener(view -> myBackFunction());
        }
    }

    // Returns false when already at the top level, so the activity itself should handle back.
    public boolean myBackFunction() {
        try {
            // If the adapter, or HomeCat, is not set yet, an exception is thrown here and caught
            // below, so back falls through to default handling.
            if (checkCatEquality(((SelectCatAdapter) recyclerView.getAdapter()).data, HomeCat)) {
                return false;
            }
            if (recyclerView.getAdapter() != null) {
                // When popStack returns false, the top-level list is rebuilt from the last
                // categories response.
                if (!((SelectCatAdapter) recyclerView.getAdapter()).popStack()) {
                    makeAdapter();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lists match only if their sizes are equal and every id matches at the same index, ignoring
     * case. For example, ids [-2, 5, 7] against [-2, 5, 7] give true, and [-2, 5, 9] give false.
     */
    boolean checkCatEquality(List<ProductCatDataModel> shown, List<ProductCatDataModel> home) {
        if (shown.size() != home.size())
            return false;

        boolean ret = true;
        for (int i = 0; i < shown.size(); i++) {
            ProductCatDataModel shownCat = shown.get(i);
            ProductCatDataModel homeCat = home.get(i);
            if (!shownCat.id.equalsIgnoreCase(homeCat.id)) {
                ret = false;
            }
        }
        return ret;
    }
}
