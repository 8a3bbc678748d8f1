/*
 * Binds a list of posts or products to RecyclerView rows. The isWoo flag given to the constructor
 * decides two things: which pair of layouts is inflated, and whether price and stock are bound. A
 * session setting picks one style within that pair. Each row shows the title with HTML entities
 * decoded. Its image is loaded with Glide, falling back first to a session default link and then
 * to a bundled drawable. Tapping a row opens SingleActivity with the post's id, type and woo
 * value.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.data.PostModel;
import com.sytelor.app.soorin.utils.PricesUtils;
import com.sytelor.app.soorin.utils.Session;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class RecyclerBlogAdapter extends RecyclerView.Adapter<RecyclerBlogAdapter.VB> {

    Context context;
    List<PostModel> data;
    Session session;

    /**
     * Set once at construction and read in both onCreateViewHolder and onBindViewHolder, so every
     * row of one adapter shares a layout family and price handling; viewType is never consulted.
     */
    boolean isWoo = false;

    public RecyclerBlogAdapter(Context context, List<PostModel> data, boolean isWoo) {
        this.context = context;
        this.data = data;
        this.isWoo = isWoo;
        this.session = Session.getInstance(context);
    }

    @NonNull
    @Override
    public VB onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (isWoo) {

            // Compared case-insensitively with "style_two"; any other value, including an empty
            // string, gives the default layout. The getter must not return null, or
            // equalsIgnoreCase throws.
            if (session.getProductPosterType().equalsIgnoreCase("style_two")) {
                return new VB(LayoutInflater.from(context).inflate(R.layout.product_main_recycler_item_2, parent, false));
            } else {
                return new VB(LayoutInflater.from(context).inflate(R.layout.product_main_recycler_item, parent, false));
            }
        } else {

            if (session.getBlogPosterType().equalsIgnoreCase("style_two")) {
                return new VB(LayoutInflater.from(context).inflate(R.layout.blog_main_recycler_item_2, parent, false));
            } else {
                return new VB(LayoutInflater.from(context).inflate(R.layout.blog_main_recycler_item, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VB holder, int position) {

        Session session = Session.getInstance(context);

        final PostModel choice = data.get(position);

        // title
        String title = StringEscapeUtils.unescapeHtml4(choice.title);
        // Decodes HTML entities in the title, e.g. "Tea &amp; Cake" shows as "Tea & Cake".
        holder.item_tv.setText(title);

        // image view
        if (choice.image.trim().length() > 0) {

            // The spinner is tinted with the session primary colour, stored as hex without the
            // leading hash. It is shown as Glide's placeholder until the remote image arrives.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.setColorFilter(Color.parseColor("#" + session.getPrimaryColor()), PorterDuff.Mode.SRC);
            circularProgressDrawable.start();

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(circularProgressDrawable);

            Glide.with(context)
                    .load(choice.image)
                    .apply(requestOptions)
                    .into(holder.item_iv);
        } else {
            // The post has no image: a non-empty default link from the session is loaded, and only
            // when that is also empty does the bundled no-image drawable appear.
            if (session.getDefaultImgLink().length() > 0) {
                RequestOptions requestOptions = new RequestOptions();

                Glide.with(context)
                        .load(session.getDefaultImgLink())
                        .apply(requestOptions)
                        .into(holder.item_iv);
            } else {
                Glide.with(context)
                        .load(R.drawable.no_image_available)
                        .into(holder.item_iv);
            }
        }

        // on item clicked
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id and type are turned into strings by concatenating with "", so a numeric id
                // arrives as its text. The woo extra comes from the post model, not from the
                // adapter's flag.
                Intent i = new Intent(context, SingleActivity.class);
                i.putExtra("postId", choice.id + "");
                i.putExtra("post_type", choice.post_type + "");
                i.putExtra("woo", choice.isWoo);
                context.startActivity(i);
            }
        });

        // only for products
        if (isWoo) {
            // The holder finds no sale price view when the inflated layout lacks that id, and this
            // block is then skipped.
            if (holder.sale_price_tv != null) {
                try {

                    // Reset to green on every bind because a recycled holder may still carry the
                    // red out-of-stock colour from an earlier row.
                    holder.sale_price_tv.setTextColor(context.getResources().getColor(R.color.price_green));

                    // in_stock and isOnSale are strings compared with "true" ignoring case; any
                    // other text counts as false.
                    if (choice.in_stock.equalsIgnoreCase("true")) {
                        if (choice.isOnSale.equalsIgnoreCase("true")) {

                            String sale_price = PricesUtils.format(choice.sale_price);
                            holder.sale_price_tv.setText(sale_price + " " + session.getCurrency());

                            // discount
                            holder.discount_card.setVisibility(View.VISIBLE);
                            double sale_value = Double.parseDouble(choice.sale_price);
                            double reg_price = Double.parseDouble(choice.regular_price);
                            // The discount is the share of the regular price saved, truncated
                            // toward zero. A sale price of 75 against 100 gives 100 - 75 = 25,
                            // shown as "25%"; 66.5 against 100 gives 33.5, shown as "33%".
                            int off_p_int = (int) (100 - ((sale_value / reg_price) * 100));
                            String off_p = off_p_int + "%";
                            holder.discount_percent_tv.setText(off_p);

                        } else {

                            // With no regular price the text becomes a single space and the
                            // discount badge is hidden.
                            if (choice.regular_price != null && choice.regular_price.length() > 0) {
                                String regular_price = PricesUtils.format(choice.regular_price);

                                holder.sale_price_tv.setText(regular_price + " " + session.getCurrency());
                                holder.discount_card.setVisibility(View.INVISIBLE);
                            } else {
                                holder.sale_price_tv.setText(" ");
                                holder.discount_card.setVisibility(View.INVISIBLE);
                            }
                        }

                    } else {

                        // Out of stock: the badge is hidden and the unavailable string is shown in
                        // red.
                        holder.discount_card.setVisibility(View.INVISIBLE);
                        holder.sale_price_tv.setTextColor(context.getResources().getColor(R.color.smooth_red));
                        holder.sale_price_tv.setText(context.getString(R.string.doesnt_available));
                    }
                } catch (Exception e) {
                    // Any failure above lands here and blanks the price text, for example a price
                    // string that Double.parseDouble cannot read.
                    holder.sale_price_tv.setText("");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views once per holder. sale_price_tv, discount_card and discount_percent_tv
     * are null when the layout has no view with that id.
     */
    public class VB extends RecyclerView.ViewHolder {

        public ImageView item_iv;
        public TextView item_tv;
        public TextView sale_price_tv;
        CardView discount_card;
        TextView discount_percent_tv;

        public VB(@NonNull View itemView) {
            super(itemView);

            item_iv = itemView.findViewById(R.id.item_iv);
            item_tv = itemView.findViewById(R.id.item_tv);

            sale_price_tv = itemView.findViewById(R.id.sale_price_tv);

            discount_card = itemView.findViewById(R.id.discount_card);
            discount_percent_tv = itemView.findViewById(R.id.discount_percent_tv);
        }
    }
}
