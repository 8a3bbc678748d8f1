/*
 * Wraps a private SharedPreferences file named "prefs" in typed getters and setters for app
 * appearance, content settings, social links, login state and a shopping cart. Each setter writes
 * one key and calls apply, so writes are asynchronous, and each getter returns a fixed or
 * resource-based default when the key is unset. The cart is one JSON array string under
 * "cartJson": addToCart appends entries, changeAmount and increaseAmount rewrite counts, isInCart
 * looks entries up, and clearCart copies the array to "OldCart" before emptying it so
 * reloadLastCart can restore it. Because every instance opens the same file, all instances see the
 * same state.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.sytelor.app.soorin.R;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    static Session instance;

    /**
     * One editor, shared by most setters; each apply commits whatever edits it holds at that
     * moment.
     */
    SharedPreferences.Editor editor;

    Context context;
    SharedPreferences prefs;

    /**
     * The context is kept so that getBlogDisplayName, getShopDisplayName and getWelcomeText can
     * read string resources as their defaults.
     */
    public Session(Context context) {
        // MODE_PRIVATE limits the file to this app, and every Session reads and writes this same
        // file.
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.context = context;
    }

    /**
     * Returns a new Session on every call instead of a cached one; this still works because all
     * state lives in the preferences file.
     */
    public static Session getInstance(Context context) {
        return new Session(context);
    }

    public void setRelatedState(String relatedState) {
        editor.putString("related_status", relatedState).apply();
    }

    public String getRelatedState() {
        return prefs.getString("related_status", "");
    }


    /**
     * Reads the password's bytes as one signed big-endian integer, XORs it with key parsed as a
     * decimal integer, and returns the result in lowercase base 16, with a leading minus sign if
     * it is negative. Example: password "A" gives the byte 0x41, which is 65; with key "1", 65 xor
     * 1 is 64, returned as "40". A key that is not a decimal integer throws NumberFormatException.
     */
    public static String encrypt(String password, String key) {

        if (password == null)
            return "";
        // This check is also needed because BigInteger rejects a zero-length byte array, which an
        // empty password would produce.
        if (password.length() == 0)
            return "";

        BigInteger bi = new BigInteger(password.getBytes());

        String s = new BigInteger(key).xor(bi).toString(16);


        return s;

    }


    /**
     * Stores the plain text of c with HTML entities and tags resolved; for example, "&amp;" is
     * saved as "&".
     */
    public void setCurrency(String c) {
        String cu = Html.fromHtml(c).toString();
        editor.putString("currency", cu).apply();
    }

    /**
     * Returns the stored value as written by setCurrency, or a fixed default when the key is
     * unset.
     */
    public String getCurrency() {
        String s = prefs.getString("currency", "تومان");
        Html.fromHtml(s).toString();
        return s;
    }

    public void setFont(String font) {
        editor.putString("font_app", font).apply();
    }

    public void setSplashColor(String c) {
        editor.putString("splash_color", c).apply();
    }

    public void setSplashTextColor(String c) {
        editor.putString("splash_text", c).apply();
    }


    /**
     * The colour defaults here and below are six hex digits with no leading '#'.
     */
    public String getSplashColor() {

        return prefs.getString("splash_color", "003FAB");

    }

    public String getSplashTextColor() {

        return prefs.getString("splash_text", "ffffff");

    }

    public void setToolbarColor(String c) {
        editor.putString("toolbar_color", c).apply();
    }

    public void setToolbarTextColor(String c) {
        editor.putString("toolbar_text", c).apply();
    }


    public String getToolbarColor() {

        return prefs.getString("toolbar_color", "ffffff");

    }

    public String getToolbarTextColor() {

        return prefs.getString("toolbar_text", "003FAB");

    }

    public void setCityType(String t) {
        editor.putString("city_type", t).apply();
    }

    public void setToolbarStyle(String s) {
        editor.putString("toolbar_style", s).apply();
    }

    public String getToolbarStyle() {
        return prefs.getString("toolbar_style", "");
    }

    public void setBottomNavBar(String t) {
        editor.putString("nav_bar", t).apply();
    }

    public String getBottomNavBar() {
        return prefs.getString("nav_bar", "");
    }

    public void setItemStyle(String s) {
        editor.putString("item_style_app", s).apply();
    }

    public String getItemStyle() {
        return prefs.getString("item_style_app", "");
    }

    public String getFont() {
        // Callers get this font name when setFont was never called.
        return prefs.getString("font_app", "ir_yekan");
    }

    /**
     * Like most flags in this class, this is stored as a string rather than a boolean, and reads
     * as "" when unset.
     */
    public String getVisitEnable() {
        return prefs.getString("visit_enabled", "");
    }

    public void setVisitEnable(String s) {
        editor.putString("visit_enabled", s).apply();
    }

    public String getSupportText() {
        return prefs.getString("support_text", "");
    }

    public void setRulesText(String r) {
        editor.putString("rules_page", r).apply();
    }

    public String getRulesText() {
        return prefs.getString("rules_page", "");
    }

    public String getRulesID() {
        return prefs.getString("rulesID", "");
    }

    public String getAboutID() {
        return prefs.getString("aboutID", "");
    }

    public void setRulesID(String s) {
        editor.putString("rulesID", s).apply();
    }

    public void setAboutID(String s) {
        editor.putString("aboutID", s).apply();
    }

    public void setSupportText(String t) {
        editor.putString("support_text", t).apply();
    }

    /**
     * The key does not match the method name: the value lives under "userNumber", which
     * setUserName also writes.
     */
    public String getUserName() {
        return prefs.getString("userNumber", "");
    }

    public String getUserEmail() {
        return prefs.getString("userEmail", "");
    }

    public void setUserName(String userName) {
        editor.putString("userNumber", userName).apply();
    }

    public void setUserEmail(String email) {
        editor.putString("userEmail", email).apply();
    }

    /**
     * Returns true only between setLogin and logOut; it is false if neither has ever been called.
     */
    public boolean isLogged() {
        return prefs.getBoolean("logged", false);
    }

    public void setIndex(String i) {
        editor.putString("index", i).apply();
    }

    public String getIndex() {
        return prefs.getString("index", "");
    }

    public void setNonePrice(String i) {
        editor.putString("none_price", i).apply();
    }

    public String getNonePrice() {
        return prefs.getString("none_price", "");
    }

    /**
     * The default already ends in "://", so a stored value is the full prefix placed before a
     * host.
     */
    public String getSiteScheme() {
        return prefs.getString("scheme", "http://");
    }

    public void setSiteScheme(String s) {
        editor.putString("scheme", s).apply();
    }

    /**
     * Stores uid, which getUserId returns, and sets the flag that isLogged reads.
     */
    public void setLogin(String uid) {
        editor.putString("uid", uid).apply();
        editor.putBoolean("logged", true).apply();
        editor.apply();
    }

    /**
     * Blanks uid instead of removing it, so after logout getUserId returns "", just as when no one
     * has logged in.
     */
    public void logOut() {
        editor.putString("uid", "").apply();
        editor.putBoolean("logged", false).apply();
        editor.apply();
    }

    public void setSubmitState(String s) {
        editor.putString("submit_state", s).apply();
    }

    public String getSubmitState() {
        return prefs.getString("submit_state", "");
    }

    public void setFacebook(String t) {
        editor.putString("facebook", t).apply();
    }

    public String getFacebook() {
        return prefs.getString("facebook", "");
    }

    public void setWhats(String t) {
        editor.putString("whats", t).apply();
    }

    public String getWhats() {
        return prefs.getString("whats", "");
    }

    public void setInstagram(String t) {
        editor.putString("instagram", t).apply();
    }

    public String getInstagram() {
        return prefs.getString("instagram", "");
    }

    public void setAparat(String t) {
        editor.putString("aparat", t).apply();
    }

    public String getAparat() {
        return prefs.getString("aparat", "");
    }

    public void setYoutube(String t) {
        editor.putString("youtube", t).apply();
    }

    public String getYoutube() {
        return prefs.getString("youtube", "");
    }

    public void setTwitter(String t) {
        editor.putString("twitter", t).apply();
    }

    public String getTwitter() {
        return prefs.getString("twitter", "");
    }

    public void setTelegram(String t) {
        editor.putString("telegram", t).apply();
    }

    public String getTelegram() {
        return prefs.getString("telegram", "");
    }

    public void setLinkedIn(String t) {
        editor.putString("linkedIn", t).apply();
    }

    public String getLinkedIn() {
        return prefs.getString("linkedIn", "");
    }

    public String getUserId() {
        return prefs.getString("uid", "");
    }

    public void setAppName(String name) {
        editor.putString("app_name", name).apply();
    }

    public String getAppName() {
        return prefs.getString("app_name", "");
    }

    public void setAppLogo(String logo) {
        editor.putString("app_logo", logo).apply();
    }

    public String getAppLogo() {
        return prefs.getString("app_logo", "");
    }

    public void setPrimaryColor(String color) {
        editor.putString("primary_color", color).apply();
    }

    public String getPrimaryColor() {
        // Expands three-digit shorthand by doubling each character, so "0af" becomes "00aaff";
        // values of any other length are returned unchanged.
        String s = prefs.getString("primary_color", "003FAB");
        if (s.length() == 3)
            s = s.replaceAll("(.)", "$1$1");
        return s;
    }

    /**
     * Stored as JSON text; a null tax throws NullPointerException at toString.
     */
    public void setTax(JSONObject tax) {
        editor.putString("tax", tax.toString()).apply();
    }

    /**
     * An unset key gives "", which JSONObject rejects, so missing or malformed data yields an
     * empty object rather than null.
     */
    public JSONObject getTax() {
        JSONObject js = null;
        try {
            js = new JSONObject(prefs.getString("tax", ""));
        } catch (Exception e) {
            js = new JSONObject();
        }

        return js;
    }


    public void setTransportFee(JSONObject transportFee) {
        editor.putString("transport_fee", transportFee.toString()).apply();
    }

    /**
     * Uses the same fallback as getTax: an empty object when the key is unset or unparsable.
     */
    public JSONObject getTransportFee() {
        JSONObject js = null;
        try {
            js = new JSONObject(prefs.getString("transport_fee", ""));
        } catch (Exception e) {
            js = new JSONObject();
        }
        return js;
    }

    public void setSmsPanel(String smsPanel) {
        editor.putString("sms_panel", smsPanel).apply();
    }

    public String getSmsPanel() {
        // Unlike most string settings, this one defaults to "email" rather than "".
        return prefs.getString("sms_panel", "email");
    }

    public void setAppMotto(String motto) {
        editor.putString("motto", motto).apply();
    }

    public String getAppMotto() {
        return prefs.getString("motto", "");
    }

    public void setCheshmak(String c) {
        editor.putString("cheshmak", c).apply();
    }

    public String getCheshmak() {
        return prefs.getString("cheshmak", "");
    }

    // Returns false on the first call and marks the flag, true on every later call
    public boolean isSecond() {
        boolean b = prefs.getBoolean("is_second_time", false);
        if (!b) {
            editor.putBoolean("is_second_time", true).apply();
            return false;
        } else
            return true;
    }

    public void setGuestCheckout(String c) {
        editor.putString("guest_checkout", c).apply();
    }

    public String getGuestCheckout() {
        return prefs.getString("guest_checkout", "");
    }

    public void setBlogDisplayName(String name) {
        editor.putString("blog_display", name).apply();
    }

    public String getBlogDisplayName() {
        // The default is resolved from a string resource through the stored context each time, so
        // it follows the context's configuration.
        return prefs.getString("blog_display", context.getString(R.string.blog_name));
    }

    public String getBlogStatus() {
        return prefs.getString("blog_status", "");
    }

    public void setBlogStatus(String s) {
        editor.putString("blog_status", s).apply();
    }

    public void setShopStatus(String s) {
        editor.putString("shop_status", s).apply();
    }

    public String getShopStatus() {
        return prefs.getString("shop_status", "");
    }

    public void setShopDisplayName(String name) {
        editor.putString("shop_display", name).apply();
    }

    public String getShopDisplayName() {
        return prefs.getString("shop_display", context.getString(R.string.shop_name));
    }

    /**
     * One of the few settings stored as a real boolean; it reads false when unset.
     */
    public void setWooCommerceEnable(boolean value) {
        editor.putBoolean("woocommerce_enable", value).apply();
    }

    public boolean getWooCommerceEnable() {
        return prefs.getBoolean("woocommerce_enable", false);
    }

    public String getLast() {
        return prefs.getString("activity", "");
    }

    public void setLast(String s) {
        // Writes through a fresh editor instead of the shared one; the stored result is the same.
        prefs.edit().putString("activity", s).apply();
    }

    public void setSplashBackground(String url) {
        editor.putString("splashBg", url).apply();
    }

    public String getSplashBackground() {
        return prefs.getString("splashBg", "");
    }

    public void setDrawerBg(String url) {
        editor.putString("drawer_bg", url).apply();
    }

    public String getDrawerBg() {
        return prefs.getString("drawer_bg", "");
    }

    public void setBlogPublishDate(String value) {
        editor.putString("blog_publish_date", value).apply();
    }

    public String getBlogPublishDate() {
        return prefs.getString("blog_publish_date", "");
    }

    public void  setDesignSingleShop(String value) {
        editor.putString("single_shop", value).apply();
    }

    public String getDesignSingleShop() {
        return prefs.getString("single_shop", "");
    }
    public void  setDesignSingleBlog(String value) {
        editor.putString("design_blog", value).apply();
    }

    public String getDesignSingleBlog() {
        return prefs.getString("design_blog", "");
    }

    public String getProductPosterType() {
        return prefs.getString("product_poster", "");
    }

    public void setProductPosterType(String type) {
        editor.putString("product_poster", type).apply();
    }

    public String getBlogPosterType() {
        return prefs.getString("blog_poster", "");
    }

    public void setBlogPosterType(String type) {
        editor.putString("blog_poster", type).apply();
    }

    public String getWelcomeText() {
        return prefs.getString("welcome_text", context.getString(R.string.welcome));
    }

    public void setWelcomeText(String text) {
        editor.putString("welcome_text", text).apply();
    }




    /**
     * Ignores "", "false" and "null" in any letter case, so such values keep the earlier setting
     * or the "post" default. A null item throws NullPointerException.
     */
    public void setBlogPostType(String item) {
        if (!item.equalsIgnoreCase("") && !item.equalsIgnoreCase("false") && !item.equalsIgnoreCase("null"))
        editor.putString("blog_post_type_app", item).apply();
    }

    public String getBlogPostType() {
        return prefs.getString("blog_post_type_app", "post");
    }


    /**
     * Uses the same filter as setBlogPostType; the default when nothing valid was stored is
     * "category".
     */
    public void setBlogTaxonomy(String item) {
        if (!item.equalsIgnoreCase("") && !item.equalsIgnoreCase("false") && !item.equalsIgnoreCase("null"))
            editor.putString("blog_taxonomy_app", item).apply();
    }

    public String getBlogTaxonomy() {
        return prefs.getString("blog_taxonomy_app", "category");
    }

    /**
     * Uses the same filter as setBlogPostType; the default is "product".
     */
    public void setShopPostType(String item) {
        if (!item.equalsIgnoreCase("") && !item.equalsIgnoreCase("false") && !item.equalsIgnoreCase("null"))
            editor.putString("shop_post_type", item).apply();
    }

    public String getShopPostType() {
        return prefs.getString("shop_post_type", "product");
    }


    /**
     * Uses the same filter as setBlogPostType; the default is "product_cat".
     */
    public void setShopTaxonomy(String item) {
        if (!item.equalsIgnoreCase("") && !item.equalsIgnoreCase("false") && !item.equalsIgnoreCase("null"))
            editor.putString("shop_taxonomy_app", item).apply();
    }

    public String getShopTaxonomy() {
        return prefs.getString("shop_taxonomy_app", "product_cat");
    }


    public void setMainPageBG(String item) {
            editor.putString("main_page_bg", item).apply();

    }

    public String getMainPageBG() {
        return prefs.getString("main_page_bg", "ffffff");
    }

    public void setToolbarLogo(String item) {
        editor.putString("toolbar_logo", item).apply();
    }

    public String getToolbarLogo() {
        return prefs.getString("toolbar_logo", "");
    }

    public void setCartToolbarStatus(String status) {
        editor.putString("cart_status", status).apply();
    }

    public String getCartToolbarStatus() {
        return prefs.getString("cart_status", "");
    }

    public void setDefaultImgLink(String link) {
        editor.putString("def_img", link).apply();
    }

    public String getDefaultImgLink() {
        return prefs.getString("def_img", "");
    }

    public void setSideMenuCustomLinks(String items) {
        editor.putString("side_menu_custom_links", items).apply();
    }


    /**
     * Returns an empty array, never null, when the key is unset or its text is not a JSON array.
     */
    public JSONArray getSideMenuCustomLinks() {

        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(prefs.getString("side_menu_custom_links", ""));
        } catch (Exception e) {
            array = new JSONArray();
        }
        return array;
    }

    public void setCurrentFontSize(int value) {
        editor.putInt("current_font_size", value).apply();
    }

    public int getCurrentFontSize() {
        // Zero means no size has been stored.
        return prefs.getInt("current_font_size", 0);
    }

    public void setDigitsSync(String val) {
        editor.putString("digits_sync", val).apply();
    }

    public String getDigitsSync() {
        return prefs.getString("digits_sync", "no");
    }

    /**
     * An amount of 0 removes matching entries; any other amount overwrites their count. Item ids
     * are compared ignoring case. The whole array is written back even if nothing matched. Throws
     * JSONException if the stored cart is malformed or an entry lacks item_id.
     */
    public void changeAmount(String id, int amount, String variation) throws JSONException {
        String cartJson = prefs.getString("cartJson", "[]");
        JSONArray array = new JSONArray(cartJson);
        if (amount == 0) {
            for (int i = 0; i <array.length() ; i++) {

                if(array.getJSONObject(i).getString("item_id").equalsIgnoreCase(id)) {
                    // In the removal branch, a null variation matches only entries without a
                    // variation; a non-null variation, even "", matches only entries whose
                    // variation equals it ignoring case.
                    if (array.getJSONObject(i).isNull("variation") || variation == null) {
                        if (variation == null && array.getJSONObject(i).isNull("variation")) {
                            // The i-- keeps the loop on the element that moved into slot i after
                            // the removal. Example: for [A, A, B] when removing A, i=0 removes the
                            // first A, i returns to 0 and removes the second, and then B is kept.
                            array.remove(i--);
                        }
                    }else if (array.getJSONObject(i).getString("variation").equalsIgnoreCase(variation)) {
                        array.remove(i--);
                    }
                }
            }
            String s = array.toString();
            prefs.edit().putString("cartJson", s).apply();

        }else {
            for (int i = 0; i <array.length() ; i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                    // A non-empty variation matches only entries that have a variation with the
                    // same id and an equal variation, ignoring case.
                    if (variation != null && !variation.equalsIgnoreCase("") && !jsonObject.isNull("variation")) {
                        if (jsonObject.getString("item_id").equalsIgnoreCase(id) && jsonObject.getString("variation").equalsIgnoreCase(variation)) {
                            jsonObject.remove("count");
                            // The count is replaced, not added to; increaseAmount adds instead.
                            jsonObject.put("count", amount);
                            array.put(i, jsonObject);
                        }
                    } else if (variation == null || variation.equalsIgnoreCase("")) {
                        if (jsonObject.isNull("variation") && jsonObject.getString("item_id").equalsIgnoreCase(id)) {
                            jsonObject.remove("count");
                            jsonObject.put("count", amount);
                            array.put(i, jsonObject);
                        }


                }
            }
            String s = array.toString();
            prefs.edit().putString("cartJson", s).apply();
        }
    }
    /**
     * Adds amount to the count of every entry that matches under the same rules as the update
     * branch of changeAmount. For example, a count of 2 with amount 3 becomes 5. A negative amount
     * lowers the count, and an entry whose count falls to zero or below is kept. A matching entry
     * without a count throws JSONException.
     */
    public void increaseAmount(String id, int amount, String variation) throws JSONException {
        String cartJson = prefs.getString("cartJson", "[]");
        JSONArray array = new JSONArray(cartJson);

            for (int i = 0; i <array.length() ; i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                if (variation != null && !variation.equalsIgnoreCase("") && !jsonObject.isNull("variation")) {
                    if (jsonObject.getString("item_id").equalsIgnoreCase(id) && jsonObject.getString("variation").equalsIgnoreCase(variation)) {

                        int count = jsonObject.getInt("count");
                        jsonObject.remove("count");
                        jsonObject.put("count", count + amount);
                        array.put(i, jsonObject);
                    }
                } else if (variation == null || variation.equalsIgnoreCase("")) {
                    if (jsonObject.isNull("variation") && jsonObject.getString("item_id").equalsIgnoreCase(id)) {
                        int count = jsonObject.getInt("count");
                        jsonObject.remove("count");
                        jsonObject.put("count", count + amount);
                        array.put(i, jsonObject);
                    }


                }
            }
            String s = array.toString();
            prefs.edit().putString("cartJson", s).apply();

    }
    /**
     * Always appends a new entry, even when the same id and variation are already in the cart;
     * isInCart reports whether such an entry exists. Prices are stored as strings and count as an
     * int.
     */
    public void addToCart(String id, String title, String imglink, String regPrice, String salePrice, int count, String variation, String variationId) throws JSONException {

            // An empty regular price is stored as "0", while an empty sale price stays empty; a
            // null regPrice or salePrice throws NullPointerException.
            if (regPrice.equalsIgnoreCase("")) {
                regPrice = "0";
            }
            if (salePrice.equalsIgnoreCase("")) {
                salePrice = "";
            }


        String cartJson = prefs.getString("cartJson", "[]");
        JSONArray array = new JSONArray(cartJson);
        JSONObject object = new JSONObject();

        object.put("item_id", id);
        object.put("count", count);
        object.put("title", title);
        object.put("imglink", imglink);
        object.put("regular_price", regPrice);
        object.put("sale_price", salePrice);
        // When variation is null the key is left out, which is what makes isNull("variation") true
        // in the lookup and update methods.
        if (variation != null)
            object.put("variation", variation);
        if (variationId != null)
            object.put("variation_id", variationId);

        array.put(object);
        String string = array.toString();
        prefs.edit().putString("cartJson", string).apply();


    }


    /**
     * Returns "[]" when clearCart has never saved a copy.
     */
    public String getOldCart() {
        return prefs.getString("OldCart", "[]");
    }
    /**
     * Replaces the current cart with the copy saved by the last clearCart, without parsing it;
     * "OldCart" itself is left unchanged.
     */
    public void reloadLastCart() {
        String cartJson = getOldCart();
        editor.putString("cartJson", cartJson).apply();

    }

    /**
     * Saves the current cart as "OldCart" first so that reloadLastCart can restore it. If the
     * current cart cannot be parsed, the copy is skipped and "OldCart" keeps its earlier value.
     * The cart is then reset to an empty array.
     */
    public void clearCart() {
        try {
            editor.putString("OldCart", getCart().toString()).apply();
        }catch (Exception e){
        }
        editor.putString("cartJson", "[]").apply();


    }


    /**
     * Parses the stored text on every call, so the caller gets a fresh array and changes to it are
     * not saved unless written back.
     */
    public JSONArray getCart() throws JSONException {
        String cartJson = prefs.getString("cartJson", "[]");


        return new JSONArray(cartJson);
    }


    /**
     * A null variation matches an entry with the same id (ignoring case) and no variation. A
     * non-null variation, including "", needs an entry whose variation equals it. Malformed stored
     * JSON makes this return false.
     */
    public boolean isInCart(String id, String variation) {
        String cartJson = prefs.getString("cartJson", "[]");
        JSONArray array = null;
        try {
            array = new JSONArray(cartJson);
            if (array.length() == 0) {
                return false;
            } else {
                for (int i = 0; i < array.length(); i++) {
                    if (array.getJSONObject(i).isNull("variation") && variation == null){
                        if (array.getJSONObject(i).getString("item_id").equalsIgnoreCase(id))
                            return true;
                    }else if (variation != null && !array.getJSONObject(i).isNull("variation")){
                        if (array.getJSONObject(i).getString("item_id").equalsIgnoreCase(id) && array.getJSONObject(i).getString("variation").equalsIgnoreCase(variation))
                            return true;
                    }
                }
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The status is kept as a string; the getter's default is the string "false", not a boolean.
     */
    public void setWooWalletActivation(String walletStatus) {
        this.editor.putString("woo_wallet_active", walletStatus);
        this.editor.apply();
    }

    public String getWooWalletActivation() {

        return this.prefs.getString("woo_wallet_active", "false");

    }

    public void setSearchInHeader(String check) {
        editor.putString("search_in_header", check).apply();
    }

    public String getSearchInHeader() {
        return prefs.getString("search_in_header", "");
    }

    /**
     * Falls back to a fixed demo address when setDemoTarget has never been called.
     */
    public String getDemoTarget(){
        return prefs.getString("demo_target","https://demo-host.example/shop/SoorinApp");
    }

    /**
     * Builds the address by inserting AppName, as given, as a path segment between a fixed host
     * and a fixed trailing segment.
     */
    public void setDemoTarget(String AppName) {

        String demo = "https://demo-host.example/" + AppName + "/SoorinApp";

        this.editor.putString("demo_target", demo);


        this.editor.apply();


    }
}
