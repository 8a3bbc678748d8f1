/*
 * Lists the variations of one product, parsed from a JSON string passed in the intent. Each array
 * element becomes a VariationItem built from its id, regular and sale price, "isOnSale" flag and
 * "attr" array. The list is handed to VariationAdapter together with the product id, image URL and
 * title from the same extras.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.VariationAdapter;
import com.sytelor.app.soorin.data.VariationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVariation extends BaseActivity {

    RecyclerView varRecycler;
    List<VariationItem> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout(R.layout.activity_variation);
        varRecycler = findViewById(R.id.recyclerView);
        data = new ArrayList<>();

        // All four extras are read without a null check, so the caller must supply the extras
        // bundle.
        String variationString = getIntent().getExtras().getString("variation");
        String imageUrl = getIntent().getExtras().getString("image");
        String post_id = getIntent().getExtras().getString("itemId");
        String title = getIntent().getExtras().getString("title");

        try {
            JSONArray json = new JSONArray(variationString);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                // get throws on a missing key, which ends the loop; the adapter is then never set
                // and the list stays empty.
                String isOnSale = jsonObject.get("isOnSale").toString();
                String price = jsonObject.get("regular_price").toString();
                String salePrice = jsonObject.get("sale_price").toString();
                String variationID = jsonObject.get("variation_id").toString();
                JSONArray attr = jsonObject.getJSONArray("attr");
                VariationItem variationItem = new VariationItem(variationID, price, salePrice, attr, isOnSale);
                data.add(variationItem);
            }
            varRecycler.setLayoutManager(new LinearLayoutManager(this));
            VariationAdapter variationAdapter = new VariationAdapter(this, data, post_id, imageUrl, title);
            varRecycler.setAdapter(variationAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The toolbar and drawer are set up even when parsing fails.
        setupToolbar(this, getString(R.string.variation_select));
        setupDrawer();
    }
}
