/*
 * Describes one post or shop product for list display: its identity, type, category, title and
 * image and, for products, the regular and sale prices plus the sale and stock flags, all kept as
 * strings. The constructor sets all of these, while date and humanDiff are filled in later through
 * their setters.
 */
package com.sytelor.app.soorin.data;

public class PostModel {
    public String id;
    public String post_type;
    public String category;
    public String title;
    public String image;
    public boolean isWoo = false;
    public String regular_price;
    public String sale_price;
    public String date;
    public String humanDiff;
    public String isOnSale = "";
    public String in_stock = "false";
    public PostModel(boolean isWoo,String id,String title,String image,String post_type, String category,String regular_price,String sale_price,String isOnSale,String in_stock){
        this.id=id;
        this.title=title;
        this.image=image;
        this.post_type = post_type;
        this.category = category;
        this.isWoo = isWoo;
        this.regular_price = regular_price;
        this.sale_price = sale_price;
        this.isOnSale = isOnSale;
        this.in_stock = in_stock;
    }

    /**
     * date and humanDiff stay null until these setters run.
     */
    public void setDate(String date){
        this.date = date;
    }

    public String getDate(){
        return this.date;
    }

    public void setHumanDiff(String humanDiff){
        this.humanDiff = humanDiff;
    }

    public String getHumanDiff(){
        return this.humanDiff;
    }
}
