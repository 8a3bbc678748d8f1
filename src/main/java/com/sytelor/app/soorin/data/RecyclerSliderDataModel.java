/*
 * Holds one slide: its image URL, its target link, its overlay text and that text's color and
 * size, all kept as strings.
 */
package com.sytelor.app.soorin.data;

public class RecyclerSliderDataModel {
    public String url;
    public String targetLink;
    public String text;
    public String textColor;
    public String textSize;
    public RecyclerSliderDataModel(String url, String link,String text,String textColor,String textSize){
        this.url = url;
        this.targetLink = link;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }
}
