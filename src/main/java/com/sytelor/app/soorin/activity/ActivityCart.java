/*
 * Shows the shopping cart stored in the session, with tax and transport notes and a running total,
 * and hands checkout off to a browser. onCreate binds the views, fills the tax and transport
 * labels from session JSON, wires the buy and close buttons, then calls initLoadAdapter. onResume
 * calls initLoadAdapter again, so the list is rebuilt from the session each time the screen comes
 * back. initLoadAdapter turns the cart JSON into CartItem rows, creates or refreshes the
 * CartAdapter, and ends with refreshPrices, which reads the adapter's total. Confirming the buy
 * dialog sends the adapter's ids and quantities to a checkout URL and clears the session cart.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.CartAdapter;
import com.sytelor.app.soorin.data.CartItem;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.PricesUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCart extends BaseActivity {
    RecyclerView recyclerView;
    /**
     * Nothing in this class assigns it; onResume clears its pending callbacks only when it is
     * non-null.
     */
    Handler handler;
    TextView tax_tv,transport_tv,amount_all_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_cart);
        recyclerView = findViewById(R.id.recyclerViewCart);

        amount_all_tv=findViewById(R.id.amount_all_tv);
        tax_tv=findViewById(R.id.tax_tv);
        transport_tv=findViewById(R.id.transport_tv);

        setupToolbar(this, getString(R.string.cart));

        setupDrawer();
        setupTaxAndTransport();

        findViewById(R.id.buyCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest-checkout value of "yes", in any case, skips the login check. Otherwise a
                // user who is not logged in goes to LoginActivity, after setLast records this
                // class name.
                if(session.getGuestCheckout().equalsIgnoreCase("yes")){
                    // The total starts at "0" so that a missing adapter still parses.
                    // Integer.parseInt throws if the adapter returns an empty or non-integer
                    // string. For example, "125000" becomes "125,000" in an English locale before
                    // it reaches showBuyDialog.
                    String mablagh = "0";
                    if (recyclerView.getAdapter()!=null)
                        mablagh =((CartAdapter)recyclerView.getAdapter()).evaluateMablaghAll();
                    String _mablagh = NumberFormat.getInstance().format(Integer.parseInt(mablagh));

                    showBuyDialog(_mablagh);
                }else{
                    if (session.isLogged()) {
                        String mablagh = "0";
                        if (recyclerView.getAdapter()!=null)
                            mablagh =((CartAdapter)recyclerView.getAdapter()).evaluateMablaghAll();
                        String _mablagh = NumberFormat.getInstance().format(Integer.parseInt(mablagh));

                        showBuyDialog(_mablagh);
                    } else {
                        session.setLast(ActivityCart.this.getClass().getName());
                        Intent i = new Intent(ActivityCart.this, LoginActivity.class);
                        startActivity(i);
                    }
                }
            }
        });
        findViewById(R.id.close_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initLoadAdapter();
    }

    /**
     * Sets tax_tv and transport_tv from session JSON by its "type" field. An empty type, a "no_"
     * type or an unrecognised type hides the label. Percent types fill the "xxx" placeholder.
     * Custom types show an underlined link that opens a dialog with the "custom" text. A constant
     * transport fee shows the amount with the currency. An empty JSON object leaves the label as
     * laid out, and an exception (for example a missing key) stops that branch before setText
     * runs.
     */
    private void setupTaxAndTransport(){
        JSONObject tax=session.getTax();
        if(tax.length()!=0){
            try {
                String type=tax.get("type").toString();
                if(type.equalsIgnoreCase("") || type.equalsIgnoreCase("no_tax")){
                    tax_tv.setVisibility(View.GONE);
                }else if(type.equalsIgnoreCase("percent_tax")){
                    String percent=tax.get("percent").toString();
                    // For example, percent "9" replaces "xxx" with "9%" in the tax_percent_text
                    // string.
                    tax_tv.setText(getString(R.string.tax_percent_text).replace("xxx",percent+"%"));

                }else if(type.equalsIgnoreCase("custom_tax")){
                    // The click listener below captures this value, so it must stay effectively
                    // final.
                    String custom_text=tax.get("custom").toString();

                    // Html.fromHtml renders the <u> tag, so the show-details part appears
                    // underlined.
                    tax_tv.setText(Html.fromHtml(getString(R.string.tax_will_added) + " <u>"+getString(R.string.show_details)+"</u>"));
                    tax_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(ActivityCart.this);
                            dialog.setContentView(R.layout.dialog_normal);
                            TextView desc_tv=dialog.findViewById(R.id.desc_tv);
                            TextView title_tv=dialog.findViewById(R.id.title_tv);

                            title_tv.setText(R.string.custom_tax_title);
                            desc_tv.setText(custom_text);

                            View yes = dialog.findViewById(R.id.yes);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // A transparent window background lets the dialog layout's own shape
                            // show instead of the default frame.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    });

                }else{
                    tax_tv.setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }
        }

        JSONObject transport=session.getTransportFee();
        if(transport.length()!=0){
            try {
                String type=transport.get("type").toString();
                if(type.equalsIgnoreCase("") || type.equalsIgnoreCase("no_transport")){
                    transport_tv.setVisibility(View.GONE);
                }else if(type.equalsIgnoreCase("percent_transport")){
                    String percent=transport.get("percent").toString();
                    transport_tv.setText(getString(R.string.transport_example_text).replace("xxx",percent+"%"));

                }else if(type.equalsIgnoreCase("custom_transport")){
                    String custom_text=transport.get("custom").toString();

                    transport_tv.setText(Html.fromHtml(getString(R.string.transport_fee_will_add) + " <u>"+getString(R.string.show_details)+"</u>"));
                    transport_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(ActivityCart.this);
                            dialog.setContentView(R.layout.dialog_normal);
                            TextView desc_tv=dialog.findViewById(R.id.desc_tv);
                            TextView title_tv=dialog.findViewById(R.id.title_tv);

                            title_tv.setText(R.string.transport_fee_dialog_title);
                            desc_tv.setText(custom_text);

                            View yes = dialog.findViewById(R.id.yes);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    });

                }else if(type.equalsIgnoreCase("constant_transport")){
                    // For example, constant "5000" gives "5000", then the session currency, then
                    // the transport_fee_constant text, separated by spaces.
                    String constant_text=transport.get("constant").toString()+" "+session.getCurrency()+" "+getString(R.string.transport_fee_constant);

                    transport_tv.setText(constant_text);

                }else{
                    transport_tv.setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * Asks the user to confirm payment, with the formatted price and currency put in place of
     * "xxxx" in are_you_sure_pay. The side bar and the title take the session's primary colour,
     * which is stored as hex without the '#'. Color.parseColor throws if that value is not a valid
     * colour.
     */
    private void showBuyDialog(String price){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_buy);
        String desc = getString(R.string.are_you_sure_pay);
        View view_related = dialog.findViewById(R.id.view_side_related_text);
        view_related.setBackgroundColor(Color.parseColor("#"+session.getPrimaryColor()));
        TextView tv_desc = dialog.findViewById(R.id.text);
        desc=desc.replace("xxxx", PricesUtils.format(price) + " " + session.getCurrency() + " ");
        tv_desc.setText((desc));

        TextView top_title=dialog.findViewById(R.id.top_title);
        top_title.setTextColor(Color.parseColor("#"+session.getPrimaryColor()));

        View yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter set, tapping yes does nothing and the dialog stays open.
                // Otherwise the adapter's ids-and-quantities array goes to goForPay.
                if (recyclerView.getAdapter()!=null){
                    JSONArray array = ((CartAdapter)recyclerView.getAdapter()).getIdsAndQuantity();
                    goForPay(array.toString());


                    dialog.dismiss();
                }
            }
        });
        View no = dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Builds the checkout URL. The user id is "0" when no one is logged in, the JSON id list is
     * Base64-encoded, and any "SoorinApp/" or "SoorinApp" text is removed from the site URL so
     * that CheckoutApp is appended to what remains.
     */
    private void goForPay(String ids) {
        String user_id = "0"; if (session.isLogged()){user_id= session.getUserId();}
        String encodedBytes = Base64.encodeToString(ids.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks; removing them keeps the ids value on a single line
        // of the query.
        encodedBytes=encodedBytes.replace("\n","");
        String site = General.getInstance().getSiteUrl().replace("SoorinApp/","").replace("SoorinApp","");

        String url = site + "CheckoutApp?ids=" + encodedBytes + "&&userId=" + user_id;

        // Open the checkout page in the default browser; with none for a bare https link, the
        // system picks the handler
        final Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        ResolveInfo info = getPackageManager().resolveActivity(defaultBrowser, PackageManager.MATCH_DEFAULT_ONLY);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        if (info != null)
            viewIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
        startActivity(viewIntent);
        // The cart is cleared as soon as startActivity returns, without waiting for checkout to
        // finish in the browser.
        session.clearCart();
    }

    @Override
    public void checkCartForDot(ImageView view) {
        super.checkCartForDot(view);
        // The base check runs first, and then the dot is hidden on this screen whatever that check
        // found.
        view.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the rows from the session cart JSON and shows either the list or the empty-cart
     * views. It is called from onCreate, from every onResume and after the last cart is reloaded.
     * An existing adapter is reused through ChangeData; otherwise a new one is created with a
     * vertical layout. A JSONException on any entry aborts the whole load, so the list and the
     * total stay as they were.
     */
    public void initLoadAdapter() {

        try {
            JSONArray array = session.getCart();
            final List<CartItem> items = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CartItem item = new CartItem();
                item.setId(object.getString("item_id"));
                // count is read as an int and stored as a string, so a non-numeric count throws
                // and aborts the load.
                item.setCount(String.valueOf(object.getInt("count")));
                item.setTitle(object.getString("title"));
                item.setImg_link(object.getString("imglink"));
                item.setOldp(object.getString("regular_price"));
                item.setNewp(object.getString("sale_price"));

                // variation and variation_id are optional; when a key is absent or JSON null, the
                // item keeps its default.
                if(!object.isNull("variation"))
                    item.variation=object.getString("variation");

                if(!object.isNull("variation_id")){
                    item.variation_id=object.get("variation_id").toString();
                }

                items.add(item);
            }

            if (items.size() > 0) {
                findViewById(R.id.no_item_in_cart).setVisibility(View.GONE);
                if (recyclerView.getAdapter() != null){
                    ((CartAdapter)recyclerView.getAdapter()).ChangeData(items);
                }else{
                    findViewById(R.id.no_item_in_cart).setVisibility(View.GONE);
                    CartAdapter adapter = new CartAdapter(ActivityCart.this, items);
                    recyclerView.setLayoutManager(new LinearLayoutManager(ActivityCart.this, RecyclerView.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                }

            } else {
                findViewById(R.id.no_item_in_cart).setVisibility(View.VISIBLE);
                // An existing adapter gets the empty list, which removes rows left over from an
                // earlier load.
                if (recyclerView.getAdapter() != null)
                    ((CartAdapter)recyclerView.getAdapter()).ChangeData(items);
                // The reload option appears only when the stored old cart string is not "[]".
                if(session.getOldCart().equalsIgnoreCase("[]")){
                    findViewById(R.id.reloadLastCart_ll).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.reloadLastCart_ll).setVisibility(View.VISIBLE);
                    View reloadlastCartLL = findViewById(R.id.reloadLastCart_ll);
                    reloadlastCartLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Restores the earlier cart into the session and then re-renders this
                            // screen from it.
                            session.reloadLastCart();
                            initLoadAdapter();
                        }
                    });
                }
                // The unpaid-orders link opens ActivityLastOrders for a logged-in user; anyone
                // else goes to login, with this class recorded as the last screen.
                findViewById(R.id.un_paid_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(session.isLogged()){
                            Intent i = new Intent(ActivityCart.this, ActivityLastOrders.class);
                            startActivity(i);
                        }else{
                            session.setLast(ActivityCart.this.getClass().getName());
                            Intent i = new Intent(ActivityCart.this, LoginActivity.class);
                            startActivity(i);
                        }

                    }
                });

            }

            // Runs after the adapter is set or updated, so the total matches the items just
            // loaded.
            refreshPrices();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the adapter's total inside the evaluate_amount text, followed by the currency. With no
     * adapter, or a null or empty total, the label keeps its previous text.
     */
    void refreshPrices(){
        String total = "";
        if (recyclerView.getAdapter()!=null)
            total = ((CartAdapter)recyclerView.getAdapter()).evaluateMablaghAll();

        if (total != null && total.length() > 0) {
            // change prices
            amount_all_tv.setText(getString(R.string.evaluate_amount).replace("xxxx",PricesUtils.format(total)) + " " + session.getCurrency());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // Reloading on every resume shows any changes made to the session cart while this screen
        // was in the background.
        initLoadAdapter();
    }

}
