/*
 * Lists the user's orders, and each row shows the name, the price with the session currency and a
 * localized status label. Each row also holds a nested list of the order's items, parsed from its
 * JSON array and handed to ItemsAdapter. Pending orders show a pay control that calls goForPay.
 * goForPay POSTs action goPay with the order id to the site URL through the shared Volley queue,
 * and on a true status it opens the returned redirect link in a browser. Completed or processing
 * orders marked downloadable show a card that opens ActivityDownloads. The context must be a
 * BaseActivity, because goForPay casts it to show loading, dismiss it and show errors.
 */
package com.sytelor.app.soorin.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ActivityDownloads;
import com.sytelor.app.soorin.activity.BaseActivity;
import com.sytelor.app.soorin.data.ItemData;
import com.sytelor.app.soorin.data.OrderData;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.VH> {

    Context context;
    List<OrderData> data;



    public OrdersAdapter(Context context, List<OrderData> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.orders_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Declared final so the click listeners created below can read it.
        final OrderData choice =data.get(position);

        holder.title.setText(choice.ordername);

        holder.price.setText(choice.price+" "+ Session.getInstance(context).getCurrency());

        // The raw server status is shown first; every branch except the final else overwrites it
        // with a localized label.
        holder.state.setText(choice.status);

        // The first three checks are case-sensitive and the rest ignore case, so "Pending" matches
        // no branch and lands in the final else; status must not be null.
        if (choice.status.equals("pending")){
            holder.pay.setVisibility(View.VISIBLE);

            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    goForPay(choice.id);

                }
            });

            holder.state.setText(R.string.pending);

            // Each branch sets pay and download_card explicitly, because a recycled row may still
            // show them from another order.
            holder.download_card.setVisibility(View.GONE);

        }

        else if (choice.status.equals("completed")){

            holder.pay.setVisibility(View.GONE);

            holder.state.setText(R.string.paid);

            // Hidden first and shown again only when downloadable, so a reused row never keeps a
            // card from its previous order.
            holder.download_card.setVisibility(View.GONE);

            // isDownloadable can be null, hence the null check before the case-insensitive compare
            // with "true".
            if(choice.isDownloadable != null && choice.isDownloadable.equalsIgnoreCase("true")) {
                holder.download_card.setVisibility(View.VISIBLE);

                holder.download_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ActivityDownloads.class));

                    }
                });
            }
        }

        else if (choice.status.equals("processing")){

            // Same handling as completed, but the label reads processing.
            holder.pay.setVisibility(View.GONE);

            holder.state.setText(R.string.processing);

            holder.download_card.setVisibility(View.GONE);

            if(choice.isDownloadable != null && choice.isDownloadable.equalsIgnoreCase("true")) {
                holder.download_card.setVisibility(View.VISIBLE);

                holder.download_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ActivityDownloads.class));

                    }
                });
            }
        }

        else if (choice.status.equalsIgnoreCase("cancelled")) {
            // Cancelled, on-hold, refunded and failed only swap the label and hide both actions.
            holder.pay.setVisibility(View.GONE);
            holder.state.setText(R.string.cancelled);
            holder.download_card.setVisibility(View.GONE);
        }


        else if (choice.status.equalsIgnoreCase("on-hold")) {
            holder.pay.setVisibility(View.GONE);
            holder.state.setText(R.string.on_hold);
            holder.download_card.setVisibility(View.GONE);

        }

        else if (choice.status.equalsIgnoreCase("refunded")) {
            holder.pay.setVisibility(View.GONE);
            holder.state.setText(R.string.refunded);
            holder.download_card.setVisibility(View.GONE);

        }

        else if (choice.status.equalsIgnoreCase("failed")) {
            holder.pay.setVisibility(View.GONE);
            holder.state.setText(R.string.failed);
            holder.download_card.setVisibility(View.GONE);

        }

        else {
            // Unknown status: the raw server text set earlier stays visible and neither action is
            // offered.
            holder.pay.setVisibility(View.GONE);
            holder.download_card.setVisibility(View.GONE);
        }









        // Every item object needs name, count, price and image keys; a missing key throws, the
        // loop stops, and the nested list gets no new adapter on this bind.
        try {

            JSONArray items = choice.items;

            // This local list shadows the adapter's order list inside the block.
            List<ItemData> data = new ArrayList<>();

            for (int i=0;i<items.length();i++){

                ItemData item = new ItemData();

                JSONObject object = items.getJSONObject(i);

                // toString turns any JSON value into text, so a numeric count of 2 becomes "2".
                item.name = object.get("name").toString();

                item.number = object.get("count").toString();

                item.price = object.get("price").toString();

                item.image = object.get("image").toString();

                data.add(item);


            }

            // A new layout manager and a new ItemsAdapter are created on every bind of the row.
            holder.rc.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));

            holder.rc.setAdapter(new ItemsAdapter(context,data));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder{

        /**
         * pay is a TextView used as a clickable button.
         */
        public TextView title,price,state,pay;
        public RecyclerView rc;
        public CardView download_card;

        public VH(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.order_name);
            rc = itemView.findViewById(R.id.items_recycler);

            price = itemView.findViewById(R.id.price);

            state = itemView.findViewById(R.id.status_pardakht);

            pay = itemView.findViewById(R.id.pay_order);

            download_card = itemView.findViewById(R.id.card_download);

        }
    }

    /**
     * Shows the loading state, sends the pay request and leaves dismissal to the response
     * callback; on error it shows an error with a retry.
     */
    private void goForPay(final String orderId){

        ((BaseActivity)context).showLoading();

        // A POST to the site URL, whose body comes from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ((BaseActivity)context).dissmissAll();
                try {
                    final JSONObject object = new JSONObject(response);

                    // status is compared as text ignoring case, so both JSON true and the string
                    // "true" pass.
                    if (object.get("status").toString().equalsIgnoreCase("true")) {

                        // This placeholder https intent is only used to ask PackageManager which
                        // activity handles web links by default.
                        final Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));

                        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
                                defaultBrowser,
                                PackageManager.MATCH_DEFAULT_ONLY);

                        // Opens the server's redirect URL directly in the resolved default browser
                        // component, so no app chooser appears; with none, the system picks one.
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.get("redirect").toString()));
                        if (resolveInfo != null)
                            webIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                        context.startActivity(webIntent); // force activity without chooser here
                    }
                    else {
                        // Any status other than true shows a short failure toast and opens
                        // nothing.
                        Toast.makeText(context, "ارسال به درگاه با خطا مواجه شد!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Non-JSON bodies, or a missing status or redirect key, end here with the same
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(context, "ارسال به درگاه با خطا مواجه شد!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            // showError gets a Runnable that calls goForPay again with the same order id, so a
            // retry repeats the whole request, loading indicator included.
            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseActivity)context).showError(new Runnable() {
                    @Override
                    public void run() {
                        goForPay(orderId);
                    }
                });

                Toast.makeText(context, "عملیات با خطا مواجه شد!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // For a POST, Volley sends this map as a form-encoded body.
            @Override
            protected Map<String , String> getParams () throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action","goPay");
                params.put("orderId",orderId);

                return params;
            }
        };

        // Caching is off, so every tap sends a fresh request to the server instead of reading a
        // stored response.
        request.setShouldCache(false);
        // The request queue belongs to the General singleton, not to this adapter.
        General.getInstance().addToRequestQueue(request);


    }
}
