/*
 * Lists the variations of one product, each row showing its attribute summary and price, and adds
 * the tapped variation to the cart. onBindViewHolder builds a title from the variation's key/value
 * attributes. That title is both the row label and, together with the parent itemId, the cart key.
 * A tap either raises that exact cart line by one or adds a new line, then opens ActivityCart and
 * finishes the hosting activity.
 */
package com.sytelor.app.soorin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.data.VariationItem;
import com.sytelor.app.soorin.utils.PricesUtils;
import com.sytelor.app.soorin.utils.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VariationAdapter extends RecyclerView.Adapter<VariationAdapter.VH> {
    Context context;
    List<VariationItem>data;
    /**
     * itemId and link are shared by every row, and parentTitle prefixes the cart line name.
     */
    String itemId,link,parentTitle;

    public VariationAdapter(Context context, List<VariationItem> data,String itemId,String link, String title) {
        this.context = context;
        this.data = data;
        this.itemId = itemId;
        this.link = link;
        this.parentTitle = title;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.variation_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final VariationItem item = data.get(position);
        // Setting the strike-through flag again is harmless when a recycled view already has it;
        // it only shows while regular_price is visible.
        holder.regular_price.setPaintFlags( holder.regular_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String title = "";
        Session session = Session.getInstance(context);
        try {

            // Builds the label from each attribute with a non-empty value; e.g. [{key
            // attribute_pa_color, value red}, {key attribute_size, value L}] gives "color:red -
            // size:L".
            for (int j = 0; j < item.attrs.length(); j++) {
                JSONObject variationObj = item.attrs.getJSONObject(j);
                String attr_value = variationObj.getString("value");
                String attr_key = variationObj.get("key").toString();
                try {
                    // Keys and values are URL-decoded. A "+" in them becomes a space; one that is
                    // not URL-encoded text, such as "50%", stays as it came.
                    attr_key = URLDecoder.decode(attr_key, StandardCharsets.UTF_8.name());
                    attr_value = URLDecoder.decode(attr_value, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Both cuts are by prefix length (13 and 10 characters), so they expect the prefix
                // at the start of the key; a key with no prefix is used whole.
                if (attr_key.contains("attribute_pa_")) {
                    attr_key = attr_key.substring(13);
                }

                if (attr_key.contains("attribute_")) {
                    attr_key = attr_key.substring(10);
                }
                // Attributes with an empty value are left out, so a variation whose values are all
                // empty gets an empty title.
                if (attr_value.length()>0){
                    String t = attr_key+":"+attr_value;
                    if (title.length()==0){
                        title = t;
                    }else {
                        title+=" - "+t;
                    }
                }

            }
            holder.name.setText(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On sale, the struck-through regular price is shown beside the sale price; otherwise only
        // the regular price shows, in the sale_price view.
        if (item.isOnSale.equalsIgnoreCase("true")) {
            holder.regular_price.setVisibility(View.VISIBLE);
            holder.regular_price.setText(PricesUtils.format(item.regular_price) + " " + session.getCurrency());
            holder.sale_price.setText(PricesUtils.format(item.sale_price) + " " + session.getCurrency());
        } else {
            holder.regular_price.setVisibility(View.GONE);
            holder.sale_price.setText(PricesUtils.format(item.regular_price) + " " + session.getCurrency());
        }
        // Copied into an effectively final variable so the anonymous listener can read it.
        String finalTitle = title;
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Session session = Session.getInstance(context);
                    // The cart line is keyed by itemId plus the title. Different variations of one
                    // product are therefore separate lines, and a repeat tap adds one to the
                    // existing line.
                    if (session.isInCart("" + itemId, finalTitle)) {
                        session.increaseAmount("" + itemId, 1, finalTitle);
                    } else {
                        // The unit price is the sale price when on sale; the regular price is
                        // passed along too.
                        String price ;
                        if (item.isOnSale.equalsIgnoreCase("true")){
                            price = item.sale_price;
                        }else {
                            price = item.regular_price;
                        }
                        session.addToCart(itemId,
                                parentTitle+" - " + finalTitle,
                                link,
                                item.regular_price,price, 1,
                                finalTitle,
                                item.variation_id);
                    }
                    // The cast requires the adapter's context to be an Activity; only
                    // JSONException is caught, so any other context would throw here.
                    Intent i = new Intent(context, ActivityCart.class);
                    context.startActivity(i);
                    ((Activity)context).finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView sale_price;
        public TextView regular_price;
        public CardView cardView;
        public VH(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            sale_price = itemView.findViewById(R.id.item_sale_price);
            regular_price = itemView.findViewById(R.id.item_regular_price);
            cardView = itemView.findViewById(R.id.card_buy);
        }
    }
}
