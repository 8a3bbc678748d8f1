/*
 * Plain holder for a blog category's slug, id, display name and image link; the constructor takes
 * slug first and id second.
 */
package com.sytelor.app.soorin.data;

public class BlogCategoryModel {
    public String slug;
    public String id;
    public String name;
    public String imageLink;

    public BlogCategoryModel(String slug, String id, String name,String imageLink) {
        this.id = id;
        this.imageLink = imageLink;
        this.name = name;
        this.slug = slug;
    }
}
