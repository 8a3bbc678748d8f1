/*
 * Describes one drawer entry: its title, its icon and the click listener run when the entry is
 * tapped.
 */
package com.sytelor.app.soorin.data;

import android.view.View;

public class DrawerDataModel {
    public String title;
    public int resource;
    public String imageLink = null;
    public View.OnClickListener clickListener;

    /**
     * The icon comes from a resource id, and imageLink stays null.
     */
    public DrawerDataModel(String title, int resource, View.OnClickListener clickListener) {
        this.title = title;
        this.resource = resource;
        this.clickListener = clickListener;
    }

    /**
     * The icon comes from a link, and resource keeps its default of 0.
     */
    public DrawerDataModel(String title,String imgLink, View.OnClickListener clickListener) {
        this.title = title;
        this.imageLink = imgLink;
        this.clickListener = clickListener;
    }

}
