/*
 * Holds one product category: its title, slug, id, image and item count as text, with its child
 * categories kept as a raw JSON array.
 */
package com.sytelor.app.soorin.data;

import org.json.JSONArray;

public class ProductCatDataModel {
    public String title;
    public String id;
    public String slug;
    public String image;
    public JSONArray children;
    public String count;
    public ProductCatDataModel(String title, String slug, String id,String img,JSONArray children,String count){
        this.title = title;
        this.id = id;
        this.slug = slug;
        this.image = img;
        this.children = children;
        this.count = count;
    }
}
