/*
 * Shows category names as cards in a RecyclerView and opens ArchiveActivity for the tapped term.
 * The design string picks the advanced or plain row layout for every row. Text and card colours
 * come from hex strings given at construction, with the session primary colour as the fallback for
 * the card. The post type, taxonomy and woo flag pass through unchanged to the archive screen,
 * together with the term's slug and name. A category image is drawn only when the layout contains
 * an image view.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.data.BlogCategoryModel;
import com.sytelor.app.soorin.utils.Session;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class RecyclerCategoryAdapter extends RecyclerView.Adapter<RecyclerCategoryAdapter.VH> {

    public Context context;
    public List<BlogCategoryModel> data;
    String post_type;
    String taxonomy;
    boolean isWoo;

    String design;
    String text_color;
    String background_color;

    public RecyclerCategoryAdapter(Context context, List<BlogCategoryModel> data,
                                   String post_type, String taxonomy, boolean isWoo, String design, String text_color, String background_color) {
        this.context = context;
        this.data = data;
        this.post_type = post_type;
        this.taxonomy = taxonomy;
        this.isWoo = isWoo;

        this.design = design;
        this.background_color = background_color;
        this.text_color = text_color;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Compared ignoring case; any other value uses category_row. design must not be null.
        if (design.equalsIgnoreCase("advanced")) {
            return new VH(LayoutInflater.from(context).inflate(R.layout.advanced_category_row, parent, false));
        } else {
            return new VH(LayoutInflater.from(context).inflate(R.layout.category_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {

        final BlogCategoryModel choice = data.get(position);

        holder.tv.setText(StringEscapeUtils.unescapeHtml4(choice.name));

        // set text color
        try {
            // Colours are hex without the hash, so "ff0000" becomes "#ff0000". Color.parseColor
            // throws on text it cannot read, which sends control to the catch.
            holder.tv.setTextColor(Color.parseColor("#" + text_color));
        } catch (Exception e) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#000000"));
        }

        // set card bg
        try {
            // If background_color is not valid hex, the card takes the session primary colour
            // instead.
            holder.cardView.setCardBackgroundColor(Color.parseColor("#" + background_color));
        } catch (Exception e) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#" +
                    Session.getInstance(context).getPrimaryColor()));
        }

        // click action
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The archive screen receives the adapter-wide post type, taxonomy and woo flag
                // together with this row's slug and name.
                Intent i = new Intent(context, ArchiveActivity.class);
                i.putExtra("post_type", post_type);
                i.putExtra("isWoo", isWoo);
                i.putExtra("term_slug", choice.slug);
                i.putExtra("term_name", choice.name);
                i.putExtra("taxonomy", taxonomy);
                context.startActivity(i);
            }
        });

        // cat image
        if (holder.imageView != null) {
            // The bundled category icon is used when the link is null, blank or the text "false";
            // anything else is loaded as a remote image.
            if (choice.imageLink == null ||
                    choice.imageLink != null && choice.imageLink.trim().length() <= 0 ||
                    choice.imageLink != null && choice.imageLink.equalsIgnoreCase("false")) {
                Glide.with(context)
                        .load(R.drawable.ic_categoryyy)
                        .into(holder.imageView);
            } else {
                // override(100) makes Glide decode the image at 100 by 100 pixels instead of the
                // view's size.
                RequestOptions requestOptions = new RequestOptions().override(100);

                Glide.with(context)
                        .load(choice.imageLink)
                        .apply(requestOptions)
                        .into(holder.imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView tv;
        public ImageView imageView = null;

        public VH(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_cat);
            tv = itemView.findViewById(R.id.category_row_tv);

            // Only layouts with image_view_cat set imageView. Otherwise it stays null and
            // onBindViewHolder skips image loading.
            if (itemView.findViewById(R.id.image_view_cat) != null)
                imageView = itemView.findViewById(R.id.image_view_cat);
        }
    }
}
