/*
 * Holds one downloadable file: its product id and name, its download name and its URL; the
 * constructor takes the product id last, after the URL.
 */
package com.sytelor.app.soorin.data;

public class DownloadItem {
    public String product_id;
    public String product_name;
    public String download_name;
    public String url;
    public DownloadItem(String product_name, String download_name,String url,String product_id) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.download_name = download_name;
        this.url = url;
    }
}
