/*
 * Holds a related item's id, title and image link for display.
 */
package com.sytelor.app.soorin.data;

public class RelativeItem {
    public String ID;
    public String img_link;
    public String title;

    public RelativeItem(String ID,String title,String img){
        this.ID = ID;
        this.title = title;
        this.img_link = img;
    }
}
