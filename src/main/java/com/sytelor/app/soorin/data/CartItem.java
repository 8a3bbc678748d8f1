package com.sytelor.app.soorin.data;

/**
 * One cart entry as ActivityCart reads it back from Session. variation stays null for a simple
 * product.
 */
public class CartItem {
    public String id;
    public String count;
    public String title;
    public String img_link;
    public String oldp;
    public String newp;
    public String variation;
    public String variation_id;

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }

    public void setOldp(String oldp) {
        this.oldp = oldp;
    }

    public void setNewp(String newp) {
        this.newp = newp;
    }
}
