/*
 * Holds one product variation's id, prices, raw JSON attributes and on-sale flag.
 */
package com.sytelor.app.soorin.data;

import org.json.JSONArray;

public class VariationItem {
    public String variation_id;
    public String regular_price;
    public String sale_price;
    public JSONArray attrs;
    public String isOnSale;
    /**
     * sale_price must not be null, because equalsIgnoreCase is called on it; for example, regular
     * "10" with sale "" stores sale_price "10".
     */
    public VariationItem(String variation_id,String regular_price,String sale_price,JSONArray attrs,String isOnSale){
        // an empty sale price falls back to the regular price
        if (sale_price.equalsIgnoreCase("")){
            this.sale_price = regular_price;
        } else {
            this.sale_price = sale_price;
        }

        this.isOnSale = isOnSale;
        this.regular_price = regular_price;
        this.attrs = attrs;
        this.variation_id = variation_id;
    }
}
