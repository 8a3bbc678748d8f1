/*
 * Lists posts in an archive, with the isWoo flag set at construction choosing either product rows
 * or blog rows. Product rows bind stock state, the current price, a struck-through regular price
 * and a discount badge. Blog rows bind a relative publish date unless the session disables it.
 * Every row loads its image through Glide, with a tinted spinner placeholder and fallbacks to the
 * session's default link and then a bundled drawable. A row click opens SingleActivity for that
 * post, and add appends a further list of posts and redraws.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class RecyclerArchiveAdapter extends RecyclerView.Adapter<RecyclerArchiveAdapter.VHAR> {

    Context context;
    List<PostModel> data;
    /**
     * Fixed for the adapter's lifetime; all rows share one layout, so onCreateViewHolder ignores
     * viewType.
     */
    boolean isWoo =false;

    public RecyclerArchiveAdapter(Context context, List<PostModel> data, boolean isWoo) {
        this.context = context;
        this.data = data;
        this.isWoo = isWoo;
    }

    @NonNull
    @Override
    public VHAR onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Views missing from the chosen layout stay null in VHAR; bind touches price views only
        // when isWoo is true and date_tv only when it is false.
        if (isWoo){

            return new VHAR(LayoutInflater.from(context).inflate(R.layout.product_archive_row,parent,false));

        }
        else {

            return new VHAR(LayoutInflater.from(context).inflate(R.layout.blog_archive_row,parent,false));


        }

    }

    @Override
    public void onBindViewHolder(@NonNull final VHAR holder, int position) {

        Session session = Session.getInstance(context);

        final PostModel choice = data.get(position);

        holder.item_tv.setText(StringEscapeUtils.unescapeHtml4(choice.title));

        // image must not be null; a value of only spaces counts as empty.
        if (choice.image.trim().length()>0) {


            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            // The stored primary color lacks the '#', so "FF5722" becomes "#FF5722"; a malformed
            // value makes parseColor throw IllegalArgumentException.
            circularProgressDrawable.setColorFilter(Color.parseColor("#" + session.getPrimaryColor()), PorterDuff.Mode.SRC);
            circularProgressDrawable.start();

            Glide.with(context)
                    .load(choice.image).
                    apply(new RequestOptions()
                            .placeholder(circularProgressDrawable))
                    .into(holder.item_iv);

        }
        else {

            if (session.getDefaultImgLink().length() > 0) {

                Glide.with(context)
                        .load(session.getDefaultImgLink())
                        .apply(new RequestOptions())
                        .into(holder.item_iv);

            } else {

                Glide.with(context)
                        .load(R.drawable.no_image_available)
                        .into(holder.item_iv);

            }

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SingleActivity.class);
                // Prefixing "" turns the id and type into String extras whatever their field types
                // are.
                intent.putExtra("postId", "" + choice.id);
                intent.putExtra("post_type", "" + choice.post_type);
                // Takes the woo flag from the post itself, not from this adapter's isWoo.
                intent.putExtra("woo",choice.isWoo);
                context.startActivity(intent);

            }
        });

        if (isWoo) {

            // Price parsing can throw, for example on a non-numeric price; the catch below blanks
            // the price instead of letting bind fail.
            try {
                // The color is reset to green on every bind, because the out-of-stock branch turns
                // it red and views are recycled.
                holder.sale_price_tv.setTextColor(context.getResources().getColor(R.color.price_green));

                // in_stock and isOnSale are strings compared with "true" ignoring case.
                if (choice.in_stock.equalsIgnoreCase("true")) {

                    if (choice.isOnSale.equalsIgnoreCase("true")) {

                        holder.sale_price_tv.setVisibility(View.VISIBLE);
                        holder.sale_price_tv.setText(PricesUtils.format(choice.sale_price) + " " + session.getCurrency());

                        if (choice.regular_price != null && choice.regular_price.length() > 0 && choice.sale_price != null && choice.sale_price.length() > 0) {

                            holder.regular_price_tv.setText(PricesUtils.format(choice.regular_price) + " " + session.getCurrency());
                            holder.regular_price_tv.setVisibility(View.VISIBLE);
                            holder.regular_price_tv.setPaintFlags(holder.regular_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            holder.discount_card.setVisibility(View.VISIBLE);

                            // With sale 75 and regular 100, salePercent is 75 and the badge shows
                            // 25%; the int cast truncates, so sale 66.6 gives 33.4 and shows 33%.
                            double discounted = Double.parseDouble(choice.sale_price);

                            double salePercent = (discounted / Double.parseDouble(choice.regular_price)) * 100;

                            int discountPercent = (int) (100 - salePercent);

                            String res = "" + discountPercent + "%";

                            holder.discount_percent_tv.setText(res);


                        } else {
                            // INVISIBLE rather than GONE keeps the space, so row heights stay
                            // aligned.
                            holder.regular_price_tv.setVisibility(View.INVISIBLE);

                            holder.discount_card.setVisibility(View.INVISIBLE);
                        }

                    } else {

                        // Not on sale: the regular price is shown in the sale_price_tv slot, with
                        // no strike-through and no badge.
                        if (choice.regular_price != null && choice.regular_price.length() > 0) {

                            holder.regular_price_tv.setVisibility(View.INVISIBLE);
                            holder.discount_card.setVisibility(View.INVISIBLE);

                            holder.sale_price_tv.setVisibility(View.VISIBLE);
                            holder.sale_price_tv.setText(PricesUtils.format(choice.regular_price) + " " + session.getCurrency());

                        } else {
                            holder.regular_price_tv.setVisibility(View.INVISIBLE);
                            holder.discount_card.setVisibility(View.INVISIBLE);
                            holder.sale_price_tv.setVisibility(View.INVISIBLE);
                            holder.sale_price_tv.setText("");

                        }

                    }

                } else {
                    // Out of stock: the price slot shows the unavailable label in red and no
                    // price.
                    holder.regular_price_tv.setVisibility(View.INVISIBLE);
                    holder.discount_card.setVisibility(View.INVISIBLE);
                    holder.sale_price_tv.setVisibility(View.VISIBLE);
                    holder.sale_price_tv.setTextColor(context.getResources().getColor(R.color.smooth_red));
                    holder.sale_price_tv.setText(context.getString(R.string.doesnt_available));

                }

            }
            catch (Exception e){

                    // Hides the regular price and badge and leaves the price slot visible but
                    // empty.
                    holder.regular_price_tv.setVisibility(View.INVISIBLE);
                    holder.discount_card.setVisibility(View.INVISIBLE);
                    holder.sale_price_tv.setVisibility(View.VISIBLE);
                    holder.sale_price_tv.setText("");

            }

        }

        if (!isWoo){

            // Any setting value other than "disable" (any case) shows the post's humanDiff text.
            if (!session.getBlogPublishDate().equalsIgnoreCase("disable")){

                holder.date_tv.setText(choice.humanDiff);

                holder.date_tv.setVisibility(View.VISIBLE);

            }
            else {

                holder.date_tv.setVisibility(View.INVISIBLE);


            }



        }



    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VHAR extends RecyclerView.ViewHolder{

        public ImageView item_iv;
        public TextView item_tv;
        public TextView regular_price_tv,sale_price_tv,discount_percent_tv;
        public TextView date_tv;
        public LinearLayout special_offer_ll;
        public CardView discount_card;

        public VHAR(@NonNull View itemView) {
            super(itemView);

            item_iv=itemView.findViewById(R.id.item_iv);
            item_tv=itemView.findViewById(R.id.my_title_tv);
            sale_price_tv=itemView.findViewById(R.id.sale_price_tv);
            date_tv=itemView.findViewById(R.id.date_tv);
            regular_price_tv=itemView.findViewById(R.id.regular_price_tv);
            special_offer_ll=itemView.findViewById(R.id.special_offer_ll);
            discount_percent_tv=itemView.findViewById(R.id.discount_percent_tv);
            discount_card=itemView.findViewById(R.id.discount_card);

        }
    }

    /**
     * Appends in order to the list given at construction and then redraws every row; list must not
     * be null.
     */
    public void add(List<PostModel> list) {

        for (int i=0;i<list.size();i++){

            data.add(list.get(i));

        }

        notifyDataSetChanged();
    }

}
