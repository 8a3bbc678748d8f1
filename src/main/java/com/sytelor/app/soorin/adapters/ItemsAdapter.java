/*
 * Shows the line items of one order as read-only rows, and OrdersAdapter creates one of these for
 * each order. Each row shows the name with HTML entities unescaped, a count phrase, an optional
 * price followed by the session currency, and a 90x90 image. The image comes from the item's own
 * link, then from the session's default image link, then from a bundled drawable.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.ItemData;
import com.sytelor.app.soorin.utils.Session;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.VH> {

    Context context;
    List<ItemData> data;

    public ItemsAdapter(Context context, List<ItemData> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {

        final ItemData choice = data.get(position);

        final Session session = Session.getInstance(context);

        // Names can carry HTML entities such as &amp;; unescapeHtml4 turns them into the plain
        // characters before display.
        holder.title.setText(StringEscapeUtils.unescapeHtml4(choice.name));

        // Every lowercase x in the template is replaced with the count, so a template of "x pcs"
        // with number "3" gives "3 pcs".
        String amount_txt = context.getString(R.string.amount_x_item).replace("x",choice.number);

        holder.number.setText(amount_txt);

        // price must not be null; an empty price hides the view with GONE, so it takes no space in
        // the row.
        if (choice.price.length() > 0) {

            holder.price.setText(choice.price + " " + session.getCurrency());
            holder.price.setVisibility(View.VISIBLE);

        } else {
            holder.price.setVisibility(View.GONE);
        }

        // A literal "false" (any case) counts as no image, the same as an empty string, and falls
        // through to the fallbacks.
        if (choice.image.length()>0 && !choice.image.equalsIgnoreCase("false")){
            Glide.with(context)
                    .load(choice.image)
                    .apply(new RequestOptions().override(90, 90))
                    .into(holder.image);
        }
        else {

            // An empty default link means the session has none, so the bundled placeholder
            // drawable is used instead.
            if (session.getDefaultImgLink().length() > 0) {

                Glide.with(context)
                        .load(session.getDefaultImgLink())
                        .apply(new RequestOptions().override(90, 90))
                        .into(holder.image);

            } else {

                Glide.with(context)
                        .load(R.drawable.no_image_available)
                        .apply(new RequestOptions().override(90, 90))
                        .into(holder.image);

            }

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder{

        public TextView title,number,price;
        public ImageView image;

        public VH(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.item_name);
            number = itemView.findViewById(R.id.item_count);
            price = itemView.findViewById(R.id.item_price);
            image = itemView.findViewById(R.id.item_image);

        }
    }
}
