/*
 * Holds one tag's id, name, slug and post type along with the isWoo flag; the constructor takes id
 * third.
 */
package com.sytelor.app.soorin.data;

public class TagData {
    public String id;
    public String name;
    public String slug;
    public String post_type;
    public boolean isWoo = false;

    public TagData(String name,String slug,String id,String post_type,boolean isWoo){
        this.name = name;
        this.slug = slug;
        this.post_type = post_type;
        this.isWoo = isWoo;
        this.id = id;
    }
}
